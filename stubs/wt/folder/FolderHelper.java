// Stand-in for the platform's FolderHelper: keeps only the members this project calls.
package wt.folder;

import java.util.*;

public class FolderHelper {
   public static FolderHelper.ServiceApi service;

   public static interface ServiceApi {
      wt.fc.collections.WTList getFoldersByPath(wt.fc.collections.WTArrayList a0, List<String> a1);
   }
}
