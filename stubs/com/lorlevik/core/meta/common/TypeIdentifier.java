// Stand-in for the platform's TypeIdentifier: names a type (a class name, or an association path
// whose tail is the type).
package com.lorlevik.core.meta.common;

public interface TypeIdentifier extends Identifier {
   String toExternalForm();

   TypeInstanceIdentifier newTypeInstanceIdentifier();

   TypeInstanceIdentifier newTypeInstanceIdentifier(Object instanceIdentifier);

   boolean isDescendedFrom(Object other);

   boolean isEquivalentTypeIdentifier(Object other);
}
