// Stand-in for the platform's NavigationCriteriaHelper: keeps only the members this project calls.
package wt.filter;

import java.util.*;

public class NavigationCriteriaHelper {
   public static NavigationCriteriaHelper.ServiceApi service;

   public static interface ServiceApi {
      NavigationCriteria getDeepCopy(NavigationCriteria a0);
   }
}
