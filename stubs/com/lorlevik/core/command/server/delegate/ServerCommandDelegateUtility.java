// Stand-in for the platform's ServerCommandDelegateUtility: brings back the stored objects type
// instance identifiers name (a path names its tail), read from the store (nothing for an object
// the store no longer holds; the object itself for one never saved), and hands type instances'
// objects, with their soft type, to the store.
package com.lorlevik.core.command.server.delegate;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

import wt.fc.Persistable;
import wt.fc.WTReference;

public class ServerCommandDelegateUtility {
   /** The stored object named; CommandException when the identifier names nothing stored or held. */
   public static Persistable refresh(TypeInstanceIdentifier tii) throws CommandException {
      if (tii == null) {
         return null;
      }
      Persistable object = read(tii);
      if (object == null) {
         throw new CommandException("no object for " + tii);
      }
      return wt.fc.StandardPersistenceManager.reread(object);
   }

   /** The object the store holds for the identifier; the object held when it was never saved. */
   private static Persistable read(TypeInstanceIdentifier tii) {
      Persistable object = TypeIdentifierUtility.getObject(tii);
      if (object == null || !object.getPersistInfo().isPersisted()) {
         return object;
      }
      return wt.fc.StandardPersistenceManager.getStore().get(object.getPersistInfo().getObjectIdentifier());
   }

   /** The objects named, null where an identifier is null or names nothing. */
   public static Persistable[] refresh(TypeInstanceIdentifier[] tiis) {
      Persistable[] result = new Persistable[tiis.length];
      for (int i = 0; i < tiis.length; i++) {
         result[i] = read(tiis[i]);
         if (result[i] != null) {
            wt.fc.StandardPersistenceManager.reread(result[i]);
         }
      }
      return result;
   }

   /** The object at the tail of the path. */
   public static Persistable refresh(AssociationIdentifier path) {
      return read(path);
   }

   public static Persistable refresh(TypeInstance instance) {
      return read(instance.getIdentifier());
   }

   public static WTReference getVersionReference(TypeInstanceIdentifier tii) {
      Persistable object = TypeIdentifierUtility.getObject(tii);
      return object == null ? null : wt.vc.VersionReference.newVersionReference(object);
   }

   public static WTReference getObjectReference(TypeInstanceIdentifier tii) {
      return TypeIdentifierUtility.getObjectReference(tii);
   }

   /** The view a view identifier names. */
   public static wt.vc.views.View getObjectIdentifier(TypeInstanceIdentifier tii) {
      return (wt.vc.views.View) TypeIdentifierUtility.getObject(tii);
   }

   /**
    * Writes the type instance's set values onto the object, gives it the instance's soft type if the
    * instance has one, stores it (saving it when new, updating it otherwise) and returns the stored
    * object.
    */
   public static Persistable translate(TypeInstance instance, Persistable object) throws CommandException {
      TypeInstanceUtility.apply(instance, object);
      try {
         TypeIdentifier type = instance.getIdentifier().getDefinitionIdentifier();
         if (type instanceof WCTypeIdentifier && ((WCTypeIdentifier) type).isSoftType()) {
            com.lorlevik.core.foundation.type.server.impl.TypeHelper.setType(object, type);
         }
         if (wt.fc.StandardPersistenceManager.isPersistent(object)) {
            return wt.fc.PersistenceHelper.manager.modify(object);
         }
         return wt.fc.PersistenceHelper.manager.save(object);
      } catch (wt.util.WTException e) {
         throw new CommandException(e);
      }
   }

   /** Fills the type instance with the part's values of the spec's attribute types. */
   public static void translate(wt.part.WTPart part, TypeInstance instance, AttributeContainerSpec spec) {
      AttributeTypeIdentifier[] types = spec == null ? null : spec.getContentFilter();
      TypeInstanceUtility.populate(instance, part, types);
   }
}
