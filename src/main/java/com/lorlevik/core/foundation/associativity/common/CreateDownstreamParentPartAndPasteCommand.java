package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A BOM transformation that first creates the downstream copy of a parent part and then moves cut
 * downstream parts under it. Besides the transformation inputs it carries the paths of the cut
 * parts and the path of the destination parent. The part names losing usage option information
 * are reported through the inherited setter.
 */
public class CreateDownstreamParentPartAndPasteCommand extends BOMTransformationCommand {
   private static final String CLASSNAME = CreateDownstreamParentPartAndPasteCommand.class.getName();

   /**
    * Not the check used here. EXTERNALIZATION_VERSION_UID is compared by readExternal.
    */
   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read, ahead of the BOMTransformationCommand state. Change it
    * whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = -1234288722249509060L;

   /**
    * Paths of the cut downstream parts that are moved under the new parent.
    */
   private AssociationIdentifier[] cutPathsTIIList;
   /**
    * Path of the parent that the cut parts end up under.
    */
   private TypeInstanceIdentifier destinationParentPathTII;

   public CreateDownstreamParentPartAndPasteCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // This stamp sits outside the BOMTransformationCommand state, so a mismatch is caught before
      // the superclass reads anything.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      // This class's fields follow the superclass state and must be read back in this same order.
      out.writeObject(cutPathsTIIList);
      out.writeObject(destinationParentPathTII);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      cutPathsTIIList = (AssociationIdentifier[]) in.readObject();
      destinationParentPathTII = (TypeInstanceIdentifier) in.readObject();
   }

   public AssociationIdentifier[] getCutPathsTIIList() {
      return cutPathsTIIList;
   }

   public void setCutPathsTIIList(AssociationIdentifier[] cutPathsTIIList) {
      this.cutPathsTIIList = cutPathsTIIList;
   }

   public TypeInstanceIdentifier getDestinationParentPathTII() {
      return destinationParentPathTII;
   }

   public void setDestinationParentPathTII(TypeInstanceIdentifier destinationParentPathTII) {
      this.destinationParentPathTII = destinationParentPathTII;
   }
}
