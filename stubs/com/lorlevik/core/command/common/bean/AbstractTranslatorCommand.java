// Stand-in for the platform's AbstractTranslatorCommand: translates between one stored object and
// a type instance of it; attribute handlers read the object and put values on the instance (get),
// or read the instance and write the object (set). The filter names the attribute types handled.
package com.lorlevik.core.command.common.bean;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class AbstractTranslatorCommand {
   private final wt.fc.Persistable persistable;
   private final TypeInstance typeInstance;
   private final AttributeContainerSpec filter;

   public AbstractTranslatorCommand(wt.fc.Persistable persistable, TypeInstance typeInstance, AttributeContainerSpec filter) {
      this.persistable = persistable;
      this.typeInstance = typeInstance != null ? typeInstance
            : new TypeInstance(TypeIdentifierUtility.getTypeInstanceIdentifier(persistable));
      this.filter = filter != null ? filter : new AttributeContainerSpec();
   }

   public wt.fc.Persistable getPersistable() {
      return persistable;
   }

   public TypeInstance getTypeInstance() {
      return typeInstance;
   }

   public AttributeContainerSpec getFilter() {
      return filter;
   }

   /** The filter's attribute type with that attribute name, or null. */
   public AttributeTypeIdentifier findAttributeType(String name) {
      for (AttributeTypeIdentifier type : filter.getContentFilter()) {
         if (type.getAttributeName().equals(name)) {
            return type;
         }
      }
      return null;
   }
}
