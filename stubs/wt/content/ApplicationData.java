// Stand-in for the platform's ApplicationData: one stored content file of a holder (a
// representation): its file name, role, the path it was uploaded from and the bytes stored.
package wt.content;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.representation.Representation;

public class ApplicationData extends wt.fc.WTObject implements ContentItem {
   private ObjectReference holderReference;
   private boolean intendedForHttpOp;
   private String fileName;
   private String uploadedFromPath;
   private ContentRoleType role;
   private byte[] content;

   /** New, unsaved content for the holder; it is stored through ContentServerHelper.service.updateContent. */
   public static ApplicationData newApplicationData(Representation holder) {
      ApplicationData data = new ApplicationData();
      data.setHolder(holder);
      return data;
   }

   public Persistable getHolder() {
      return holderReference == null ? null : holderReference.getObject();
   }

   public void setHolder(Persistable holder) {
      holderReference = holder == null ? null : ObjectReference.newObjectReference(holder);
   }

   public boolean isIntendedForHttpOp() {
      return intendedForHttpOp;
   }

   public void setIntendedForHttpOp(boolean intendedForHttpOp) {
      this.intendedForHttpOp = intendedForHttpOp;
   }

   public String getFileName() {
      return fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public String getUploadedFromPath() {
      return uploadedFromPath;
   }

   public void setUploadedFromPath(String uploadedFromPath) {
      this.uploadedFromPath = uploadedFromPath;
   }

   public ContentRoleType getRole() {
      return role;
   }

   public void setRole(ContentRoleType role) {
      this.role = role;
   }

   /** The stored bytes; null until the content is stored. */
   public byte[] getContent() {
      return content == null ? null : content.clone();
   }

   public void setContent(byte[] content) {
      this.content = content == null ? null : content.clone();
   }
}
