/*
 * Checks how equivalence links get their equivalence identifier when they are stored through the
 * persistence managers. The first new key in a fresh BomFixture gets 1, and each later new key
 * gets the next number. A link whose upstream and downstream masters and both contexts match a
 * stored link with a nonzero identifier reuses that identifier. The tests also show how copyLink,
 * deletes and refused saves affect the counter. Each test builds Design parts with Manufacturing
 * downstreams and links them through bom.link, which returns the stored link.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTValuedHashMap;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.VersionControlHelper;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;

public class EquivalenceIdentifierTest {
   /** The host starts the service, which registers its store listeners. */
   @BeforeClass
   public static void startService() {
      // Touching the service before any test makes the store listeners exist, and those listeners
      // hand out identifiers and veto bad links; a null here fails the whole class at once.
      assertNotNull(WTAssociativityHelper.service);
   }

   /**
    * Builds a Design-to-Manufacturing link without storing it, so a test can choose how it reaches
    * the store: a server insert that leaves its identifier at 0, or a save that is expected to be
    * refused.
    */
   private static EquivalenceLink unsaved(BomFixture bom, WTPart upstream, WTPart downstream) throws Exception {
      EquivalenceLink link = EquivalenceLink.newEquivalenceLink(upstream, downstream);
      link.setUpstreamContext(bom.design);
      link.setDownstreamContext(bom.manufacturing);
      return link;
   }

   @Test
   public void preStoreReusesTheIdentifierOfAValidLinkWithTheSameKeyElseTakesANewOne() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      WTPart other = bom.part("200", bom.design);
      // Two different keys take 1 and then 2 from the counter.
      assertEquals(1, bom.link(upstream, downstream).getEquivalenceIdentifier());
      assertEquals(2, bom.link(other, bom.downstreamOf(other)).getEquivalenceIdentifier());

      // Another upstream iteration of the same masters in the same contexts: the same equivalence.
      WTPart nextUpstream = (WTPart) VersionControlHelper.service.newIteration(upstream);
      assertEquals(1, bom.link(nextUpstream, downstream).getEquivalenceIdentifier());

      // A link inserted without an identifier (0) is not valid to reuse: the next one is new.
      WTPart third = bom.part("300", bom.design);
      WTPart thirdDownstream = bom.downstreamOf(third);
      // The server insert stores the link with identifier 0, so no valid identifier exists yet for
      // the key of third and thirdDownstream.
      PersistenceServerHelper.manager.insert(unsaved(bom, third, thirdDownstream));
      WTPart nextThird = (WTPart) VersionControlHelper.service.newIteration(third);
      EquivalenceLink thirdLink = bom.link(nextThird, thirdDownstream);
      // The link at this key has 0, which cannot be reused, so a new number is taken: the counter
      // stood at 2, so the result is 3.
      assertEquals(3, thirdLink.getEquivalenceIdentifier());

      // An identifier once handed out is not handed out again, even when its link is deleted.
      PersistenceHelper.manager.delete(thirdLink);
      WTPart fourth = bom.part("400", bom.design);
      assertEquals(4, bom.link(fourth, bom.downstreamOf(fourth)).getEquivalenceIdentifier());
   }

   @Test
   public void copiesIntoAnotherContextShareOneNewIdentifier() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink first = bom.link(upstream, downstream);
      EquivalenceLink second = bom.link((WTPart) VersionControlHelper.service.newIteration(upstream), downstream);
      // Both links share one key, so both hold 1.
      assertEquals(first.getEquivalenceIdentifier(), second.getEquivalenceIdentifier());

      // Plant is a new view under Design, so copies moved into it have a key that no stored link
      // has.
      View plant = ViewHelper.service.addView("Plant", bom.design);
      WTValuedHashMap copies = new WTValuedHashMap();
      for (EquivalenceLink source : new EquivalenceLink[] { first, second }) {
         EquivalenceLink copy = (EquivalenceLink) source.duplicate();
         copy.setDownstreamContext(plant);
         copies.put(source, copy);
      }
      // Both copies go through one copyLink call; they share the new key, so the first takes the
      // next number, 2, and the second reuses 2 instead of taking 3.
      PersistenceServerHelper.manager.copyLink(copies);

      EquivalenceLink firstCopy = (EquivalenceLink) copies.get(first);
      assertEquals(2, firstCopy.getEquivalenceIdentifier());
      assertEquals(2, ((EquivalenceLink) copies.get(second)).getEquivalenceIdentifier());
      // The source keeps 1: copying does not renumber it.
      assertEquals(1, first.getEquivalenceIdentifier());
   }

   @Test
   public void copyLinkGivesACopyWithAnotherKeyTheIdentifierOfThatKey() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      WTPart other = bom.part("200", bom.design);
      EquivalenceLink first = bom.link(upstream, downstream);
      EquivalenceLink second = bom.link(other, bom.downstreamOf(other));
      WTPart nextUpstream = (WTPart) VersionControlHelper.service.newIteration(upstream);

      // The first copy moves to a downstream no link has yet, the second onto the first link's key.
      EquivalenceLink toNewKey = (EquivalenceLink) first.duplicate();
      toNewKey.setDownstream(bom.part("300", bom.manufacturing));
      // toFirstKey starts from second but is moved onto the masters and contexts of first, so it
      // should reuse 1 rather than keep 2.
      EquivalenceLink toFirstKey = (EquivalenceLink) second.duplicate();
      toFirstKey.setUpstream(nextUpstream);
      toFirstKey.setDownstream(downstream);
      WTValuedHashMap copies = new WTValuedHashMap();
      copies.put(first, toNewKey);
      copies.put(second, toFirstKey);
      PersistenceServerHelper.manager.copyLink(copies);

      // Two sources plus two copies, so copyLink adds links and leaves the sources stored.
      assertEquals(4, StandardPersistenceManager.getStore().all(EquivalenceLink.class).size());
      assertEquals(3, toNewKey.getEquivalenceIdentifier());
      assertEquals(1, toFirstKey.getEquivalenceIdentifier());
      // Moving the copy away does not change the source's identifier.
      assertEquals(2, second.getEquivalenceIdentifier());
   }

   @Test
   public void aRefusedChangeDoesNotHandOutAnIdentifierAgain() throws Exception {
      BomFixture bom = new BomFixture();
      WTPart upstream = bom.part("100", bom.design);
      WTPart downstream = bom.downstreamOf(upstream);
      EquivalenceLink first = bom.link(upstream, downstream);
      try {
         // Same parts and contexts as first, so the save is vetoed as a duplicate.
         PersistenceHelper.manager.save(unsaved(bom, upstream, downstream));
         fail("a duplicate link saved");
      } catch (WTException refused) {
      }
      PersistenceHelper.manager.delete(first);
      // With first deleted, no stored link holds the key, so a new number is needed: it is 2,
      // because 1 is not handed out again and the refused save took no number.
      assertEquals(2, bom.link(upstream, downstream).getEquivalenceIdentifier());
   }
}
