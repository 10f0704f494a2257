package com.lorlevik.core.foundation.associativity.common;

import java.io.Serializable;

/**
 * One row of a BOM comparison: the components shown on the left side and those shown on the right
 * side. Both sides start as empty lists and are never null, so a row can be read on either side
 * without a check.
 */
public class BOMCompareRow implements Serializable {
   static final long serialVersionUID = 1L;

   /**
    * Never null on either side: the field starts as an empty list and both setters replace null
    * with one, so toString and mergeRow call into it unchecked.
    */
   private BOMCompareList leftSide = new BOMCompareList();
   private BOMCompareList rightSide = new BOMCompareList();

   public BOMCompareRow() {
   }

   public BOMCompareList getLeftSide() {
      return leftSide;
   }

   /**
    * A null list is kept out; the side then becomes empty.
    */
   public void setLeftSide(BOMCompareList leftSide) {
      this.leftSide = leftSide != null ? leftSide : new BOMCompareList();
   }

   public BOMCompareList getRightSide() {
      return rightSide;
   }

   /**
    * A null list is kept out; the side then becomes empty.
    */
   public void setRightSide(BOMCompareList rightSide) {
      this.rightSide = rightSide != null ? rightSide : new BOMCompareList();
   }

   /**
    * Adds the other row's components into this row, side by side. A component whose object ID is
    * already on this side, at its top level, is not added again; added components are shared with
    * the other row, not copied. The other row is left as it was.
    */
   public void mergeRow(BOMCompareRow other) {
      // A null row has nothing to add, and merging a row into itself would feed each list into
      // itself.
      if (other == null || other == this) {
         return;
      }
      try {
         // Skips a side that both rows share, which would otherwise be merged into itself.
         if (other.leftSide != leftSide) {
            leftSide.mergeList(other.leftSide, true);
         }
         if (other.rightSide != rightSide) {
            rightSide.mergeList(other.rightSide, true);
         }
      }
      catch (RuntimeException e) {
         throw e;
      }
      catch (Exception e) {
         throw new IllegalStateException("BOM compare rows could not be merged", e);
      }
   }

   @Override
   public String toString() {
      return "BOMCompareRow[left=" + leftSide.size() + ", right=" + rightSide.size() + "]";
   }
}
