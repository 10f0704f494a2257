// Stand-in for the platform's ViewHelper: keeps only the members this project calls.
package wt.vc.views;

import java.util.*;

public class ViewHelper {
   public static wt.part.WTPart service;
   public static Object appendWhereView(wt.query.QuerySpec a0, Class a1, int[] a2, ViewReference a3, boolean a4) {
      throw new UnsupportedOperationException("stand-in: ViewHelper.appendWhereView");
   }
   public static View getView(ViewManageable a0) {
      throw new UnsupportedOperationException("stand-in: ViewHelper.getView");
   }
   public static wt.query.QuerySpec appendWhereVariation(Object a0, Class a1, int[] a2, Class a3, Variation1 a4, boolean a5) {
      throw new UnsupportedOperationException("stand-in: ViewHelper.appendWhereVariation");
   }
}
