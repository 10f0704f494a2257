// Stand-in for the platform's Variation1: keeps only the members this project calls.
package wt.vc.views;

import java.util.*;

public class Variation1 {
   public static Variation1 toVariation1(String a0) {
      throw new UnsupportedOperationException("stand-in: Variation1.toVariation1");
   }
   public static Variation1[] getVariation1Set() {
      throw new UnsupportedOperationException("stand-in: Variation1.getVariation1Set");
   }
}
