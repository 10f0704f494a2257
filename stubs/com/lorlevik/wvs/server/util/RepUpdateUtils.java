// Stand-in for the platform's RepUpdateUtils: keeps only the members this project calls.
package com.lorlevik.wvs.server.util;

import java.util.*;

public class RepUpdateUtils {
   public static void copyAllMarkups(wt.viewmarkup.Viewable a0, wt.viewmarkup.Viewable a1, boolean a2, boolean a3) {
      throw new UnsupportedOperationException("stand-in: RepUpdateUtils.copyAllMarkups");
   }
   public static void copyDerivedImage(wt.viewmarkup.DerivedImage a0, wt.representation.Representable a1, boolean a2, boolean a3, boolean a4) {
      throw new UnsupportedOperationException("stand-in: RepUpdateUtils.copyDerivedImage");
   }
}
