/*
 * Checks the status codes the service gives parts on one side of an equivalence: updated, out of
 * sync, none, same, same out of sync and implied. Each test starts from a fresh BomFixture, with
 * criteria for the latest parts in Design and in Manufacturing, and passes the parts as
 * ObjectReferences. Results are compared as int arrays of BomService constants or as lists of
 * EquivalenceStatus values, depending on the overload. Preference values are cleared after each
 * test, so turning on implied equivalence in one test does not affect the others.
 */
package wt.associativity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lorlevik.windchill.associativity.dao.PreferenceDAO;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.preference.PreferenceHelper;
import wt.vc.VersionControlHelper;
import wt.vc.config.ViewConfigSpec;
import wt.vc.views.View;

public class EquivalenceStatusTest {
   private BomFixture bom;
   private NCServerHolder designNch;
   private NCServerHolder manufacturingNch;

   @Before
   public void setUp() throws Exception {
      bom = new BomFixture();
      // The criteria are rebuilt for each test from that test's fixture views.
      designNch = latestIn(bom.design);
      manufacturingNch = latestIn(bom.manufacturing);
   }

   @After
   public void clearPreferences() {
      PreferenceHelper.service.clearValues();
   }

   @Test
   public void downstreamStatusTellsUpdatedOutOfSyncAndNone() throws Exception {
      WTPart updated = bom.part("100", bom.design);
      bom.link(updated, bom.downstreamOf(updated));
      WTPart outOfSync = bom.part("200", bom.design);
      WTPart outOfSyncDown = bom.downstreamOf(outOfSync);
      bom.link(outOfSync, outOfSyncDown);
      // A new version of the downstream leaves the link on a version that the Manufacturing
      // criteria no longer pick, so part 200 comes out as out of sync.
      VersionControlHelper.service.newVersion(outOfSyncDown);
      WTPart none = bom.part("300", bom.design);

      // With no other-side reference, only stored links decide each status; the codes come back in
      // the order of the references.
      int[] status = WTAssociativityHelper.service.getDownstreamEquivalentStatus(refs(updated, outOfSync, none), null, designNch, manufacturingNch, null);
      assertArrayEquals(new int[] { BomService.UPDATED_EQUIVALENT, BomService.OUT_OF_SYNCH_EQUIVALENT, BomService.NO_EQUIVALENT }, status);
   }

   @Test
   public void aNewUpstreamIterationLeavesBothSidesOutOfSync() throws Exception {
      WTPart up1 = bom.part("100", bom.design);
      WTPart down = bom.downstreamOf(up1);
      bom.link(up1, down);
      WTPart up2 = (WTPart) VersionControlHelper.service.newIteration(up1);

      // up2 has no link: its predecessor's up-to-date link counts as out of sync.
      assertArrayEquals(new int[] { BomService.OUT_OF_SYNCH_EQUIVALENT },
            WTAssociativityHelper.service.getEquivalentStatus(refs(up2), designNch, manufacturingNch, true, null));
      // getUpstreamEquivalentStatus swaps its criteria on purpose: the upstream ones come first here too.
      assertEquals(asList(EquivalenceStatus.OUT_OF_SYNCH_EQUIVALENT),
            WTAssociativityHelper.service.getUpstreamEquivalentStatus(asList(refs(down)), null, designNch, manufacturingNch, null));
   }

   @Test
   public void aPartLinkedToItselfIsSameOrSameOutOfSync() throws Exception {
      WTPart same = bom.part("100", bom.design);
      // A part linked to itself, with only one iteration.
      bom.link(same, same);
      // Iteration 2 of part 200 is linked to itself, while its first iteration has no link.
      WTPart sameLatest = (WTPart) VersionControlHelper.service.newIteration(bom.part("200", bom.design));
      bom.link(sameLatest, sameLatest);

      // The spec picks every Design iteration: sameLatest's unlinked predecessor too.
      ViewConfigSpec spec = ViewConfigSpec.newViewConfigSpec(bom.manufacturing);
      spec.setParentIncluded(true);
      int[] status = WTAssociativityHelper.service.getEquivalentStatus(refs(same, sameLatest), null, designNch, NCServerHolder.makeForConfigSpec(spec), true,
            null);
      // The first part is SAME; the second is SAME_OUT_OF_SYNC because the wider spec also sees
      // its unlinked predecessor.
      assertArrayEquals(new int[] { BomService.SAME_EQUIVALENT, BomService.SAME_OUT_OF_SYNC_EQUIVALENT }, status);
   }

   @Test
   public void aPartUsedInTheOtherSidesStructureIsImpliedOnlyWhenThePreferenceAsks() throws Exception {
      WTPart used = bom.part("100", bom.design);
      WTPart unused = bom.part("200", bom.design);
      WTPart assembly = bom.part("900", bom.manufacturing);
      // The Manufacturing assembly uses the Design part 100 but not 200.
      bom.uses(assembly, used);
      ObjectReference otherSide = ObjectReference.newObjectReference(assembly);

      // While the preference is unset, being used in the other side's assembly counts for nothing.
      assertEquals(asList(EquivalenceStatus.NO_EQUIVALENT, EquivalenceStatus.NO_EQUIVALENT),
            WTAssociativityHelper.service.getDownstreamEquivalentStatus(asList(refs(used, unused)), otherSide, designNch, manufacturingNch, null));
      // Once the preference is on, the used part becomes implied and the unused one stays none.
      PreferenceHelper.service.setValue(PreferenceDAO.IMPLIED_EQUIVALENCE_PREFERENCE, Boolean.TRUE);
      assertEquals(asList(EquivalenceStatus.IMPLIED_EQUIVALENT, EquivalenceStatus.NO_EQUIVALENT),
            WTAssociativityHelper.service.getDownstreamEquivalentStatus(asList(refs(used, unused)), otherSide, designNch, manufacturingNch, null));
      // With no other-side reference passed, the preference alone gives no implied status.
      assertArrayEquals(new int[] { BomService.NO_EQUIVALENT },
            WTAssociativityHelper.service.getEquivalentStatus(refs(used), null, designNch, manufacturingNch, true, null));

      // Upstream: the upstream assembly is expanded with the other side's (upstream) criteria, not
      // with the source's (which see only Manufacturing iterations and would not find the part).
      // As above, the upstream criteria come first.
      WTPart upstreamAssembly = bom.part("800", bom.design);
      bom.uses(upstreamAssembly, used);
      NCServerHolder manufacturingOnly = NCServerHolder.makeForConfigSpec(ViewConfigSpec.newViewConfigSpec(bom.manufacturing));
      // The used part is implied because the upstream assembly passed as the other side uses it.
      assertArrayEquals(new int[] { BomService.IMPLIED_EQUIVALENT }, WTAssociativityHelper.service.getUpstreamEquivalentStatus(refs(used),
            ObjectReference.newObjectReference(upstreamAssembly), designNch, manufacturingOnly, null));
   }

   private static NCServerHolder latestIn(View view) {
      return NCServerHolder.makeForConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec(view));
   }

   /**
    * Builds one reference per object, keeping the order of the arguments, so status positions
    * match the parts.
    */
   private static ObjectReference[] refs(Persistable... objects) throws Exception {
      ObjectReference[] refs = new ObjectReference[objects.length];
      for (int i = 0; i < objects.length; i++) {
         refs[i] = ObjectReference.newObjectReference(objects[i]);
      }
      return refs;
   }
}
