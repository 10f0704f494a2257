// Stand-in for the platform's TypeInstanceHelper: keeps only the members this project calls.
package com.lorlevik.core.meta.type.common;

import java.util.*;

public class TypeInstanceHelper {
   public static com.lorlevik.core.meta.common.AttributeIdentifier acquireSingleAttributeIdentifier(TypeInstance a0, com.lorlevik.core.meta.common.AttributeTypeIdentifier a1) {
      throw new UnsupportedOperationException("stand-in: TypeInstanceHelper.acquireSingleAttributeIdentifier");
   }
   public static com.lorlevik.core.meta.common.AttributeIdentifier acquireNewAttributeIdentifier(TypeInstance a0, com.lorlevik.core.meta.common.AttributeTypeIdentifier a1) {
      throw new UnsupportedOperationException("stand-in: TypeInstanceHelper.acquireNewAttributeIdentifier");
   }
}
