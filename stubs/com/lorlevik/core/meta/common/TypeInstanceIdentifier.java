// Stand-in for the platform's TypeInstanceIdentifier: names one object (type + instance
// identifier); an AssociationIdentifier is one that names a path of them.
package com.lorlevik.core.meta.common;

public interface TypeInstanceIdentifier extends Identifier {
   TypeIdentifier getDefinitionIdentifier();

   boolean isEquivalentTypeInstanceIdentifier(TypeInstanceIdentifier other);

   boolean isInstanceOf(Object type);

   InstanceIdentifier getInstanceIdentifier();

   boolean isInitialized();

   /** The stored object's ObjectIdentifier, or null while it is not stored. */
   Object getPersistenceIdentifier();

   Object concatenate(AssociationIdentifier path);

   AssociationIdentifier replaceTail(TypeInstanceIdentifier tail);

   TypeInstanceIdentifier getTail();
}
