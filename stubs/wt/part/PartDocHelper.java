// Stand-in for the platform's PartDocHelper: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class PartDocHelper {
   public static PartDocHelper.ServiceApi service;
   public static boolean isWcPDMMethod() {
      throw new UnsupportedOperationException("stand-in: PartDocHelper.isWcPDMMethod");
   }

   public static interface ServiceApi {
      wt.fc.collections.WTKeyedMap getAssociatedReferenceDocuments(wt.fc.collections.WTArrayList a0);
      wt.fc.collections.WTKeyedMap getAssociatedDescribeDocuments(wt.fc.collections.WTArrayList a0);
      wt.fc.collections.WTKeyedMap getAssociatedCADDocuments(wt.fc.collections.WTArrayList a0);
   }
}
