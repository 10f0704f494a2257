package com.lorlevik.core.foundation.associativity.server.impl;

import java.util.*;

public class ExpandEPMDescribeLinkStructureCommonCommandDelegate {
   protected List<com.lorlevik.core.foundation.struct.common.element.ObjectElement> doSpecificExpand(com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand a0) throws com.lorlevik.core.command.common.CommandException {
      throw new UnsupportedOperationException("stand-in: ExpandEPMDescribeLinkStructureCommonCommandDelegate.doSpecificExpand");
   }
   public void navigateDescribeLinks(com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand a0, wt.fc.collections.WTArrayList a1, wt.fc.collections.WTKeyedMap a2) {
      throw new UnsupportedOperationException("stand-in: ExpandEPMDescribeLinkStructureCommonCommandDelegate.navigateDescribeLinks");
   }
   public boolean isLinkCompatible(wt.fc.Persistable a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: ExpandEPMDescribeLinkStructureCommonCommandDelegate.isLinkCompatible");
   }
   public boolean isActualChildCompatible(wt.fc.Persistable a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: ExpandEPMDescribeLinkStructureCommonCommandDelegate.isActualChildCompatible");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement a0, Map a1, wt.fc.Persistable a2) {
      throw new UnsupportedOperationException("stand-in: ExpandEPMDescribeLinkStructureCommonCommandDelegate.initializeStructureElement");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement a0, Map a1, wt.fc.Persistable a2) {
      throw new UnsupportedOperationException("stand-in: ExpandEPMDescribeLinkStructureCommonCommandDelegate.initializeStructureElement");
   }
   public void initializeStructureElement(com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement a0, Map a1, wt.vc.Mastered a2) {
      throw new UnsupportedOperationException("stand-in: ExpandEPMDescribeLinkStructureCommonCommandDelegate.initializeStructureElement");
   }
}
