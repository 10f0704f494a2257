// Stand-in for the platform's AlternateUnitOfMeasureHelper: keeps only the members this project calls.
package wt.aum;

import java.util.*;

public class AlternateUnitOfMeasureHelper {
   public static AlternateUnitOfMeasureHelper.ServiceApi service;

   public static interface ServiceApi {
      wt.fc.QueryResult getAlternateUnitOfMeasures(wt.occurrence.PathOccurrenceMasterContext a0);
      wt.fc.QueryResult getAlternateUnitOfMeasures(wt.part.WTPartMaster a0);
   }
}
