// Stand-in for the platform's NavigationCriteriaHolderServerHelper: keeps only the members this project calls.
package com.lorlevik.core.foundation.filter.server;

import java.util.*;

public class NavigationCriteriaHolderServerHelper {
   public static wt.associativity.NCServerHolder getNCServerHolder(com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder a0) {
      throw new UnsupportedOperationException("stand-in: NavigationCriteriaHolderServerHelper.getNCServerHolder");
   }
   public static com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder duplicateNavigationCriteria(com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder a0) {
      throw new UnsupportedOperationException("stand-in: NavigationCriteriaHolderServerHelper.duplicateNavigationCriteria");
   }
   public static void establishNCID(com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder a0, wt.associativity.NCServerHolder a1) {
      throw new UnsupportedOperationException("stand-in: NavigationCriteriaHolderServerHelper.establishNCID");
   }
}
