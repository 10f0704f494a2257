/*
 * Checks whether an equivalence link between an upstream design part and its downstream
 * manufacturing branch follows new iterations and versions. linkedParts runs before each test and
 * stores one link. assertCarried then requires the new downstream iteration to have exactly one
 * link of its own, distinct from the original, with the same upstream part, contexts and
 * equivalence identifier. A new downstream iteration, a check-out and a check-in each carry the
 * link; a new upstream iteration and a new downstream version do not.
 */
package wt.associativity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.wip.WorkInProgressHelper;

public class NewIterationTest {
   private BomFixture bom;
   private WTPart upstream;
   private WTPart downstream;
   private EquivalenceLink link;

   /**
    * Fails the whole class early if the helper's service was never set.
    */
   @BeforeClass
   public static void startService() {
      assertNotNull(WTAssociativityHelper.service);
   }

   @Before
   public void linkedParts() throws Exception {
      bom = new BomFixture();
      upstream = bom.part("100", bom.design);
      downstream = bom.downstreamOf(upstream);
      link = bom.link(upstream, downstream);
   }

   @Test
   public void newDownstreamIterationCarriesTheLinkWithItsEquivalenceIdentifier() throws Exception {
      // newIteration gives next its own copy of the link, while the original stays on the old
      // downstream iteration.
      WTPart next = (WTPart) VersionControlHelper.service.newIteration(downstream);

      assertCarried(next);
      assertSame(link, linkOf(downstream));
   }

   @Test
   public void checkOutCarriesTheLinkToTheWorkingCopyAndCheckInKeepsIt() throws Exception {
      // The working copy already has its own link right after check-out, before any check-in.
      WTPart workingCopy = (WTPart) WorkInProgressHelper.service.checkout(downstream, null, "").getWorkingCopy();
      assertCarried(workingCopy);

      // Check-in returns a collection; its first persistable is the new iteration, whose
      // identifier must be 2.
      WTCollection checkedIn = WorkInProgressHelper.service.checkin(new WTArrayList(Collections.singleton(workingCopy)), "");
      WTPart iteration2 = (WTPart) checkedIn.persistableIterator().next();
      assertEquals("2", iteration2.getIterationInfo().getIdentifier().getValue());
      assertCarried(iteration2);
   }

   @Test
   public void upstreamIterationAndNewDownstreamVersionDoNotCarryLinks() throws Exception {
      Iterated nextUpstream = VersionControlHelper.service.newIteration(upstream);
      WTPart revision = (WTPart) VersionControlHelper.service.newVersion(downstream);

      // The newer upstream iteration and the new downstream version each have no link. The
      // original upstream iteration still has exactly its one link.
      assertEquals(0, WTAssociativityHelper.service.findDownstreamEquivalent(nextUpstream).size());
      assertEquals(0, WTAssociativityHelper.service.findUpstreamEquivalent(revision).size());
      assertEquals(1, WTAssociativityHelper.service.findDownstreamEquivalent(upstream).size());
   }

   private void assertCarried(WTPart newIteration) throws Exception {
      EquivalenceLink carried = linkOf(newIteration);
      assertNotSame(link, carried);
      assertSame(upstream, carried.getUpstream());
      assertEquals(bom.design, carried.getUpstreamContext());
      assertEquals(bom.manufacturing, carried.getDownstreamContext());
      assertEquals(link.getEquivalenceIdentifier(), carried.getEquivalenceIdentifier());
   }

   /** The one stored link whose downstream is the part. */
   private static EquivalenceLink linkOf(WTPart part) throws Exception {
      // Navigates from the part across the upstream role; with false the result holds
      // EquivalenceLink objects, not the other ends, and exactly one must exist.
      QueryResult links = PersistenceHelper.manager.navigate(part, "upstream", EquivalenceLink.class, false);
      assertEquals(1, links.size());
      return (EquivalenceLink) links.nextElement();
   }
}
