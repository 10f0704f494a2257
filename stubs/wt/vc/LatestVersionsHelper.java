// Stand-in for the platform's LatestVersionsHelper: finds the latest version of a master (or of a
// version's master) in a view and variations.
package wt.vc;

import wt.fc.ObjectReference;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.ViewReference;

public class LatestVersionsHelper {
   /** The latest iteration of the latest version of the master in the view and variations, or null. */
   public Versionable getLatestRevisionOfMasterInViewVariations(Object master, ViewReference view, Variation1 variation1, Variation2 variation2) {
      Mastered m = (Mastered) (master instanceof ObjectReference ? ((ObjectReference) master).getObject() : master);
      for (Iterated it : VersionControlHelper.service.iterationsOf(m)) {
         Versionable v = (Versionable) it;
         ControlBranch b = v.getBranch();
         if (v.getIterationInfo().isLatest() && !wt.vc.wip.WorkInProgressHelper.isWorkingCopy((wt.vc.wip.Workable) v)
               && same(b.getView(), view) && same(b.getVariation1Value(), variation1) && same(b.getVariation2Value(), variation2)) {
            return v;
         }
      }
      return null;
   }

   /** As above for the master of the given version. */
   public Versionable getLatestRevisionOfVersionInViewVariations(Versionable version, ViewReference view, Variation1 variation1, Variation2 variation2) {
      return getLatestRevisionOfMasterInViewVariations(version.getMaster(), view, variation1, variation2);
   }

   private static boolean same(Object a, Object b) {
      return a == null ? b == null : a.equals(b);
   }
}
