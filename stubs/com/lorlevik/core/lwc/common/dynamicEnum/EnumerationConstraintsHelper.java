// Stand-in for the platform's EnumerationConstraintsHelper: whether a constraint rule is the
// classification rule (a rule object naming "Classification").
package com.lorlevik.core.lwc.common.dynamicEnum;

public class EnumerationConstraintsHelper {
   public static boolean isClassificationRule(Object rule) {
      return rule != null && String.valueOf(rule).contains("Classification");
   }
}
