// Stand-in for the platform's OccurrenceHelper: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public class OccurrenceHelper {
   public static OccurrenceHelper.ServiceApi service;

   public static interface ServiceApi {
      void setSkipValidation(boolean a0) throws wt.util.WTException;
      OccurrenceHelper.ServiceApi.SaveUsesOccurrenceAndDataApi saveUsesOccurrenceAndData(wt.fc.collections.WTKeyedMap a0) throws wt.util.WTPropertyVetoException;
      wt.fc.QueryResult getUsesOccurrences(wt.part.WTPartUsageLink a0);
      wt.fc.QueryResult getUsesOccurrences(PathOccurrence a0) throws OccurrenceException;
      wt.fc.QueryResult getOccurrences(Vector a0);
      wt.fc.QueryResult getUsesOccurrences(Vector<wt.part.WTPartUsageLink> a0);

      public static interface SaveUsesOccurrenceAndDataApi {
         Iterator persistableIterator();
      }
   }
}
