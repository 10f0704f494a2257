// Stand-in for the platform's EnumerationConstraintsHelper: keeps only the members this project calls.
package com.lorlevik.core.lwc.common.dynamicEnum;

import java.util.*;

public class EnumerationConstraintsHelper {
   public static boolean isClassificationRule(Object a0) {
      throw new UnsupportedOperationException("stand-in: EnumerationConstraintsHelper.isClassificationRule");
   }
}
