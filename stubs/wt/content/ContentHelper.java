// Stand-in for the platform's ContentHelper: reads the content files (ApplicationData) kept in
// the in-memory store for a holder.
package wt.content;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.representation.Representation;

public class ContentHelper {
   public static final ContentHelper.ServiceApi service = new ContentHelper.ServiceApi();

   public static class ServiceApi {
      /** The holder's stored content files in the role, in the order they were stored. */
      public QueryResult getContentsByRole(Representation holder, ContentRoleType role) {
         List<ContentItem> found = new ArrayList<ContentItem>();
         for (Persistable p : StandardPersistenceManager.getStore().all(ApplicationData.class)) {
            ApplicationData data = (ApplicationData) p;
            if (data.getRole() == role && PersistenceHelper.isEquivalent(data.getHolder(), holder)) {
               found.add(data);
            }
         }
         return new QueryResult(found);
      }
   }
}
