// Stand-in for the platform's PersistenceHelper: the persistence manager and identity helpers.
package wt.fc;

import wt.fc.collections.WTCollection;

/**
 * Equivalence unwraps references, then holds for the same instance or matching identifiers;
 * distinct unsaved objects are never equivalent, and equals delegates to it.
 */
public class PersistenceHelper {
   public static final PersistenceManager manager = StandardPersistenceManager.getStore();

   public static boolean isPersistent(Object object) {
      return StandardPersistenceManager.isPersistent(object);
   }

   public static void makeNonPersistent(Persistable object) {
      object.getPersistInfo().setObjectIdentifier(null);
   }

   public static ObjectIdentifier getObjectIdentifier(Persistable object) {
      return object.getPersistInfo().getObjectIdentifier();
   }

   /** Two objects are equivalent when they are the same stored object. */
   public static boolean isEquivalent(Object a, Object b) {
      a = a instanceof WTReference ? ((WTReference) a).getObject() : a;
      b = b instanceof WTReference ? ((WTReference) b).getObject() : b;
      if (a == b) {
         return true;
      }
      if (!(a instanceof Persistable) || !(b instanceof Persistable)) {
         return false;
      }
      ObjectIdentifier oa = ((Persistable) a).getPersistInfo().getObjectIdentifier();
      return oa != null && oa.equals(((Persistable) b).getPersistInfo().getObjectIdentifier());
   }

   public static boolean equals(Object a, Object b) {
      return isEquivalent(a, b);
   }

   public static wt.query.NavigateSpec buildNavigateSpec(WTCollection sources, String role, Class linkClass, boolean onlyOtherSide) {
      return new wt.query.NavigateSpec(sources, role, linkClass, onlyOtherSide);
   }
}
