package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.foundation.struct.common.AbstractConfigSpecStructureCommand;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Command bean that finds the paths consumed on the other side of the given paths. When downstream
 * is set the paths are downstream ones and the upstream paths they consume are returned, otherwise
 * the reverse. The navigation criteria of the command build the other-side paths. When
 * computeCommonParent is set, the common parent part of the other-side paths is returned too.
 */
public class GetConsumedPartsCommand extends AbstractConfigSpecStructureCommand implements Externalizable {
   private static final String CLASSNAME = GetConsumedPartsCommand.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 4182428553015019338L;

   private AssociationIdentifier[] paths;
   private boolean downstream;
   private boolean computeCommonParent;
   /**
    * Stays null when nothing was found on the other side.
    */
   private AssociationIdentifier[] otherSidePaths;
   private TypeInstanceIdentifier commonParentTII;

   public GetConsumedPartsCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The version stamp goes out before the superclass state, so a reader with a different field
      // layout fails at the first long instead of misreading later fields.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      out.writeObject(paths);
      out.writeBoolean(downstream);
      out.writeBoolean(computeCommonParent);
      // The result fields are written even when still null; writeObject records the null and the
      // read gives it back, so a request and its answer share one layout.
      out.writeObject(otherSidePaths);
      out.writeObject(commonParentTII);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      // The stamp is checked before anything else is read, so a mismatched stream assigns no field
      // at all.
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      // Reads follow the exact order of writeExternal; moving one line on either side shifts every
      // later field and makes the casts or the boolean values wrong.
      paths = (AssociationIdentifier[]) in.readObject();
      downstream = in.readBoolean();
      computeCommonParent = in.readBoolean();
      otherSidePaths = (AssociationIdentifier[]) in.readObject();
      commonParentTII = (TypeInstanceIdentifier) in.readObject();
   }

   /**
    * The array itself is returned and stored, so a caller changing its elements changes the
    * command.
    */
   public AssociationIdentifier[] getPaths() {
      return paths;
   }

   public void setPaths(AssociationIdentifier[] paths) {
      this.paths = paths;
   }

   public boolean isDownstream() {
      return downstream;
   }

   public void setDownstream(boolean downstream) {
      this.downstream = downstream;
   }

   public boolean isComputeCommonParent() {
      return computeCommonParent;
   }

   public void setComputeCommonParent(boolean computeCommonParent) {
      this.computeCommonParent = computeCommonParent;
   }

   public AssociationIdentifier[] getOtherSidePaths() {
      return otherSidePaths;
   }

   public void setOtherSidePaths(AssociationIdentifier[] otherSidePaths) {
      this.otherSidePaths = otherSidePaths;
   }

   public TypeInstanceIdentifier getCommonParentTII() {
      return commonParentTII;
   }

   public void setCommonParentTII(TypeInstanceIdentifier commonParentTII) {
      this.commonParentTII = commonParentTII;
   }
}
