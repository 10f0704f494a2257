// Stand-in for the platform's AttributeContainerFunctionUtility: the attribute identifiers a
// function's arguments (attribute types, or attribute identifiers as they are) name in a container.
package com.lorlevik.core.meta.container.common;

import java.util.ArrayList;
import java.util.List;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class AttributeContainerFunctionUtility {
   public static AttributeIdentifier[] resolveArgumentsRecursive(Object[] arguments, AttributeContainer container, AssociationIdentifier at) {
      List<AttributeIdentifier> found = new ArrayList<AttributeIdentifier>();
      if (arguments != null) {
         for (Object argument : arguments) {
            if (argument instanceof AttributeIdentifier) {
               found.add((AttributeIdentifier) argument);
            } else if (argument instanceof AttributeTypeIdentifier && container instanceof TypeInstance) {
               for (AttributeIdentifier key : ((TypeInstance) container).getAttributeIdentifiers((AttributeTypeIdentifier) argument)) {
                  found.add(key);
               }
            }
         }
      }
      return found.toArray(new AttributeIdentifier[0]);
   }
}
