// Stand-in for the platform's CSCollectedFromObj: keeps only the members this project calls.
package wt.navigation.cs;

import java.util.*;

public interface CSCollectedFromObj {
   List getLinks();
   CSCollectedFromObj.NavigatedGraphApi getNavigatedGraph();
   Object getCollectedObject();

   public static interface NavigatedGraphApi {
      boolean isFiltered(wt.part.WTPartUsageLink a0);
      wt.filter.FilteredStatus getFilteredStatus(Object a0);
   }
}
