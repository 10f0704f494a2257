package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface GetConsumptionStatusCommand extends com.lorlevik.core.command.common.Command {
   com.lorlevik.core.meta.common.AssociationIdentifier[] getSources();
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getUpstreamNavigationCriteriaHolder();
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder();
   boolean isUpstream();
   boolean isDownstream();
   void setResults(int[][] a0);
   com.lorlevik.core.meta.type.common.TypeInstance getSource();
   Object setResult(Object a0);
}
