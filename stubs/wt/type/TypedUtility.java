// Stand-in for the platform's TypedUtility: the supertype of a type (its class's superclass, or
// the class of a soft type); null at the top.
package wt.type;

import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;

public class TypedUtility {
   public static TypeIdentifier getSupertype(TypeIdentifier type) {
      if (!(type instanceof WCTypeIdentifier)) {
         return null;
      }
      WCTypeIdentifier wc = (WCTypeIdentifier) type;
      if (wc.isSoftType()) {
         String name = wc.getTypename();
         return new WCTypeIdentifier(name.substring(0, name.lastIndexOf('|')));
      }
      Class<?> typeClass = wc.getTypeClass();
      Class<?> parent = typeClass == null ? null : typeClass.getSuperclass();
      return parent == null || parent == Object.class ? null : new WCTypeIdentifier(parent.getName());
   }
}
