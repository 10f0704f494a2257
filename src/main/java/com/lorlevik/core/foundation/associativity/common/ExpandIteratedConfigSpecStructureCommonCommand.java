package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Expand command for structures reached through object-to-object and equivalence links with
 * config-spec or navigation-criteria iterations. It adds no state of its own; only the superclass
 * data is externalized, behind this class's version stamp.
 */
public class ExpandIteratedConfigSpecStructureCommonCommand extends ExpandSpecificStructureCommand implements Externalizable {
   private static final String CLASSNAME = ExpandIteratedConfigSpecStructureCommonCommand.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 110603012814066665L;

   public ExpandIteratedConfigSpecStructureCommonCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // Only the stamp is added. A stream that lacks it, or carries another value, fails in
      // readExternal before the superclass reads, even though the field layout matches.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      // Must mirror writeExternal. Any fields added to this class would go after this call on both
      // sides.
      super.readExternal(in);
   }
}
