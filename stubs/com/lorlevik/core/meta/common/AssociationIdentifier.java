// Stand-in for the platform's AssociationIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface AssociationIdentifier extends AttributeIdentifier, TypeInstanceIdentifier {
   TypeInstanceIdentifier getTail();
   AssociationIdentifier replaceTail(TypeInstanceIdentifier a0);
   Object replace(TypeInstanceIdentifier a0, TypeInstanceIdentifier a1);
   TypeInstanceIdentifier getRootContext();
   TypeInstanceIdentifier getContext();
   AssociationIdentifier getInverse();
   TypeIdentifier getDefinitionIdentifier();
   Object merge(AssociationIdentifier a0) throws IllegalFormatException;
   boolean isEquivalentTypeInstanceIdentifier(TypeInstanceIdentifier a0);
   Object concatenate(AssociationIdentifier a0);
   TypeInstanceIdentifier trim(AssociationIdentifier a0);
   InstanceIdentifier getInstanceIdentifier();
   AttributeIdentifier getWithNewContext(Object a0);
   String trim();
   AttributeIdentifier concatenate(AttributeIdentifier a0);
   Object merge(AttributeIdentifier a0);
   boolean isInitialized();
   Object merge(Object a0);
}
