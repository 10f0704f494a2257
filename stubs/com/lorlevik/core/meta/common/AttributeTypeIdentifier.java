// Stand-in for the platform's AttributeTypeIdentifier: an attribute (or association) reached from
// a context type through a chain of steps.
package com.lorlevik.core.meta.common;

public interface AttributeTypeIdentifier extends Identifier {
   AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier context);

   AttributeIdentifier newAttributeIdentifier(AssociationIdentifier context);

   AttributeTypeIdentifier getWithNewContext(TypeIdentifier context);

   TypeIdentifier getContext();

   String toExternalForm();

   String getAttributeName();

   boolean isEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier other);

   AttributeTypeIdentifier merge(AttributeTypeIdentifier other);

   AssociationIdentifier newAssociationIdentifier(TypeInstanceIdentifier context, TypeInstanceIdentifier tail);

   AttributeTypeIdentifier getWithNewContext(Object context);
}
