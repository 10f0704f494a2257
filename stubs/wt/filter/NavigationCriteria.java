// Stand-in for the platform's NavigationCriteria: keeps only the members this project calls.
package wt.filter;

import java.util.*;

public interface NavigationCriteria {
   List getFilters();
   void setFilters(Object a0);
   List getConfigSpecs();
   boolean isUseDefaultForUnresolved();
}
