// Stand-in for the platform's ViewMarkUpHelper: reads the markups kept in the in-memory store for
// a viewable, and deletes a derived image with its markups and content.
package wt.viewmarkup;

import java.util.ArrayList;
import java.util.List;

import wt.content.ApplicationData;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTArrayList;
import wt.util.WTException;

public class ViewMarkUpHelper {
   public static final ViewMarkUpHelper.ServiceApi service = new ViewMarkUpHelper.ServiceApi();

   public static class ServiceApi {
      /** The viewable's stored markups, in the order they were stored. */
      public QueryResult getMarkUps(Viewable viewable) {
         List<WTMarkUp> found = new ArrayList<WTMarkUp>();
         for (Persistable p : StandardPersistenceManager.getStore().all(WTMarkUp.class)) {
            if (PersistenceHelper.isEquivalent(((WTMarkUp) p).getViewable(), viewable)) {
               found.add((WTMarkUp) p);
            }
         }
         return new QueryResult(found);
      }

      /** Deletes the image together with its markups and its content files. */
      public void deleteDerivedImage(DerivedImage image) throws WTException {
         WTArrayList doomed = new WTArrayList();
         doomed.addAll(getMarkUps(image));
         for (Persistable p : StandardPersistenceManager.getStore().all(ApplicationData.class)) {
            if (PersistenceHelper.isEquivalent(((ApplicationData) p).getHolder(), image)) {
               doomed.add(p);
            }
         }
         doomed.add(image);
         PersistenceHelper.manager.delete(doomed);
      }
   }
}
