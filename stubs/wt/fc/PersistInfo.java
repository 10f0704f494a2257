// Stand-in for the platform's persist info: the identifier the store gives an object on its first save.
package wt.fc;

public class PersistInfo {
   private ObjectIdentifier objectIdentifier;
   private java.sql.Timestamp updateStamp;

   public ObjectIdentifier getObjectIdentifier() {
      return objectIdentifier;
   }

   public void setObjectIdentifier(ObjectIdentifier objectIdentifier) {
      this.objectIdentifier = objectIdentifier;
   }

   public java.sql.Timestamp getUpdateStamp() {
      return updateStamp;
   }

   public void setUpdateStamp(java.sql.Timestamp updateStamp) {
      this.updateStamp = updateStamp;
   }

   public boolean isPersisted() {
      return objectIdentifier != null;
   }
}
