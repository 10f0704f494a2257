// Stand-in for the platform's AccessPermission: named permissions.
package wt.access;

/**
 * Only three permissions exist in this stub, while the platform's class defines more.
 */
public class AccessPermission implements java.io.Serializable {
   public static final AccessPermission READ = new AccessPermission("read");
   public static final AccessPermission MODIFY = new AccessPermission("modify");
   public static final AccessPermission DELETE = new AccessPermission("delete");

   private final String name;

   private AccessPermission(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return name;
   }
}
