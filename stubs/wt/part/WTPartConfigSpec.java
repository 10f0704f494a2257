// Stand-in for the platform's WTPartConfigSpec: keeps only the members this project calls.
package wt.part;

import java.util.*;

public interface WTPartConfigSpec {
   WTPartStandardConfigSpec getStandard();
   WTPartConfigSpec.EffectivityApi getEffectivity();
   boolean isStandardActive();

   public static interface EffectivityApi {
      wt.vc.views.View getView();
   }
}
