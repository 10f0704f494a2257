// Stand-in for the platform's type helper that the loader calls by name: type identifiers from
// names, and setting an object's type: its own type or a supertype of it, or a soft type over its
// class or a superclass, which the object then keeps.
package com.lorlevik.core.foundation.type.server.impl;

import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;

public class TypeHelper {
   /** The type named "WCTYPE|<class>" or "<class>". */
   public static TypeIdentifier getTypeIdentifier(String name) {
      return new WCTypeIdentifier(name);
   }

   public static wt.fc.Persistable setType(wt.fc.Persistable object, TypeIdentifier type) throws wt.util.WTException {
      WCTypeIdentifier wanted = (WCTypeIdentifier) type;
      if (!new WCTypeIdentifier(object.getConceptualClassname()).isDescendedFrom(new WCTypeIdentifier(wanted.getClassnameFromTypename()))) {
         throw new wt.util.WTException("cannot give " + object + " the type " + type);
      }
      if (wanted.isSoftType()) {
         ((wt.fc.WTObject) object).setSoftType(wanted.getTypename());
      }
      return object;
   }
}
