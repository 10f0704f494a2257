// Stand-in for the platform's NavigationFilter2: keeps only the members this project calls.
package wt.filter;

import java.util.*;

public interface NavigationFilter2 {
   void setNavCriteria(NavigationCriteria a0);
}
