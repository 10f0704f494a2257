// Stand-in for the platform's IdentifierFactory: reads identifier strings into type and attribute
// type identifiers.
package com.lorlevik.core.meta.common;

public interface IdentifierFactory {
   Identifier get(String text) throws IllegalFormatException;

   Identifier get(String text, Identifier nameSpace) throws IllegalFormatException;

   Identifier get(String text, String nameSpace) throws IllegalFormatException;

   Object newUninitializedInstanceIdentifier(TypeInstanceIdentifier scope);
}
