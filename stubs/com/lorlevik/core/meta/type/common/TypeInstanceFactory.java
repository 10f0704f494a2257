// Stand-in for the platform's TypeInstanceFactory: makes empty type instances for an identifier.
package com.lorlevik.core.meta.type.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class TypeInstanceFactory {
   public static TypeInstance newTypeInstance(TypeInstanceIdentifier identifier) {
      return new TypeInstance(identifier);
   }

   /** The part of instance found under the path (centered on its tail); the whole for null. */
   public static TypeInstance newViewTypeInstance(TypeInstance instance, Object path) {
      if (path == null) {
         return instance;
      }
      return instance.extractCopy((AssociationIdentifier) path, true, true);
   }
}
