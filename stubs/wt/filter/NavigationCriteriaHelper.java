// Stand-in for the platform's NavigationCriteriaHelper: the service that copies navigation criteria.
package wt.filter;

public class NavigationCriteriaHelper {
   public static final NavigationCriteriaHelper service = new NavigationCriteriaHelper();

   /** A copy with its own config spec and filter lists; null gives null. */
   public NavigationCriteria getDeepCopy(NavigationCriteria criteria) {
      return criteria == null ? null : criteria.copy();
   }
}
