// Stand-in for the platform's FolderingInfo: the folder an object is filed in.
package wt.folder;

public class FolderingInfo {
   private final Folder folder;

   private FolderingInfo(Folder folder) {
      this.folder = folder;
   }

   public static FolderingInfo newFolderingInfo(Folder folder) {
      return new FolderingInfo(folder);
   }

   public Folder getFolder() {
      return folder;
   }
}
