// Stand-in for the platform's ObjectReference: refers to one object, resolved through the store
// by its identifier once it is saved.
package wt.fc;

/**
 * Resolves lazily both ways: the identifier from the object once saved, and the object from the
 * store by identifier; without an identifier, equality is object identity.
 */
public class ObjectReference implements WTReference, java.io.Serializable {
   private transient Persistable object;
   private ObjectIdentifier key;

   protected ObjectReference(Persistable object) {
      this.object = object;
      this.key = object == null ? null : object.getPersistInfo().getObjectIdentifier();
   }

   public static ObjectReference newObjectReference(Object object) {
      if (object instanceof ObjectIdentifier) {
         return new ObjectReference(StandardPersistenceManager.getStore().get((ObjectIdentifier) object));
      }
      return new ObjectReference((Persistable) object);
   }

   public Class getReferencedClass() {
      return getObject() == null ? null : getObject().getClass();
   }

   public Object getKey() {
      if (key == null && object != null) {
         key = object.getPersistInfo().getObjectIdentifier();
      }
      return key;
   }

   public Persistable getObject() {
      if (object == null && key != null) {
         object = StandardPersistenceManager.getStore().get(key);
      }
      return object;
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof ObjectReference)) {
         return false;
      }
      ObjectReference ref = (ObjectReference) other;
      return getKey() != null ? getKey().equals(ref.getKey()) : getObject() == ref.getObject();
   }

   @Override
   public int hashCode() {
      return getKey() != null ? getKey().hashCode() : System.identityHashCode(getObject());
   }

   @Override
   public String toString() {
      return String.valueOf(getObject());
   }
}
