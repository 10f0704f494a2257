// Stand-in for the platform's LatestVersionsHelper: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public class LatestVersionsHelper {
   public Mastered getLatestRevisionOfMasterInViewVariations(wt.fc.ObjectReference a0, wt.vc.views.ViewReference a1, wt.vc.views.Variation1 a2, wt.vc.views.Variation2 a3) {
      throw new UnsupportedOperationException("stand-in: LatestVersionsHelper.getLatestRevisionOfMasterInViewVariations");
   }
   public Versionable getLatestRevisionOfVersionInViewVariations(Versionable a0, wt.vc.views.ViewReference a1, wt.vc.views.Variation1 a2, wt.vc.views.Variation2 a3) {
      throw new UnsupportedOperationException("stand-in: LatestVersionsHelper.getLatestRevisionOfVersionInViewVariations");
   }
   public Object getLatestRevisionOfMasterInViewVariations(wt.occurrence.PathOccurrenceMasterContext a0, wt.vc.views.ViewReference a1, wt.vc.views.Variation1 a2, wt.vc.views.Variation2 a3) {
      throw new UnsupportedOperationException("stand-in: LatestVersionsHelper.getLatestRevisionOfMasterInViewVariations");
   }
}
