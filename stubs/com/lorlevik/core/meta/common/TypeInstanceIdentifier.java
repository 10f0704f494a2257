// Stand-in for the platform's TypeInstanceIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public interface TypeInstanceIdentifier {
   TypeIdentifier getDefinitionIdentifier();
   boolean isEquivalentTypeInstanceIdentifier(TypeInstanceIdentifier a0);
   boolean isInstanceOf(TypeIdentifier a0);
   InstanceIdentifier getInstanceIdentifier();
   boolean isInitialized();
   Object getPersistenceIdentifier();
   boolean isInstanceOf(Object a0);
   Object concatenate(AssociationIdentifier a0);
   AssociationIdentifier replaceTail(TypeInstanceIdentifier a0);
   TypeInstanceIdentifier getTail();
}
