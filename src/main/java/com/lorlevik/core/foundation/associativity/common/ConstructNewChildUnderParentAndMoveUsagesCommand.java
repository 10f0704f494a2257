package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Command bean that creates a new child part under a parent usage and moves other usages under
 * it. newChildPartTI is the part to create (a clone of it is saved), parentPathAI the path of the
 * parent (null: the new part's own parent link starts the path), partsToMovePathAIList the paths
 * of the usages to move, and the structure definition gives the child-to-parent association of
 * the result. The result is a type instance of the new usage path; names of parts that lose usage
 * option information are reported as "name (number)" entries.
 */
public class ConstructNewChildUnderParentAndMoveUsagesCommand extends AbstractEntityCommand implements Externalizable {
   private static final String CLASSNAME = ConstructNewChildUnderParentAndMoveUsagesCommand.class.getName();

   /**
    * Not the check that matters for this Externalizable class. EXTERNALIZATION_VERSION_UID below
    * is what readExternal compares.
    */
   static final long serialVersionUID = 1L;
   /**
    * Written first and checked on read. Change it whenever the field layout changes.
    */
   public static final long EXTERNALIZATION_VERSION_UID = -3708450948057230467L;

   /**
    * Input only. The command saves a clone of this instance, not the instance itself.
    */
   private TypeInstance newChildPartTI;
   /**
    * Null is allowed: the path then starts from the new part's own parent link.
    */
   private AssociationIdentifier parentPathAI;
   private NavigationCriteriaHolder downstreamNavigationCriteriaHolder;
   /**
    * Paths of the usages that end up under the new child.
    */
   private AssociationIdentifier[] partsToMovePathAIList;
   /**
    * Supplies the child-to-parent association that the result path is built with.
    */
   private StructureDefinition structureDefinition;
   private boolean keepNewlyInsertedPartCheckedOut;
   /**
    * Stays null unless some part loses usage option information.
    */
   private String partNamesLosingUsageOptionInfo;

   public ConstructNewChildUnderParentAndMoveUsagesCommand() {
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The stamp goes first so that a stream of another layout fails before the superclass state
      // is read.
      out.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(out);
      out.writeObject(newChildPartTI);
      out.writeObject(parentPathAI);
      out.writeObject(downstreamNavigationCriteriaHolder);
      out.writeObject(partsToMovePathAIList);
      out.writeObject(structureDefinition);
      // Written as a primitive at this position. readExternal must read it with readBoolean
      // between structureDefinition and the part names.
      out.writeBoolean(keepNewlyInsertedPartCheckedOut);
      // The output field travels in the same stream as the inputs, so the result comes back inside
      // this bean. It is written even when null.
      out.writeObject(partNamesLosingUsageOptionInfo);
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      long version = in.readLong();
      if (version != EXTERNALIZATION_VERSION_UID) {
         // On a mismatch nothing after the stamp is read, and the bean keeps its defaults.
         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
               + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      super.readExternal(in);
      newChildPartTI = (TypeInstance) in.readObject();
      parentPathAI = (AssociationIdentifier) in.readObject();
      downstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) in.readObject();
      partsToMovePathAIList = (AssociationIdentifier[]) in.readObject();
      structureDefinition = (StructureDefinition) in.readObject();
      keepNewlyInsertedPartCheckedOut = in.readBoolean();
      partNamesLosingUsageOptionInfo = (String) in.readObject();
   }

   public TypeInstance getNewChildPartTI() {
      return newChildPartTI;
   }

   public void setNewChildPartTI(TypeInstance newChildPartTI) {
      this.newChildPartTI = newChildPartTI;
   }

   public AssociationIdentifier getParentPathAI() {
      return parentPathAI;
   }

   public void setParentPathAI(AssociationIdentifier parentPathAI) {
      this.parentPathAI = parentPathAI;
   }

   public NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder() {
      return downstreamNavigationCriteriaHolder;
   }

   public void setDownstreamNavigationCriteriaHolder(NavigationCriteriaHolder holder) {
      this.downstreamNavigationCriteriaHolder = holder;
   }

   public AssociationIdentifier[] getPartsToMovePathAIList() {
      return partsToMovePathAIList;
   }

   public void setPartsToMovePathAIList(AssociationIdentifier[] partsToMovePathAIList) {
      this.partsToMovePathAIList = partsToMovePathAIList;
   }

   public StructureDefinition getStructureDefinition() {
      return structureDefinition;
   }

   public void setStructureDefinition(StructureDefinition structureDefinition) {
      this.structureDefinition = structureDefinition;
   }

   /**
    * Named after the flag itself, like BOMTransformationCommand.doCreateOccurrenceLinks.
    */
   public boolean doKeepNewlyInsertedPartCheckedOut() {
      return keepNewlyInsertedPartCheckedOut;
   }

   public void setKeepNewlyInsertedPartCheckedOut(boolean keepNewlyInsertedPartCheckedOut) {
      this.keepNewlyInsertedPartCheckedOut = keepNewlyInsertedPartCheckedOut;
   }

   public String getPartNamesLosingUsageOptionInfo() {
      return partNamesLosingUsageOptionInfo;
   }

   /**
    * Entries take the form "name (number)". Leave the field null when no part loses option
    * information, because null means none.
    */
   public void setPartNamesLosingUsageOptionInfo(String partNamesLosingUsageOptionInfo) {
      this.partNamesLosingUsageOptionInfo = partNamesLosingUsageOptionInfo;
   }
}
