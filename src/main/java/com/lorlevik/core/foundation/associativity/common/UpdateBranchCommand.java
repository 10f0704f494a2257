package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Command bean for changing the variations of an existing branch. The source is the view-managed
 * version to update; the two values are the string forms of the new Variation1 and Variation2
 * (null clears a variation). The result is the updated object prepared with the command's filter
 * and locale.
 */
public class UpdateBranchCommand extends AbstractEntityCommand implements Externalizable {
   private static final String CLASSNAME = UpdateBranchCommand.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = -2663791806212336262L;

   /**
    * A null value here clears Variation1 on the updated branch.
    */
   private String variation1StringValue;
   private String variation2StringValue;

   public UpdateBranchCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      // writeObject is used, not writeUTF, because null is a meaningful value that clears the
      // variation, and writeUTF cannot write null.
      out.writeObject(variation1StringValue);
      out.writeObject(variation2StringValue);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      // Variation1 is read before Variation2, matching the write order. Both are Strings, so a
      // swap would not fail the cast; it would exchange the two variations.
      variation1StringValue = (String) in.readObject();
      variation2StringValue = (String) in.readObject();
   }

   public String getVariation1StringValue() {
      return variation1StringValue;
   }

   public void setVariation1StringValue(String variation1StringValue) {
      this.variation1StringValue = variation1StringValue;
   }

   public String getVariation2StringValue() {
      return variation2StringValue;
   }

   public void setVariation2StringValue(String variation2StringValue) {
      this.variation2StringValue = variation2StringValue;
   }
}
