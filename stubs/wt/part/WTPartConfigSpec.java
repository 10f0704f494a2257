// Stand-in for the platform's WTPartConfigSpec: a part config spec whose active part is the
// standard spec (the only one modelled); it selects what the standard spec selects.
package wt.part;

import wt.fc.QueryResult;
import wt.util.WTException;

public class WTPartConfigSpec implements wt.vc.config.ConfigSpec {
   private WTPartStandardConfigSpec standard;
   private WTPartEffectivityConfigSpec effectivity = new WTPartEffectivityConfigSpec();

   public static WTPartConfigSpec newWTPartConfigSpec(WTPartStandardConfigSpec standard) {
      WTPartConfigSpec spec = new WTPartConfigSpec();
      spec.standard = standard;
      return spec;
   }

   public WTPartStandardConfigSpec getStandard() {
      return standard;
   }

   public void setStandard(WTPartStandardConfigSpec standard) {
      this.standard = standard;
   }

   public WTPartEffectivityConfigSpec getEffectivity() {
      return effectivity;
   }

   public boolean isStandardActive() {
      return standard != null;
   }

   public QueryResult process(QueryResult iterations) throws WTException {
      return standard.process(iterations);
   }
}
