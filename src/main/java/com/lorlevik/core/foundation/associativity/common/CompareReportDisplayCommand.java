package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface CompareReportDisplayCommand {
   BOMCompareList getLeftList();
   BOMCompareList getRightList();
   ArrayList getList();
   boolean isDetail();
   String[] getLeftIds();
   String[] getRightIds();
   ArrayList getLeftIdList();
   ArrayList getRightIdList();
   void setDetailDisplay(ArrayList a0);
   void setDetailDisplayList(ArrayList a0);
   boolean isSummary();
   void setSummaryDisplay(ArrayList a0);
}
