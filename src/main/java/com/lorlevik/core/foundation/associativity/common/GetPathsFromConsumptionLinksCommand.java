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
 * Command bean that turns consumption links into the paths they reach. Each link identifier is an
 * association whose context is the path occurrence on the known side; when downstream is set the
 * downstream paths consuming it are returned, otherwise the upstream ones. The navigation criteria
 * of the command build the paths.
 */
public class GetPathsFromConsumptionLinksCommand extends AbstractConfigSpecStructureCommand implements Externalizable {
   private static final String CLASSNAME = GetPathsFromConsumptionLinksCommand.class.getName();

   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 82210110450662719L;

   /**
    * Each link identifies an association whose context is the path occurrence on the known side.
    */
   private TypeInstanceIdentifier[] consumptionLinkTIIs;
   private boolean downstream;
   /**
    * Stays null when no path was found.
    */
   private AssociationIdentifier[] pathAIs;

   public GetPathsFromConsumptionLinksCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The version stamp is written first; readExternal rejects any other value before reading
      // the superclass state or the links.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      // The links, the direction flag, then the result paths. readExternal must keep this exact
      // order.
      out.writeObject(consumptionLinkTIIs);
      out.writeBoolean(downstream);
      out.writeObject(pathAIs);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      // A null link array stays null after the round trip; an empty one stays empty.
      consumptionLinkTIIs = (TypeInstanceIdentifier[]) in.readObject();
      downstream = in.readBoolean();
      pathAIs = (AssociationIdentifier[]) in.readObject();
   }

   public TypeInstanceIdentifier[] getConsumptionLinkTIIs() {
      return consumptionLinkTIIs;
   }

   public void setConsumptionLinkTIIs(TypeInstanceIdentifier[] consumptionLinkTIIs) {
      this.consumptionLinkTIIs = consumptionLinkTIIs;
   }

   public boolean isDownstream() {
      return downstream;
   }

   public void setDownstream(boolean downstream) {
      this.downstream = downstream;
   }

   public AssociationIdentifier[] getPathAIs() {
      return pathAIs;
   }

   public void setPathAIs(AssociationIdentifier[] pathAIs) {
      this.pathAIs = pathAIs;
   }
}
