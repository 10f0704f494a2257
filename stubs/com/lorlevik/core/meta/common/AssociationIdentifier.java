// Stand-in for the platform's AssociationIdentifier: a path of identifiers (root ... tail) joined
// by association types; getContext is the path without its tail.
package com.lorlevik.core.meta.common;

public interface AssociationIdentifier extends AttributeIdentifier, TypeInstanceIdentifier {
   TypeInstanceIdentifier getTail();

   AssociationIdentifier replaceTail(TypeInstanceIdentifier tail);

   Object replace(TypeInstanceIdentifier oldElement, TypeInstanceIdentifier newElement);

   TypeInstanceIdentifier getRootContext();

   TypeInstanceIdentifier getContext();

   AssociationIdentifier getInverse();

   TypeIdentifier getDefinitionIdentifier();

   Object merge(AssociationIdentifier other) throws IllegalFormatException;

   boolean isEquivalentTypeInstanceIdentifier(TypeInstanceIdentifier other);

   Object concatenate(AssociationIdentifier other);

   TypeInstanceIdentifier trim(AssociationIdentifier prefix);

   InstanceIdentifier getInstanceIdentifier();

   AttributeIdentifier getWithNewContext(Object context);

   String trim();

   AttributeIdentifier concatenate(AttributeIdentifier attribute);

   Object merge(AttributeIdentifier other);

   boolean isInitialized();

   Object merge(Object other);
}
