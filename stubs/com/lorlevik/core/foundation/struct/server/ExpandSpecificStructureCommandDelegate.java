// Stand-in for the platform's ExpandSpecificStructureCommandDelegate: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.server;

import java.util.*;

public class ExpandSpecificStructureCommandDelegate {
   public boolean isLinkCompatible(wt.fc.Persistable a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.isLinkCompatible");
   }
   public boolean isActualChildCompatible(wt.fc.Persistable a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.isActualChildCompatible");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement a0, Map a1, wt.fc.Persistable a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement a0, Map a1, wt.fc.Persistable a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   public boolean isLinkCompatible(wt.part.WTPartReferenceLink a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.isLinkCompatible");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement a0, Map<com.lorlevik.core.meta.common.TypeInstanceIdentifier,com.lorlevik.core.meta.type.common.TypeInstance> a1, wt.vc.Iterated a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement a0, Map<com.lorlevik.core.meta.common.TypeInstanceIdentifier,com.lorlevik.core.meta.type.common.TypeInstance> a1, wt.vc.Mastered a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement a0, Map<com.lorlevik.core.meta.common.TypeInstanceIdentifier,com.lorlevik.core.meta.type.common.TypeInstance> a1, wt.fc.Persistable a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement a0, Map<com.lorlevik.core.meta.common.TypeInstanceIdentifier,com.lorlevik.core.meta.type.common.TypeInstance> a1, com.lorlevik.core.meta.common.TypeInstanceIdentifier a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.MasterLinkElement a0, Map<com.lorlevik.core.meta.common.TypeInstanceIdentifier,com.lorlevik.core.meta.type.common.TypeInstance> a1, wt.part.WTPartReferenceLink a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   protected List<com.lorlevik.core.foundation.struct.common.element.ObjectElement> doSpecificExpand(com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand a0) throws com.lorlevik.core.command.common.CommandException {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.doSpecificExpand");
   }
   public boolean isLinkCompatible(wt.part.WTPartDescribeLink a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.isLinkCompatible");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement a0, Map a1, wt.part.WTPartDescribeLink a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   public boolean isLinkCompatible(wt.fc.ObjectToObjectLink a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.isLinkCompatible");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement a0, Map a1, wt.fc.ObjectToObjectLink a2) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.initializeStructureElement");
   }
   public boolean isChildCompatible(wt.vc.Mastered a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.isChildCompatible");
   }
   public wt.associativity.NCServerHolder getNCServerHolder(com.lorlevik.core.foundation.associativity.common.ExpandIteratedConfigSpecStructureCommonCommand a0) {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommandDelegate.getNCServerHolder");
   }
}
