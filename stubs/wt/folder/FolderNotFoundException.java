// Stand-in for the platform's FolderNotFoundException: no folder at a path.
package wt.folder;

public class FolderNotFoundException extends wt.util.WTException {
   public FolderNotFoundException(String resource, String key, Object[] params) {
      super(resource, key, params);
   }

   public FolderNotFoundException(String message) {
      super(message);
   }
}
