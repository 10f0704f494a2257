// Stand-in for the platform's AccessControlHelper: the current user has every permission on
// every object, except permissions a test has revoked on a stored object; with access enforcement off
// (SessionServerHelper) everything is granted.
package wt.access;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wt.fc.ObjectReference;
import wt.session.SessionServerHelper;

public class AccessControlHelper {
   public static final AccessControlHelper manager = new AccessControlHelper();

   private final Map<ObjectReference, Set<AccessPermission>> revoked = new HashMap<ObjectReference, Set<AccessPermission>>();

   public synchronized boolean checkAccess(Object object, AccessPermission permission) {
      // Unlike the platform, which consults access policies, this stub denies only permissions
      // revoked here.
      if (!SessionServerHelper.manager.isAccessEnforced() || !(object instanceof wt.fc.Persistable)) {
         return true;
      }
      Set<AccessPermission> denied = revoked.get(ObjectReference.newObjectReference(object));
      return denied == null || !denied.contains(permission);
   }

   /** Takes the permission on the object away from the current user (for tests). */
   public synchronized void revoke(Object object, AccessPermission permission) {
      ObjectReference ref = ObjectReference.newObjectReference(object);
      Set<AccessPermission> denied = revoked.get(ref);
      if (denied == null) {
         denied = new HashSet<AccessPermission>();
         revoked.put(ref, denied);
      }
      denied.add(permission);
   }

   /** Gives back every revoked permission. */
   public synchronized void grantAll() {
      revoked.clear();
   }
}
