// Stand-in for the platform's GenericType: the kind of a part master (standard or dynamic), whose
// string form is its stored value.
package wt.generic;

public class GenericType implements java.io.Serializable {
   public static final GenericType STANDARD = new GenericType("standard");
   public static final GenericType DYNAMIC = new GenericType("dynamic");

   private final String value;

   private GenericType(String value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return value;
   }
}
