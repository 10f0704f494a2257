// Stand-in for the platform's WTPartHelper: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class WTPartHelper {
   public static WTPartHelper.ServiceApi service;
   public static WTPartUsageLink fullyPopulateOccurrences(WTPartUsageLink a0, Object a1) {
      throw new UnsupportedOperationException("stand-in: WTPartHelper.fullyPopulateOccurrences");
   }

   public static interface ServiceApi {
      wt.fc.QueryResult getUsesWTPartMasters(WTPart a0);
      com.lorlevik.core.meta.common.TypeIdentifier getValidUsageLinkType(com.lorlevik.core.meta.common.TypeIdentifier a0);
   }
}
