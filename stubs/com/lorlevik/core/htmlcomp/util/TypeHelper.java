// Stand-in for the platform's htmlcomp TypeHelper: the soft attributes defined on a type. The
// stand-in defines no soft attributes, so every type has none.
package com.lorlevik.core.htmlcomp.util;

import java.util.Collection;
import java.util.Collections;

public class TypeHelper {
   public static Collection getSoftAttributes(com.lorlevik.core.meta.common.TypeIdentifier type) {
      return Collections.emptyList();
   }
}
