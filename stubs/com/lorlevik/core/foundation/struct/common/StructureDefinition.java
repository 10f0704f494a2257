// Stand-in for the platform's StructureDefinition: one kind of structure below a parent, named by
// association types: parent to association (link), association to child (master, or the child
// itself), master to iteration (none when the child is reached directly). The inverse and combined
// types are derived from those (an inverse is read step by step, its context the path before it).
// The association type is the tail of parent-to-association, the child type the tail of
// association-to-actual-child, unless set. The collection name and the expand/convert command
// class names are kept for the expansion to use.
package com.lorlevik.core.foundation.struct.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeTypeIdentifier;

public class StructureDefinition implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   // Plain property added for ConstructNewChildUnderParentAndMoveUsagesCommandDelegate (helper "common").
   private AssociationTypeIdentifier actualChildToParentATI;

   private AssociationTypeIdentifier parentToAssociationATI;
   private AssociationTypeIdentifier associationToChildATI;
   private AssociationTypeIdentifier masterToIterationATI;
   private AssociationTypeIdentifier associationToActualChildATI;
   private TypeIdentifier childTypeId;
   private String collectionDefinitionName;
   private String expandCommand;
   private String convertStructureToStructuredTICommand;

   public AssociationTypeIdentifier getActualChildToParentATI() {
      return actualChildToParentATI;
   }

   public void setActualChildToParentATI(AssociationTypeIdentifier actualChildToParentATI) {
      this.actualChildToParentATI = actualChildToParentATI;
   }

   public AssociationTypeIdentifier getParentToAssociationATI() {
      return parentToAssociationATI;
   }

   public void setParentToAssociationATI(AssociationTypeIdentifier parentToAssociationATI) {
      this.parentToAssociationATI = parentToAssociationATI;
   }

   public AssociationTypeIdentifier getAssociationToChildATI() {
      return associationToChildATI;
   }

   public void setAssociationToChildATI(AssociationTypeIdentifier associationToChildATI) {
      this.associationToChildATI = associationToChildATI;
   }

   public AssociationTypeIdentifier getMasterToIterationATI() {
      return masterToIterationATI;
   }

   public void setMasterToIterationATI(AssociationTypeIdentifier masterToIterationATI) {
      this.masterToIterationATI = masterToIterationATI;
   }

   /** Association to child, then master to iteration when there is that hop; unless set. */
   public AssociationTypeIdentifier getAssociationToActualChildATI() {
      if (associationToActualChildATI != null || associationToChildATI == null) {
         return associationToActualChildATI;
      }
      return masterToIterationATI == null ? associationToChildATI : (AssociationTypeIdentifier) associationToChildATI.merge(masterToIterationATI);
   }

   public void setAssociationToActualChildATI(AssociationTypeIdentifier associationToActualChildATI) {
      this.associationToActualChildATI = associationToActualChildATI;
   }

   public AssociationTypeIdentifier getAssociationToParentATI() {
      return inverse(parentToAssociationATI);
   }

   public AssociationTypeIdentifier getChildToAssociationATI() {
      return inverse(associationToChildATI);
   }

   public AssociationTypeIdentifier getActualChildToAssociationATI() {
      AssociationTypeIdentifier actual = getAssociationToActualChildATI();
      return inverse(actual);
   }

   public AssociationTypeIdentifier getIterationToMasterATI() {
      return inverse(masterToIterationATI);
   }

   /** The link type: the tail of parent-to-association. */
   public TypeIdentifier getAssociationTypeId() {
      return parentToAssociationATI == null ? null : parentToAssociationATI.getTail();
   }

   /** The type of the actual child: as set, else the tail of association-to-actual-child. */
   public Identifier getChildTypeId() {
      if (childTypeId != null) {
         return childTypeId;
      }
      AssociationTypeIdentifier actual = getAssociationToActualChildATI();
      return actual == null ? null : actual.getTail();
   }

   public void setChildTypeId(TypeIdentifier childTypeId) {
      this.childTypeId = childTypeId;
   }

   public String getCollectionDefinitionName() {
      return collectionDefinitionName;
   }

   public void setCollectionDefinitionName(String collectionDefinitionName) {
      this.collectionDefinitionName = collectionDefinitionName;
   }

   public String getExpandCommand() {
      return expandCommand;
   }

   public void setExpandCommand(String expandCommand) {
      this.expandCommand = expandCommand;
   }

   public String getConvertStructureToStructuredTICommand() {
      return convertStructureToStructuredTICommand;
   }

   public void setConvertStructureToStructuredTICommand(String convertStructureToStructuredTICommand) {
      this.convertStructureToStructuredTICommand = convertStructureToStructuredTICommand;
   }


   /**
    * The type read backwards, one step at a time: each step's context is the path before it, so
    * the context of the inverse is the inverse without its last step.
    */
   private static AssociationTypeIdentifier inverse(AssociationTypeIdentifier type) {
      if (type == null) {
         return null;
      }
      WCAttributeTypeIdentifier flat = (WCAttributeTypeIdentifier) type.getInverse();
      List<WCAttributeTypeIdentifier.Step> steps = new ArrayList<WCAttributeTypeIdentifier.Step>();
      TypeIdentifier context = flat.getContext();
      while (context instanceof WCAttributeTypeIdentifier) {
         steps.addAll(0, ((WCAttributeTypeIdentifier) context).getSteps());
         context = ((WCAttributeTypeIdentifier) context).getContext();
      }
      steps.addAll(flat.getSteps());
      TypeIdentifier at = context;
      for (WCAttributeTypeIdentifier.Step step : steps) {
         at = (TypeIdentifier) WCAttributeTypeIdentifier.of(at, Collections.singletonList(step));
      }
      return (AssociationTypeIdentifier) at;
   }
}
