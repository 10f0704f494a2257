// Stand-in for the platform's VersionReference: refers to a version (control branch); the object
// is the latest iteration of that version in the store.
package wt.vc;

import wt.fc.ObjectReference;
import wt.fc.Persistable;

public class VersionReference extends ObjectReference {
   private final VersionForeignKey key;

   private VersionReference(VersionForeignKey key) {
      super(null);
      this.key = key;
   }

   /** From a VersionForeignKey, or from a versionable iteration (its version is referred to). */
   public static VersionReference newVersionReference(Object object) {
      if (object instanceof VersionForeignKey) {
         return new VersionReference((VersionForeignKey) object);
      }
      Versionable versionable = (Versionable) object;
      return new VersionReference(VersionForeignKey.newVersionForeignKey(versionable.getClass(),
            VersionControlHelper.getBranchIdentifier(versionable)));
   }

   @Override
   public Object getKey() {
      return key;
   }

   @Override
   public Persistable getObject() {
      return VersionControlHelper.service.latestIterationOfBranch(key.getBranchId());
   }

   @Override
   public Class getReferencedClass() {
      return key.getType();
   }
}
