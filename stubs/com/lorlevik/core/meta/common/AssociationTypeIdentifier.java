// Stand-in for the platform's AssociationTypeIdentifier: an attribute type whose value is another
// object (a reference role, or the links whose role points back); it reads as its tail type too.
package com.lorlevik.core.meta.common;

public interface AssociationTypeIdentifier extends AttributeTypeIdentifier, TypeIdentifier {
   TypeIdentifier getTail();

   AssociationTypeIdentifier getInverse();

   AttributeTypeIdentifier merge(AttributeTypeIdentifier other);

   AssociationIdentifier newAssociationIdentifier(TypeInstanceIdentifier context, TypeInstanceIdentifier tail);

   AttributeTypeIdentifier concatenate(AttributeTypeIdentifier other);

   String getRole();

   String toExternalForm();
}
