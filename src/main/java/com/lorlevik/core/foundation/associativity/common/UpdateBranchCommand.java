package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface UpdateBranchCommand extends com.lorlevik.core.command.common.Command {
   com.lorlevik.core.meta.type.common.TypeInstance getSource();
   Object getVariation1StringValue();
   Object getVariation2StringValue();
   com.lorlevik.core.meta.container.common.AttributeContainerSpec getFilter();
   Locale getLocale();
   void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0);
}
