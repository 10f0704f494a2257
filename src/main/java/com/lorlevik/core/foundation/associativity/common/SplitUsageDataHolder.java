package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public class SplitUsageDataHolder {
   public SplitUsageDataHolder(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1, com.lorlevik.core.meta.common.TypeInstanceIdentifier a2) {
   }
   public SplitUsageDataHolder() {
   }
}
