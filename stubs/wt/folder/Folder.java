// Stand-in for the platform's Folder: a stored folder with a path ("/Default/Parts") in a container.
package wt.folder;

import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;

/**
 * newFolder keeps the path and a reference to the container, null when the container is null.
 */
public class Folder extends wt.fc.WTObject implements wt.admin.DomainAdministered {
   private String folderPath;
   private WTContainerRef containerReference;
   private Object domainRef;

   public static Folder newFolder(String folderPath, WTContainer container) {
      Folder folder = new Folder();
      folder.folderPath = folderPath;
      folder.containerReference = container == null ? null : WTContainerRef.newWTContainerRef(container);
      return folder;
   }

   public String getFolderPath() {
      return folderPath;
   }

   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   public Object getDomainRef() {
      return domainRef;
   }

   public void setDomainRef(Object domainRef) {
      this.domainRef = domainRef;
   }
}
