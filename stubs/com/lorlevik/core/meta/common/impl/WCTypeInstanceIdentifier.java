// Stand-in for the platform's WCTypeInstanceIdentifier: names one object by its type and instance
// identifier (stored object, unsaved new instance, or named instance).
package com.lorlevik.core.meta.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class WCTypeInstanceIdentifier implements TypeInstanceIdentifier {
   private final TypeIdentifier type;
   private final InstanceIdentifier instance;

   public WCTypeInstanceIdentifier(TypeIdentifier type, InstanceIdentifier instance) {
      this.type = type;
      this.instance = instance;
   }

   /** Same object, named by a plain persistable instance identifier (not the iteration kind). */
   public WCTypeInstanceIdentifier getWithWCPersistableInstanceIdentifier() {
      if (instance instanceof WCIteratedInstanceIdentifier) {
         WCPersistableInstanceIdentifier iterated = (WCPersistableInstanceIdentifier) instance;
         wt.fc.Persistable object = iterated.getObject();
         return new WCTypeInstanceIdentifier(type, object != null ? new WCPersistableInstanceIdentifier(object)
               : new WCPersistableInstanceIdentifier(iterated.getObjectIdentifier()));
      }
      return this;
   }

   public TypeIdentifier getDefinitionIdentifier() {
      return type;
   }

   public InstanceIdentifier getInstanceIdentifier() {
      return instance;
   }

   public boolean isEquivalentTypeInstanceIdentifier(TypeInstanceIdentifier other) {
      if (other instanceof AssociationIdentifier) {
         other = ((AssociationIdentifier) other).getTail();
      }
      return other != null && instance.equals(other.getInstanceIdentifier());
   }

   public boolean isInstanceOf(Object other) {
      return type.isDescendedFrom(other);
   }

   public boolean isInitialized() {
      return getPersistenceIdentifier() != null;
   }

   public Object getPersistenceIdentifier() {
      return instance instanceof WCPersistableInstanceIdentifier ? ((WCPersistableInstanceIdentifier) instance).getObjectIdentifier() : null;
   }

   public Object concatenate(AssociationIdentifier path) {
      if (!isEquivalentTypeInstanceIdentifier(path.getRootContext())) {
         throw new IllegalArgumentException(path + " does not start at " + this);
      }
      return path;
   }

   public AssociationIdentifier replaceTail(TypeInstanceIdentifier tail) {
      throw new IllegalStateException(this + " is not a path");
   }

   public TypeInstanceIdentifier getTail() {
      return this;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof WCTypeInstanceIdentifier && instance.equals(((WCTypeInstanceIdentifier) other).instance);
   }

   @Override
   public int hashCode() {
      return instance.hashCode();
   }

   @Override
   public String toString() {
      return type.toExternalForm() + "~" + instance;
   }
}
