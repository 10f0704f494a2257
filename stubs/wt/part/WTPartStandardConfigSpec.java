// Stand-in for the platform's WTPartStandardConfigSpec: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class WTPartStandardConfigSpec {
   public wt.vc.views.View getView() {
      throw new UnsupportedOperationException("stand-in: WTPartStandardConfigSpec.getView");
   }
   public static Object newWTPartStandardConfigSpec() {
      throw new UnsupportedOperationException("stand-in: WTPartStandardConfigSpec.newWTPartStandardConfigSpec");
   }
   public void setView(wt.vc.views.View a0) {
      throw new UnsupportedOperationException("stand-in: WTPartStandardConfigSpec.setView");
   }
}
