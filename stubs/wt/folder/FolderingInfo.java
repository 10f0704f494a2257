// Stand-in for the platform's FolderingInfo: keeps only the members this project calls.
package wt.folder;

import java.util.*;

public class FolderingInfo {
   public static Object newFolderingInfo(Folder a0) {
      throw new UnsupportedOperationException("stand-in: FolderingInfo.newFolderingInfo");
   }
}
