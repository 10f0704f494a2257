// Stand-in for the platform's AttributeIdentifier: one attribute (its type identifier) of the
// object named by a context identifier (a plain one or an association path).
package com.lorlevik.core.meta.common;

public interface AttributeIdentifier extends Identifier {
   Object getDefinitionIdentifier();

   TypeInstanceIdentifier getRootContext();

   Object getInstanceIdentifier();

   TypeInstanceIdentifier getContext();

   AttributeIdentifier getWithNewContext(TypeInstanceIdentifier context);
}
