// Stand-in for the platform's Foldered: an object filed in a folder.
package wt.folder;

public interface Foldered {
   String getFolderPath();

   void setFolderingInfo(FolderingInfo info);
}
