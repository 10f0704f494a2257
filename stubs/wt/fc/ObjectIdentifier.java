// Stand-in for the platform's ObjectIdentifier: class name and id of a stored object; serializable.
package wt.fc;

/**
 * Equality and hash use only the numeric id, so identifiers of different classes with the same id
 * compare equal.
 */
public class ObjectIdentifier implements java.io.Serializable {
   private final String classname;
   private final long id;

   private ObjectIdentifier(String classname, long id) {
      this.classname = classname;
      this.id = id;
   }

   public static ObjectIdentifier newObjectIdentifier(Class type, long id) {
      return new ObjectIdentifier(type.getName(), id);
   }

   public static ObjectIdentifier newObjectIdentifier(String value) {
      int colon = value.lastIndexOf(':');
      return new ObjectIdentifier(value.substring(0, colon), Long.parseLong(value.substring(colon + 1)));
   }

   public long getId() {
      return id;
   }

   public String getClassname() {
      return classname;
   }

   public String getStringValue() {
      return classname + ":" + id;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof ObjectIdentifier && ((ObjectIdentifier) other).id == id;
   }

   @Override
   public int hashCode() {
      return Long.hashCode(id);
   }

   @Override
   public String toString() {
      return getStringValue();
   }
}
