// Stand-in for the platform's AttributeContainerFunctionUtility: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public class AttributeContainerFunctionUtility {
   public static com.lorlevik.core.meta.common.AttributeIdentifier[] resolveArgumentsRecursive(Object[] a0, AttributeContainer a1, com.lorlevik.core.meta.common.AssociationIdentifier a2) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerFunctionUtility.resolveArgumentsRecursive");
   }
}
