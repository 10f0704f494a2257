// Stand-in for the platform's TypeInstanceHelper: finds or makes attribute identifiers of a type
// instance.
package com.lorlevik.core.meta.type.common;

import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.NewInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeIdentifier;

public class TypeInstanceHelper {
   /** The instance's attribute of that type, or a new identifier for it on the center. */
   public static AttributeIdentifier acquireSingleAttributeIdentifier(TypeInstance instance, AttributeTypeIdentifier type) {
      AttributeIdentifier[] found = instance.getAttributeIdentifiers(type);
      return found.length > 0 ? found[0] : type.newAttributeIdentifier(instance.getIdentifier());
   }

   /** A new value slot of that type on the center, distinct from every one held. */
   public static AttributeIdentifier acquireNewAttributeIdentifier(TypeInstance instance, AttributeTypeIdentifier type) {
      if (instance.getAttributeIdentifiers(type).length == 0) {
         return type.newAttributeIdentifier(instance.getIdentifier());
      }
      return new WCAttributeIdentifier(type, instance.getIdentifier(), new NewInstanceIdentifier());
   }
}
