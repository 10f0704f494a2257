// Stand-in for the platform's TypeHelper: keeps only the members this project calls.
package com.lorlevik.core.htmlcomp.util;

import java.util.*;

public class TypeHelper {
   public static Collection getSoftAttributes(com.lorlevik.core.meta.common.TypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: TypeHelper.getSoftAttributes");
   }
}
