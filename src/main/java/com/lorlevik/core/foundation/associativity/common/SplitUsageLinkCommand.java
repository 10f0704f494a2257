package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * Command bean for splitting a part usage link. The source is the usage link, the quantity is the
 * amount moved to the new link, and the occurrence list holds the identifiers of the part usage
 * occurrences that go with it. The result is the new usage link prepared with the command's
 * filter and locale.
 */
public class SplitUsageLinkCommand extends AbstractEntityCommand implements Externalizable {
   private static final String CLASSNAME = SplitUsageLinkCommand.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 6327600153555567980L;

   /**
    * Stays 0.0 when never set. That value is sent as it is; nothing here checks the range.
    */
   private double quantity;
   /**
    * Identifiers (TypeInstanceIdentifier) of the part usage occurrences to move to the new link.
    */
   private ArrayList partUsageOccurrences;

   public SplitUsageLinkCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      // writeDouble and readDouble carry the exact bit pattern, so the quantity arrives unchanged,
      // NaN included.
      out.writeDouble(quantity);
      out.writeObject(partUsageOccurrences);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      quantity = in.readDouble();
      // The list is raw and its elements are not checked on read. Each element is cast to
      // TypeInstanceIdentifier only where it is used, so a wrong element fails there, not here.
      partUsageOccurrences = (ArrayList) in.readObject();
   }

   public double getQuantity() {
      return quantity;
   }

   public void setQuantity(double quantity) {
      this.quantity = quantity;
   }

   /**
    * The list itself is returned, so changes made by the caller show in the command.
    */
   public ArrayList getPartUsageOccurrences() {
      return partUsageOccurrences;
   }

   public void setPartUsageOccurrences(ArrayList partUsageOccurrences) {
      this.partUsageOccurrences = partUsageOccurrences;
   }
}
