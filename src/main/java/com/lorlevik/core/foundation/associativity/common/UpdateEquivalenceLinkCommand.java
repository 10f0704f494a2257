package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface UpdateEquivalenceLinkCommand {
   com.lorlevik.core.meta.type.common.TypeInstance getSource() throws wt.util.WTPropertyVetoException;
   com.lorlevik.core.meta.container.common.AttributeContainerSpec getFilter() throws wt.util.WTPropertyVetoException;
   Object getLocale() throws wt.util.WTPropertyVetoException;
   void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0) throws wt.util.WTPropertyVetoException;
}
