package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface CompareReportCommand {
   com.lorlevik.core.meta.common.TypeInstanceIdentifier[] getLeftSide();
   com.lorlevik.core.meta.common.TypeInstanceIdentifier[] getRightSide();
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getLeftNavigationCriteriaHolder();
   com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder getRightNavigationCriteriaHolder();
   Locale getLocale();
   void setLeftResult(BOMCompareList a0);
   void setRightResult(BOMCompareList a0);
   void setListResult(ArrayList a0);
}
