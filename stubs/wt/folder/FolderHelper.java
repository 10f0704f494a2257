// Stand-in for the platform's FolderHelper: finds stored folders by container and path.
package wt.folder;

import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTList;

public class FolderHelper {
   public static final FolderHelper.Service service = new FolderHelper.Service();

   /** Folder lookups. */
   public static class Service {
      /**
       * Folder i is the folder with path i in container i (or in any container when that is null);
       * null for a null path.
       */
      public WTList getFoldersByPath(WTArrayList containers, List<String> paths) throws FolderNotFoundException {
         WTList result = new WTArrayList();
         for (int i = 0; i < paths.size(); i++) {
            Object container = i < containers.size() ? containers.get(i) : null;
            result.add(paths.get(i) == null ? null : find(container, paths.get(i)));
         }
         return result;
      }

      private Folder find(Object container, String path) throws FolderNotFoundException {
         for (Persistable p : StandardPersistenceManager.getStore().all(Folder.class)) {
            Folder folder = (Folder) p;
            if (folder.getFolderPath().equals(path) && (container == null
                  || PersistenceHelper.isEquivalent(container, folder.getContainerReference()))) {
               return folder;
            }
         }
         throw new FolderNotFoundException("No folder " + path);
      }
   }
}
