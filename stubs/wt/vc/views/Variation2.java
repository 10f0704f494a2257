// Stand-in for the platform's Variation2: keeps only the members this project calls.
package wt.vc.views;

import java.util.*;

public class Variation2 {
   public static Variation2 toVariation2(String a0) {
      throw new UnsupportedOperationException("stand-in: Variation2.toVariation2");
   }
   public int getOrder() {
      throw new UnsupportedOperationException("stand-in: Variation2.getOrder");
   }
}
