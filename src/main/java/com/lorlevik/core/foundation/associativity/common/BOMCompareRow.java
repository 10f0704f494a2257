package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public class BOMCompareRow {
   public void setLeftSide(BOMCompareList a0) {
      throw new UnsupportedOperationException("stand-in: BOMCompareRow.setLeftSide");
   }
   public BOMCompareList getLeftSide() {
      throw new UnsupportedOperationException("stand-in: BOMCompareRow.getLeftSide");
   }
   public BOMCompareList getRightSide() {
      throw new UnsupportedOperationException("stand-in: BOMCompareRow.getRightSide");
   }
   public void setRightSide(BOMCompareList a0) {
      throw new UnsupportedOperationException("stand-in: BOMCompareRow.setRightSide");
   }
   public void mergeRow(BOMCompareRow a0) {
      throw new UnsupportedOperationException("stand-in: BOMCompareRow.mergeRow");
   }
}
