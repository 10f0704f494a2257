// Stand-in for the platform's WTObject: base of the stand-in's stored objects; keeps the persist
// info and a display identity.
package wt.fc;

public abstract class WTObject implements Persistable {
   private final PersistInfo persistInfo = new PersistInfo();

   public PersistInfo getPersistInfo() {
      return persistInfo;
   }

   public String getConceptualClassname() {
      return getClass().getName();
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
