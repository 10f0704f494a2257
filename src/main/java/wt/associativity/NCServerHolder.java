package wt.associativity;

import java.util.*;

public class NCServerHolder {
   public NCServerHolder(Object a0, wt.filter.NavigationCriteria a1) {
   }
   public NCServerHolder(Object a0, Object a1) {
   }
   public static boolean doesNavigationCriteriaContainConfigSpecs(NCServerHolder a0) {
      throw new UnsupportedOperationException("stand-in: NCServerHolder.doesNavigationCriteriaContainConfigSpecs");
   }
   public wt.filter.NavigationCriteria getNavigationCriteria() {
      throw new UnsupportedOperationException("stand-in: NCServerHolder.getNavigationCriteria");
   }
   public static NCServerHolder makeForConfigSpec(wt.part.WTPartStandardConfigSpec a0) {
      throw new UnsupportedOperationException("stand-in: NCServerHolder.makeForConfigSpec");
   }
   public static NCServerHolder makeForLatestConfigSpec() {
      throw new UnsupportedOperationException("stand-in: NCServerHolder.makeForLatestConfigSpec");
   }
   public static NCServerHolder makeForDefault(Class a0) {
      throw new UnsupportedOperationException("stand-in: NCServerHolder.makeForDefault");
   }
   public NCServerHolder() {
   }
}
