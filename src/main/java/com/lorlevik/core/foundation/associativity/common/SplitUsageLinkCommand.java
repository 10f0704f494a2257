package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface SplitUsageLinkCommand {
   com.lorlevik.core.meta.type.common.TypeInstance getSource();
   double getQuantity();
   ArrayList getPartUsageOccurrences();
   Object getFilter();
   Object getLocale();
   void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0);
}
