// Stand-in for the platform's WTObject: base of the stand-in's stored objects; keeps the persist
// info, a display identity and the soft type given to the object, if any.
package wt.fc;

public abstract class WTObject implements Persistable {
   private final PersistInfo persistInfo = new PersistInfo();
   private String softType;

   public PersistInfo getPersistInfo() {
      return persistInfo;
   }

   public String getConceptualClassname() {
      return getClass().getName();
   }

   /** The name of the object's soft type ("wt.part.WTPart|com.example.Bolt"), null when it has none. */
   public String getSoftType() {
      return softType;
   }

   public void setSoftType(String softType) {
      this.softType = softType;
   }

   public String getDisplayIdentity() {
      return getIdentity();
   }

   public String getIdentity() {
      ObjectIdentifier oid = persistInfo.getObjectIdentifier();
      return getClass().getSimpleName() + (oid == null ? "" : " " + oid.getId());
   }

   @Override
   public String toString() {
      return getIdentity();
   }
}
