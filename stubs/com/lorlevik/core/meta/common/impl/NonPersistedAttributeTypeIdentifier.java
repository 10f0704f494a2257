// Stand-in for the platform's NonPersistedAttributeTypeIdentifier: a non-persisted attribute
// ("NPA|name") of a type, holding a value only the type instance carries.
package com.lorlevik.core.meta.common.impl;

import java.util.Collections;

import com.lorlevik.core.meta.common.TypeIdentifier;

public class NonPersistedAttributeTypeIdentifier extends WCAttributeTypeIdentifier {
   /** The attribute's name (a "NPA|" prefix is allowed) on the context type. */
   public NonPersistedAttributeTypeIdentifier(Object name, TypeIdentifier context) {
      super(context, Collections.singletonList(new Step("NPA", strip(String.valueOf(name)), (char) 0, null)));
   }

   private static String strip(String name) {
      return name.startsWith("NPA|") ? name.substring(4) : name;
   }
}
