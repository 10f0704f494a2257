// Stand-in for the platform's StructureConstants: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common;

import java.util.*;

public class StructureConstants {
   public static StructureConstants.ConstantsApi getConstants() {
      throw new UnsupportedOperationException("stand-in: StructureConstants.getConstants");
   }

   public static interface ConstantsApi {
      com.lorlevik.core.meta.common.TypeIdentifier MASTERED_TYPE_ID = null;
      com.lorlevik.core.meta.common.TypeIdentifier PART_MASTER_TYPE_ID = null;
      com.lorlevik.core.meta.common.TypeIdentifier PART_TYPE_ID = null;
      com.lorlevik.core.meta.common.TypeIdentifier PART_USAGELINK_TYPE_ID = null;
      com.lorlevik.core.meta.common.TypeInstanceIdentifier newTypeInstanceIdentifier();
   }
}
