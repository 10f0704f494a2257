// Stand-in for the platform's type helper that the loader calls by name: type identifiers from
// names, and setting an object's type (the stand-in has no soft types, so only the object's own
// type or a supertype of it can be set).
package com.lorlevik.core.foundation.type.server.impl;

import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;

public class TypeHelper {
   /** The type named "WCTYPE|<class>" or "<class>". */
   public static TypeIdentifier getTypeIdentifier(String name) {
      return new WCTypeIdentifier(name);
   }

   public static wt.fc.Persistable setType(wt.fc.Persistable object, TypeIdentifier type) throws wt.util.WTException {
      if (!new WCTypeIdentifier(object.getConceptualClassname()).isDescendedFrom(type)) {
         throw new wt.util.WTException("cannot give " + object + " the type " + type);
      }
      return object;
   }
}
