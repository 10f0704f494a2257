package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Command bean that moves the equivalence links of a downstream part to the latest upstream
 * iteration. It has no state of its own: the source is the downstream part, and the result is the
 * same part with each updated link and its upstream part nested in it. Only the superclass state
 * is externalized, behind this class's version stamp.
 */
public class UpdateEquivalenceLinkCommand extends AbstractEntityCommand implements Externalizable {
   private static final String CLASSNAME = UpdateEquivalenceLinkCommand.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 4795021590727390055L;

   public UpdateEquivalenceLinkCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The stamp is written even with no own fields. Adding a field later, together with a new
      // stamp, makes streams of the old layout fail on read instead of running short.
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
      // Only the superclass state follows the stamp.
      super.readExternal(in);
   }
}
