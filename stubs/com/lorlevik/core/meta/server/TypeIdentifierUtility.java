// Stand-in for the platform's TypeIdentifierUtility: turns objects and references into type
// instance identifiers (the object's soft type, else its class, + stored identifier) and back into
// references.
package com.lorlevik.core.meta.server;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCIteratedInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCPersistableInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeInstanceIdentifier;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTReference;

public class TypeIdentifierUtility {
   /**
    * The identifier of an object (a Persistable, a reference to one, or an ObjectIdentifier); null
    * for null. An unsaved object is named by itself until it is saved.
    */
   public static TypeInstanceIdentifier getTypeInstanceIdentifier(Object object) {
      if (object == null) {
         return null;
      }
      if (object instanceof TypeInstanceIdentifier) {
         return (TypeInstanceIdentifier) object;
      }
      if (object instanceof WTReference) {
         return getTypeInstanceIdentifier(((WTReference) object).getObject());
      }
      if (object instanceof ObjectIdentifier) {
         Persistable stored = wt.fc.StandardPersistenceManager.getStore().get((ObjectIdentifier) object);
         if (stored == null) {
            throw new IllegalArgumentException("no stored object " + object);
         }
         return getTypeInstanceIdentifier(stored);
      }
      Persistable persistable = (Persistable) object;
      WCPersistableInstanceIdentifier instance = persistable instanceof wt.vc.Iterated
            ? new WCIteratedInstanceIdentifier(persistable) : new WCPersistableInstanceIdentifier(persistable);
      String softType = persistable instanceof wt.fc.WTObject ? ((wt.fc.WTObject) persistable).getSoftType() : null;
      return new WCTypeInstanceIdentifier(new WCTypeIdentifier(softType != null ? softType : persistable.getConceptualClassname()), instance);
   }

   public static TypeInstanceIdentifier[] getTypeInstanceIdentifiers(Object[] objects) {
      TypeInstanceIdentifier[] result = new TypeInstanceIdentifier[objects.length];
      for (int i = 0; i < objects.length; i++) {
         result[i] = getTypeInstanceIdentifier(objects[i]);
      }
      return result;
   }

   /** The object named (the tail of a path); null when it is neither stored nor held. */
   public static Persistable getObject(TypeInstanceIdentifier tii) {
      if (tii == null) {
         return null;
      }
      if (tii instanceof AssociationIdentifier) {
         tii = ((AssociationIdentifier) tii).getTail();
      }
      Object instance = tii.getInstanceIdentifier();
      return instance instanceof WCPersistableInstanceIdentifier ? ((WCPersistableInstanceIdentifier) instance).getObject() : null;
   }

   public static ObjectReference getObjectReference(TypeInstanceIdentifier tii) {
      Persistable object = getObject(tii);
      if (object instanceof wt.inf.container.WTContainer) {
         // a container is referenced by a container reference
         return wt.inf.container.WTContainerRef.newWTContainerRef((wt.inf.container.WTContainer) object);
      }
      return object == null ? null : ObjectReference.newObjectReference(object);
   }

   public static ObjectReference[] getObjectReferences(TypeInstanceIdentifier[] tiis) {
      ObjectReference[] result = new ObjectReference[tiis.length];
      for (int i = 0; i < tiis.length; i++) {
         result[i] = getObjectReference(tiis[i]);
      }
      return result;
   }
}
