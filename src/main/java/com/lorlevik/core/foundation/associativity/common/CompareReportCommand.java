/*
 * Carries one BOM comparison between client and server as a single Externalizable bean: the caller
 * fills the root identifiers and navigation criteria of each side, and the comparison fills the
 * three result fields of the same object. writeExternal and readExternal move a version stamp,
 * then the inherited state, then the seven fields in one fixed order, so the two methods must
 * always change together. A stream whose stamp differs is refused before anything else is read.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * Command bean for the first step of a BOM comparison: the root parts of each side, each side
 * expanded with its own navigation criteria. The results are the compare trees of each side, and
 * the list result holds the left tree then the right tree.
 */
public class CompareReportCommand extends AbstractEntityCommand implements Externalizable {
   /**
    * Used only to name this class in the InvalidClassException message of readExternal.
    */
   private static final String CLASSNAME = CompareReportCommand.class.getName();

   /**
    * Java serialization still compares this against the stream's class descriptor; the field
    * layout itself is guarded by the externalization stamp below.
    */
   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = -3461779235994908851L;

   private TypeInstanceIdentifier[] leftSide;
   private TypeInstanceIdentifier[] rightSide;
   private NavigationCriteriaHolder leftNavigationCriteriaHolder;
   private NavigationCriteriaHolder rightNavigationCriteriaHolder;
   /**
    * The result fields travel in both directions, so on the request leg they are written as null
    * and come back filled.
    */
   private BOMCompareList leftResult;
   private BOMCompareList rightResult;
   /**
    * Raw list: the cast in readExternal checks only that the object is an ArrayList, not what it
    * holds.
    */
   private ArrayList listResult;

   public CompareReportCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The stamp goes ahead of super.writeExternal so a reader with another layout fails before
      // it touches any inherited state.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      // Each write here must match a read in readExternal at the same position; a swap would cast
      // the wrong object and fail with ClassCastException or mix the sides.
      out.writeObject(leftSide);
      out.writeObject(rightSide);
      out.writeObject(leftNavigationCriteriaHolder);
      out.writeObject(rightNavigationCriteriaHolder);
      out.writeObject(leftResult);
      out.writeObject(rightResult);
      out.writeObject(listResult);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         // InvalidClassException is an IOException, so the caller's deserialization fails with
         // every field of this object left unset.
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      leftSide = (TypeInstanceIdentifier[]) in.readObject();
      rightSide = (TypeInstanceIdentifier[]) in.readObject();
      leftNavigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
      rightNavigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
      leftResult = (BOMCompareList) in.readObject();
      rightResult = (BOMCompareList) in.readObject();
      listResult = (ArrayList) in.readObject();
   }

   public TypeInstanceIdentifier[] getLeftSide() {
      return leftSide;
   }

   public void setLeftSide(TypeInstanceIdentifier[] leftSide) {
      this.leftSide = leftSide;
   }

   public TypeInstanceIdentifier[] getRightSide() {
      return rightSide;
   }

   public void setRightSide(TypeInstanceIdentifier[] rightSide) {
      this.rightSide = rightSide;
   }

   public NavigationCriteriaHolder getLeftNavigationCriteriaHolder() {
      return leftNavigationCriteriaHolder;
   }

   public void setLeftNavigationCriteriaHolder(NavigationCriteriaHolder holder) {
      this.leftNavigationCriteriaHolder = holder;
   }

   public NavigationCriteriaHolder getRightNavigationCriteriaHolder() {
      return rightNavigationCriteriaHolder;
   }

   public void setRightNavigationCriteriaHolder(NavigationCriteriaHolder holder) {
      this.rightNavigationCriteriaHolder = holder;
   }

   public BOMCompareList getLeftResult() {
      return leftResult;
   }

   public void setLeftResult(BOMCompareList leftResult) {
      this.leftResult = leftResult;
   }

   public BOMCompareList getRightResult() {
      return rightResult;
   }

   public void setRightResult(BOMCompareList rightResult) {
      this.rightResult = rightResult;
   }

   public ArrayList getListResult() {
      return listResult;
   }

   public void setListResult(ArrayList listResult) {
      this.listResult = listResult;
   }
}
