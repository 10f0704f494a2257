package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface GetAllParentPartsFromAssemblyCommand extends com.lorlevik.core.command.common.Command {
   com.lorlevik.core.meta.common.TypeInstanceIdentifier[] getSelectedNodesTII();
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getNavigationCriteriaHolder();
   com.lorlevik.core.meta.type.common.TypeInstance getRootNodeTII();
   void setPartToParentPartsMap(Map<com.lorlevik.core.meta.common.TypeInstanceIdentifier,Set<com.lorlevik.core.meta.type.common.TypeInstance>> a0);
}
