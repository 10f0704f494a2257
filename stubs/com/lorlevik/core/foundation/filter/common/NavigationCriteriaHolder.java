// Stand-in for the platform's NavigationCriteriaHolder: keeps only the members this project calls.
package com.lorlevik.core.foundation.filter.common;

import java.util.*;

public class NavigationCriteriaHolder {
   public static NavigationCriteriaHolder buildEmptyNavigationCriteriaHolder() {
      throw new UnsupportedOperationException("stand-in: NavigationCriteriaHolder.buildEmptyNavigationCriteriaHolder");
   }
   public Object getCollectorId() {
      throw new UnsupportedOperationException("stand-in: NavigationCriteriaHolder.getCollectorId");
   }
   public Object getNCID() {
      throw new UnsupportedOperationException("stand-in: NavigationCriteriaHolder.getNCID");
   }
   public Object getNavCriteriaCacheId() {
      throw new UnsupportedOperationException("stand-in: NavigationCriteriaHolder.getNavCriteriaCacheId");
   }
}
