// Stand-in for the platform's VersionForeignKey: names a version by its class and control branch id.
package wt.vc;

public class VersionForeignKey {
   private final Class type;
   private final long branchId;

   private VersionForeignKey(Class type, long branchId) {
      this.type = type;
      this.branchId = branchId;
   }

   public static VersionForeignKey newVersionForeignKey(Class type, long branchId) {
      return new VersionForeignKey(type, branchId);
   }

   public Class getType() {
      return type;
   }

   public long getBranchId() {
      return branchId;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof VersionForeignKey && ((VersionForeignKey) other).branchId == branchId;
   }

   @Override
   public int hashCode() {
      return Long.hashCode(branchId);
   }

   @Override
   public String toString() {
      return "VR:" + type.getName() + ":" + branchId;
   }
}
