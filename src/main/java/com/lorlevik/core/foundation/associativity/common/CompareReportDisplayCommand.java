package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * Command bean for the second step of a BOM comparison: it turns the compare trees of the first
 * step into rows of BOMCompareRow. The trees are given as leftList/rightList, or, when both are
 * null, as the first two entries of list. The ids select the components compared. A detail compare
 * with leftIdList/rightIdList set (lists of String[], read in pairs by index) gives one row list
 * per pair in detailDisplayList; otherwise it gives one row list in detailDisplay. A summary
 * compare gives its rows in summaryDisplay.
 */
public class CompareReportDisplayCommand extends AbstractEntityCommand implements Externalizable {
   private static final String CLASSNAME = CompareReportDisplayCommand.class.getName();

   /**
    * Not used to check the stream, since the class is Externalizable. The stamp below is what
    * readExternal compares.
    */
   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 6250428668107880506L;

   private BOMCompareList leftList;
   private BOMCompareList rightList;
   /**
    * Read only when leftList and rightList are both null. Entry 0 is then the left tree and entry
    * 1 the right one.
    */
   private ArrayList list;
   /**
    * detail and summary choose which of detailDisplay, detailDisplayList or summaryDisplay
    * receives the rows.
    */
   private boolean detail;
   private boolean summary;
   private String[] leftIds;
   private String[] rightIds;
   /**
    * Lists of String[]. Entry i here pairs with entry i of rightIdList, and each pair yields one
    * row list in detailDisplayList. For example, three pairs give three row lists.
    */
   private ArrayList leftIdList;
   private ArrayList rightIdList;
   /**
    * Rows of BOMCompareRow from a detail compare made without id lists.
    */
   private ArrayList detailDisplay;
   private ArrayList detailDisplayList;
   /**
    * Rows of BOMCompareRow from a summary compare.
    */
   private ArrayList summaryDisplay;

   public CompareReportDisplayCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The stamp precedes the superclass state so that a stream of another layout is rejected
      // before anything else is read.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      out.writeObject(leftList);
      out.writeObject(rightList);
      out.writeObject(list);
      // The booleans are written as primitives, not as objects, and must be read back with
      // readBoolean at the same positions.
      out.writeBoolean(detail);
      out.writeBoolean(summary);
      out.writeObject(leftIds);
      out.writeObject(rightIds);
      out.writeObject(leftIdList);
      out.writeObject(rightIdList);
      out.writeObject(detailDisplay);
      out.writeObject(detailDisplayList);
      out.writeObject(summaryDisplay);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      // A mismatched stamp stops the read at once, and none of the fields are set.
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      leftList = (BOMCompareList) in.readObject();
      rightList = (BOMCompareList) in.readObject();
      list = (ArrayList) in.readObject();
      detail = in.readBoolean();
      summary = in.readBoolean();
      leftIds = (String[]) in.readObject();
      rightIds = (String[]) in.readObject();
      leftIdList = (ArrayList) in.readObject();
      rightIdList = (ArrayList) in.readObject();
      detailDisplay = (ArrayList) in.readObject();
      detailDisplayList = (ArrayList) in.readObject();
      summaryDisplay = (ArrayList) in.readObject();
   }

   public BOMCompareList getLeftList() {
      return leftList;
   }

   public void setLeftList(BOMCompareList leftList) {
      this.leftList = leftList;
   }

   public BOMCompareList getRightList() {
      return rightList;
   }

   public void setRightList(BOMCompareList rightList) {
      this.rightList = rightList;
   }

   public ArrayList getList() {
      return list;
   }

   public void setList(ArrayList list) {
      this.list = list;
   }

   public boolean isDetail() {
      return detail;
   }

   public void setDetail(boolean detail) {
      this.detail = detail;
   }

   public boolean isSummary() {
      return summary;
   }

   public void setSummary(boolean summary) {
      this.summary = summary;
   }

   public String[] getLeftIds() {
      return leftIds;
   }

   public void setLeftIds(String[] leftIds) {
      this.leftIds = leftIds;
   }

   public String[] getRightIds() {
      return rightIds;
   }

   public void setRightIds(String[] rightIds) {
      this.rightIds = rightIds;
   }

   public ArrayList getLeftIdList() {
      return leftIdList;
   }

   public void setLeftIdList(ArrayList leftIdList) {
      this.leftIdList = leftIdList;
   }

   public ArrayList getRightIdList() {
      return rightIdList;
   }

   public void setRightIdList(ArrayList rightIdList) {
      this.rightIdList = rightIdList;
   }

   public ArrayList getDetailDisplay() {
      return detailDisplay;
   }

   public void setDetailDisplay(ArrayList detailDisplay) {
      this.detailDisplay = detailDisplay;
   }

   public ArrayList getDetailDisplayList() {
      return detailDisplayList;
   }

   public void setDetailDisplayList(ArrayList detailDisplayList) {
      this.detailDisplayList = detailDisplayList;
   }

   public ArrayList getSummaryDisplay() {
      return summaryDisplay;
   }

   public void setSummaryDisplay(ArrayList summaryDisplay) {
      this.summaryDisplay = summaryDisplay;
   }
}
