// Stand-in for the platform's TypeInstanceUtility: keeps only the members this project calls.
package com.lorlevik.core.meta.type.server;

import java.util.*;

public class TypeInstanceUtility {
   public static com.lorlevik.core.meta.type.common.TypeInstance newTypeInstance(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: TypeInstanceUtility.newTypeInstance");
   }
   public static wt.fc.ObjectReference getObjectReference(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: TypeInstanceUtility.getObjectReference");
   }
}
