// Stand-in for the platform's FolderNotFoundException: keeps only the members this project calls.
package wt.folder;

import java.util.*;

public class FolderNotFoundException extends wt.util.WTException {
   public FolderNotFoundException(String a0, String a1, Object[] a2) {
      super(a0, a1, a2);
   }
   public FolderNotFoundException() {
   }
}
