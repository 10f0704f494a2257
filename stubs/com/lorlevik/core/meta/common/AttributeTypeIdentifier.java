// Stand-in for the platform's AttributeTypeIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface AttributeTypeIdentifier extends Identifier {
   AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier a0);
   AttributeIdentifier newAttributeIdentifier(AssociationIdentifier a0);
   AssociationTypeIdentifier getWithNewContext(TypeIdentifier a0);
   TypeIdentifier getContext();
   Object toExternalForm();
   String getAttributeName();
   boolean isEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier a0);
   AttributeTypeIdentifier merge(AttributeTypeIdentifier a0);
   AssociationIdentifier newAssociationIdentifier(TypeInstanceIdentifier a0, TypeInstanceIdentifier a1);
   AssociationTypeIdentifier getWithNewContext(Object a0);
}
