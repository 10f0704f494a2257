// Stand-in for the platform's CopyFactory: copies a stored link onto another object and stores
// the copy.
package wt.enterprise;

import wt.fc.BinaryLink;
import wt.fc.Link;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.util.WTException;

public class CopyFactory {
   /** Copies the link: its end that is original becomes copy, its other end becomes target. */
   public static void copyRelationship(WTObject original, WTObject copy, WTObject target, BinaryLink link, String role) throws WTException {
      boolean aIsOriginal = PersistenceHelper.isEquivalent(link.getRoleAObject(), original);
      Link newLink = newLink(link);
      newLink.setRoleAObject(aIsOriginal ? copy : target);
      newLink.setRoleBObject(aIsOriginal ? target : copy);
      PersistenceHelper.manager.save(newLink);
   }

   /** Copies the link with its end that is source replaced by target. */
   public static void copyRelationship(WTObject source, WTObject target, BinaryLink link, String role) throws WTException {
      boolean aIsSource = PersistenceHelper.isEquivalent(link.getRoleAObject(), source);
      Link newLink = newLink(link);
      newLink.setRoleAObject(aIsSource ? target : link.getRoleAObject());
      newLink.setRoleBObject(aIsSource ? link.getRoleBObject() : target);
      PersistenceHelper.manager.save(newLink);
   }

   private static Link newLink(BinaryLink link) throws WTException {
      try {
         return (Link) link.getClass().newInstance();
      } catch (Exception e) {
         throw new WTException(e);
      }
   }
}
