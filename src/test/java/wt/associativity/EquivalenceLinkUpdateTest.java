/*
 * Checks updateLink, which moves an equivalence link onto the newest upstream part. With createNew
 * true it stores a second link from the latest upstream and leaves the old one in place. With
 * false it repoints the stored link itself. Both tests build the same history through
 * latestUpstream before calling it.
 */
package wt.associativity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import wt.fc.ObjectReference;
import wt.fc.StandardPersistenceManager;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.vc.VersionControlHelper;

public class EquivalenceLinkUpdateTest {
   /** The host starts the service, which registers its store listeners. */
   @BeforeClass
   public static void startService() {
      assertNotNull(WTAssociativityHelper.service);
   }

   /** The upstream A.1 is iterated to A.2 and revised to B.1 in Design; the downstream branch is in Manufacturing. */
   private WTPart latestUpstream(WTPart upstream) throws Exception {
      WTPart iterated = (WTPart) VersionControlHelper.service.newIteration(upstream);
      // Only the returned version is the latest; the iteration in between is never linked.
      return (WTPart) VersionControlHelper.service.newVersion(iterated);
   }

   @Test
   public void updateLinkWithCreateNewAddsALinkFromTheLatestUpstreamIteration() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink link = bom.link(upstream, downstream);
      WTPart latest = latestUpstream(upstream);

      // The link still points at the first upstream iteration while a newer version exists.
      EquivalenceLink created = WTAssociativityHelper.service.updateLink(link, true);

      assertNotSame(link, created);
      assertSame(latest, created.getUpstream());
      assertSame(downstream, created.getDownstream());
      assertSame(bom.manufacturing, created.getDownstreamContext());
      // The new link keeps both contexts, and so the equivalence identifier, of the old one: the
      // latest upstream is up to date under Design/Manufacturing criteria.
      assertSame(bom.design, created.getUpstreamContext());
      assertEquals(link.getEquivalenceIdentifier(), created.getEquivalenceIdentifier());
      // Asks for the status of the latest upstream under Design upstream and Manufacturing
      // downstream criteria, one code per reference.
      assertArrayEquals(new int[] { BomService.UPDATED_EQUIVALENT }, WTAssociativityHelper.service.getDownstreamEquivalentStatus(
            new ObjectReference[] { ObjectReference.newObjectReference(latest) }, null, NCServerHolder.makeForConfigSpec(
                  WTPartStandardConfigSpec.newWTPartStandardConfigSpec(bom.design)), NCServerHolder.makeForConfigSpec(
                  WTPartStandardConfigSpec.newWTPartStandardConfigSpec(bom.manufacturing)), null));
      // The old link object still points at the original upstream, and the store holds both links.
      assertSame(upstream, link.getUpstream());
      assertEquals(2, StandardPersistenceManager.getStore().all(EquivalenceLink.class).size());
      // A link already on the latest iteration comes back as it is.
      assertSame(created, WTAssociativityHelper.service.updateLink(created, true));
      assertEquals(2, StandardPersistenceManager.getStore().all(EquivalenceLink.class).size());
   }

   @Test
   public void updateLinkWithoutCreateNewMovesTheStoredLink() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink link = bom.link(upstream, downstream);
      WTPart latest = latestUpstream(upstream);

      // Without createNew the same object comes back, and the store's only link now points at the
      // latest upstream.
      assertSame(link, WTAssociativityHelper.service.updateLink(link, false));

      EquivalenceLink stored = (EquivalenceLink) StandardPersistenceManager.getStore().all(EquivalenceLink.class).get(0);
      assertEquals(1, StandardPersistenceManager.getStore().all(EquivalenceLink.class).size());
      assertSame(latest, stored.getUpstream());
      assertSame(downstream, stored.getDownstream());
   }
}
