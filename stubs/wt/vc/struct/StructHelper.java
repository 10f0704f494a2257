// Stand-in for the platform's StructHelper: keeps only the members this project calls.
package wt.vc.struct;

import java.util.*;

public class StructHelper {
   public static StructHelper.ServiceApi service;

   public static interface ServiceApi {
      wt.fc.QueryResult navigateUses(wt.part.WTPart a0, boolean a1);
      wt.fc.collections.WTKeyedMap navigateDescribedBys(wt.fc.collections.WTCollection a0, Class a1, boolean a2);
      wt.fc.collections.WTKeyedMap navigateDescribedBys(wt.fc.collections.WTArrayList a0, Class a1, boolean a2);
      wt.fc.QueryResult navigateUses(wt.part.WTPart a0, Class a1, boolean a2);
      wt.fc.collections.WTKeyedMap navigateReferences(wt.fc.collections.WTArrayList a0, Class a1, boolean a2);
      wt.fc.collections.WTKeyedMap navigateDescribedBys(wt.fc.collections.WTCollection a0, boolean a1);
      wt.fc.collections.WTKeyedMap navigateReferences(wt.fc.collections.WTCollection a0, boolean a1);
   }
}
