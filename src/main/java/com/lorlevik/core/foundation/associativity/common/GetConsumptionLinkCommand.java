package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface GetConsumptionLinkCommand {
   com.lorlevik.core.meta.common.AssociationIdentifier getPath() throws wt.util.WTPropertyVetoException;
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getUpstreamNavigationCriteriaHolder() throws wt.util.WTPropertyVetoException;
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getActualNavigationCriteriaHolder() throws wt.util.WTPropertyVetoException;
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder() throws wt.util.WTPropertyVetoException;
   com.lorlevik.core.meta.container.common.AttributeContainerSpec getFilter() throws wt.util.WTPropertyVetoException;
   void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0) throws wt.util.WTPropertyVetoException;
   Object getLocale();
}
