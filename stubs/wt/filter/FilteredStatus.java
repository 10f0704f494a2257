// Stand-in for the platform's FilteredStatus: keeps only the members this project calls.
package wt.filter;

import java.util.*;

public class FilteredStatus {
   public static FilteredStatus FILTERED = new FilteredStatus();
}
