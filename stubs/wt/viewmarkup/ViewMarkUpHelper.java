// Stand-in for the platform's ViewMarkUpHelper: keeps only the members this project calls.
package wt.viewmarkup;

import java.util.*;

public class ViewMarkUpHelper {
   public static ViewMarkUpHelper.ServiceApi service;

   public static interface ServiceApi {
      wt.fc.QueryResult getMarkUps(Viewable a0);
      void deleteDerivedImage(DerivedImage a0);
   }
}
