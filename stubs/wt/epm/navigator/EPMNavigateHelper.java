// Stand-in for the platform's EPMNavigateHelper: keeps only the members this project calls.
package wt.epm.navigator;

import java.util.*;

public class EPMNavigateHelper {
   public static EPMNavigateHelper.NavigateApi navigate(wt.fc.collections.WTArrayList a0, wt.epm.navigator.relationship.LinkRelationship a1, CollectItem[] a2) {
      throw new UnsupportedOperationException("stand-in: EPMNavigateHelper.navigate");
   }

   public static interface NavigateApi {
      Object getResults(wt.fc.collections.WTKeyedHashMap a0, String[] a1);
   }
}
