// Stand-in for the platform's AlternateUnitOfMeasureHelper: finds the stored alternate units of
// measure of a part master or other path-occurrence master context.
package wt.aum;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.occurrence.PathOccurrenceMasterContext;

public class AlternateUnitOfMeasureHelper {
   public static final AlternateUnitOfMeasureHelper.Service service = new AlternateUnitOfMeasureHelper.Service();

   /** Alternate units of measure. */
   public static class Service {
      /** The stored alternate units of the context (a part master among others), none when none is defined. */
      public QueryResult getAlternateUnitOfMeasures(PathOccurrenceMasterContext context) {
         List<AlternateUnitOfMeasure> found = new ArrayList<AlternateUnitOfMeasure>();
         for (Persistable p : StandardPersistenceManager.getStore().all(AlternateUnitOfMeasure.class)) {
            AlternateUnitOfMeasure aum = (AlternateUnitOfMeasure) p;
            if (PersistenceHelper.isEquivalent(aum.contextReference.getObject(), context)) {
               found.add(aum);
            }
         }
         return new QueryResult(found);
      }
   }
}
