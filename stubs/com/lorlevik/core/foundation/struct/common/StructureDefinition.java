// Stand-in for the platform's StructureDefinition: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common;

import java.util.*;

public class StructureDefinition {
   // Plain property added for ConstructNewChildUnderParentAndMoveUsagesCommandDelegate (helper "common").
   private com.lorlevik.core.meta.common.AssociationTypeIdentifier actualChildToParentATI;

   public com.lorlevik.core.meta.common.AssociationTypeIdentifier getActualChildToParentATI() {
      return actualChildToParentATI;
   }

   public void setActualChildToParentATI(com.lorlevik.core.meta.common.AssociationTypeIdentifier actualChildToParentATI) {
      this.actualChildToParentATI = actualChildToParentATI;
   }

   public Object getAssociationToActualChildATI() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getAssociationToActualChildATI");
   }
   public Object getAssociationToParentATI() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getAssociationToParentATI");
   }
   public Object getIterationToMasterATI() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getIterationToMasterATI");
   }
   public Object getChildToAssociationATI() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getChildToAssociationATI");
   }
   public void setCollectionDefinitionName(String a0) {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.setCollectionDefinitionName");
   }
   public void setExpandCommand(String a0) {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.setExpandCommand");
   }
   public void setConvertStructureToStructuredTICommand(String a0) {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.setConvertStructureToStructuredTICommand");
   }
   public com.lorlevik.core.meta.common.TypeIdentifier getAssociationTypeId() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getAssociationTypeId");
   }
   public com.lorlevik.core.meta.common.AttributeTypeIdentifier getParentToAssociationATI() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getParentToAssociationATI");
   }
   public StructureDefinition.AssociationToChildATIApi getAssociationToChildATI() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getAssociationToChildATI");
   }
   public StructureDefinition.MasterToIterationATIApi getMasterToIterationATI() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getMasterToIterationATI");
   }
   public Object getActualChildToAssociationATI() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getActualChildToAssociationATI");
   }
   public com.lorlevik.core.meta.common.Identifier getChildTypeId() {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.getChildTypeId");
   }
   public void setParentToAssociationATI(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.setParentToAssociationATI");
   }
   public void setAssociationToChildATI(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.setAssociationToChildATI");
   }
   public void setMasterToIterationATI(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: StructureDefinition.setMasterToIterationATI");
   }

   public static interface AssociationToChildATIApi {
      com.lorlevik.core.meta.common.AssociationIdentifier newAssociationIdentifier(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1);
   }

   public static interface MasterToIterationATIApi {
      com.lorlevik.core.meta.common.AssociationIdentifier newAssociationIdentifier(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1);
   }
}
