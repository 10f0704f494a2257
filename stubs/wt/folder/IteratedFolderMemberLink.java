// Stand-in for the platform's IteratedFolderMemberLink: files an iterated object (role B "member")
// in a folder (role A "folder").
package wt.folder;

public class IteratedFolderMemberLink extends wt.fc.Link {
   public IteratedFolderMemberLink() {
      super("folder", "member");
   }

   public Folder getFolder() {
      return (Folder) getRoleAObject();
   }

   public Foldered getMember() {
      return (Foldered) getRoleBObject();
   }
}
