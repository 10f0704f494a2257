// Stand-in for the platform's AssociationTypeIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface AssociationTypeIdentifier extends AttributeTypeIdentifier {
   TypeIdentifier getTail();
   AssociationTypeIdentifier getInverse();
   AttributeTypeIdentifier merge(AttributeTypeIdentifier a0);
   AssociationIdentifier newAssociationIdentifier(TypeInstanceIdentifier a0, TypeInstanceIdentifier a1);
   AttributeTypeIdentifier concatenate(AttributeTypeIdentifier a0);
   Object concatenate(AssociationTypeIdentifier a0);
   AssociationTypeIdentifier merge(AssociationTypeIdentifier a0);
   boolean isEquivalentAttributeTypeIdentifier(AssociationTypeIdentifier a0);
   String getRole();
}
