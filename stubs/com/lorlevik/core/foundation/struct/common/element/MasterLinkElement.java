// Stand-in for the platform's MasterLinkElement: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.*;

public class MasterLinkElement {
   public void setObjectTypeInstance(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: MasterLinkElement.setObjectTypeInstance");
   }
   public void setMasteredStructureElement(MasteredStructureElement a0) {
      throw new UnsupportedOperationException("stand-in: MasterLinkElement.setMasteredStructureElement");
   }
   public void setChildElement(IteratedStructureObjectElement a0) {
      throw new UnsupportedOperationException("stand-in: MasterLinkElement.setChildElement");
   }
   public void setParentElement(ObjectElement a0) {
      throw new UnsupportedOperationException("stand-in: MasterLinkElement.setParentElement");
   }
   public MasteredStructureElement getMasteredStructureElement() {
      throw new UnsupportedOperationException("stand-in: MasterLinkElement.getMasteredStructureElement");
   }
   public void setMasterStructureElementATI(com.lorlevik.core.foundation.struct.common.StructureDefinition.AssociationToChildATIApi a0) {
      throw new UnsupportedOperationException("stand-in: MasterLinkElement.setMasterStructureElementATI");
   }
   public void setChildElementATI(Object a0) {
      throw new UnsupportedOperationException("stand-in: MasterLinkElement.setChildElementATI");
   }
   public void setParentElementATI(Object a0) {
      throw new UnsupportedOperationException("stand-in: MasterLinkElement.setParentElementATI");
   }
}
