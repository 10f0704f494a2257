/*
 * Checks the rules applied when equivalence links are saved, modified and deleted. It covers the
 * control delegate that the factory picks for a downstream part and the refusals for a self link,
 * a duplicate and an upstream context that is not a parent view of the downstream context. It also
 * covers the MODIFY permission that changes and deletes need on the downstream part. Each refusal
 * is checked by the resource bundle, key and formatted message of its WTException.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.views.View;

public class EquivalenceLinkControlTest {
   /** The host starts the service, which registers its store listeners. */
   @BeforeClass
   public static void startService() {
      assertNotNull(WTAssociativityHelper.service);
   }

   @After
   public void giveBackPermissions() {
      // Runs after every test, failed or not, so a permission revoked in one test cannot refuse
      // operations in the next.
      AccessControlHelper.manager.grantAll();
   }

   /**
    * Counts every equivalence link in the store, which shows whether a refused operation left
    * anything behind.
    */
   private static int storedLinks() {
      return StandardPersistenceManager.getStore().all(EquivalenceLink.class).size();
   }

   private static EquivalenceLink newLink(WTPart upstream, WTPart downstream, View upContext, View downContext) throws Exception {
      EquivalenceLink link = EquivalenceLink.newEquivalenceLink(upstream, downstream);
      link.setUpstreamContext(upContext);
      link.setDownstreamContext(downContext);
      return link;
   }

   /**
    * fail throws an AssertionError, not a WTException, so the catch cannot swallow it when the
    * save wrongly succeeds. Resource, key and message text are all compared, so any change to the
    * bundle wording breaks these tests.
    */
   private static void assertSaveRefused(EquivalenceLink link, String key, String message) {
      try {
         PersistenceHelper.manager.save(link);
         fail("expected refusal " + key);
      } catch (WTException e) {
         assertEquals("wt.associativity.associativityResource", e.getResource());
         assertEquals(key, e.getKey());
         assertEquals(message, e.getMessage());
      }
   }

   @Test
   public void aValidLinkIsSavedModifiedAndDeletedThroughTheRegisteredDelegate() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      // The factory gives the default delegate for a Manufacturing part; the save, modify and
      // delete below pass through it.
      assertTrue(new BomDelegateFactory().getEquivalenceBasicControlDelegate(downstream) instanceof DefaultEquivalenceBasicControlDelegate);

      EquivalenceLink link = bom.link(upstream, downstream);
      link.setDescription("checked");
      PersistenceHelper.manager.modify(link);
      // Reads the link back through the store's list to see that the modify reached the store.
      assertEquals("checked", ((EquivalenceLink) StandardPersistenceManager.getStore().all(EquivalenceLink.class).get(0)).getDescription());
      PersistenceHelper.manager.delete(link);
      assertEquals(0, storedLinks());
   }

   @Test
   public void insertRefusesSelfDuplicateAndNonParentUpstreamContext() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      bom.link(upstream, downstream);
      // Messages name a link as downstream identity, then upstream identity.
      String pair = downstream.getIdentity() + "->" + upstream.getIdentity();

      // Key 6: the same part on both ends is refused even though both contexts are Design.
      assertSaveRefused(newLink(upstream, upstream, bom.design, bom.design), "6",
            "A part cannot be equivalent to itself: " + upstream.getIdentity() + "->" + upstream.getIdentity() + ".");
      // Key 7: the same parts and contexts as the link stored just above.
      assertSaveRefused(newLink(upstream, downstream, bom.design, bom.manufacturing), "7", "The equivalence link " + pair + " already exists.");
      WTPart other = bom.part("200", bom.manufacturing);
      // Key 9 is decided by the contexts: Manufacturing is not a parent view of Design, whatever
      // views the parts are in.
      assertSaveRefused(newLink(other, downstream, bom.manufacturing, bom.design), "9", "The upstream context Manufacturing is not a parent view"
            + " of the downstream context Design for the equivalence link " + downstream.getIdentity() + "->" + other.getIdentity() + ".");
      // Only the fixture's link is stored; none of the three refusals inserted anything.
      assertEquals(1, storedLinks());
   }

   @Test
   public void aLinkWithoutDownstreamContextIsSavedBesideAnExistingLink() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      bom.link(upstream, downstream);

      // This link has the same parts as the stored one but a null downstream context, and it is
      // not treated as a duplicate.
      PersistenceHelper.manager.save(newLink(upstream, downstream, bom.design, null));
      assertEquals(2, storedLinks());
   }

   @Test
   public void modifyAndDeleteNeedModifyPermissionOnTheDownstream() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink link = bom.link(upstream, downstream);
      String pair = downstream.getIdentity() + "->" + upstream.getIdentity();
      // MODIFY is taken away on the downstream part only; the upstream part keeps full access.
      AccessControlHelper.manager.revoke(downstream, AccessPermission.MODIFY);

      try {
         PersistenceHelper.manager.modify(link);
         fail("modify without MODIFY");
      } catch (WTException e) {
         // A modify is refused with key 3 and a delete with key 2 below.
         assertEquals("3", e.getKey());
         assertEquals("You are not allowed to change the equivalence link " + pair + ".", e.getMessage());
      }
      try {
         PersistenceHelper.manager.delete(link);
         fail("delete without MODIFY");
      } catch (WTException e) {
         assertEquals("2", e.getKey());
         assertEquals("You are not allowed to delete the equivalence link " + pair + ".", e.getMessage());
      }
      // After the refused delete, the very same link object is still the first stored link.
      assertSame(link, StandardPersistenceManager.getStore().all(EquivalenceLink.class).get(0));
   }
}
