// Stand-in for the platform's IteratedStructureObjectElement: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.*;

public class IteratedStructureObjectElement implements ObjectElement {
   public void setHasChildren(int a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setHasChildren");
   }
   public void setPartiallyExpanded(boolean a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setPartiallyExpanded");
   }
   public void setPartiallyExpandedMessage(String a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setPartiallyExpandedMessage");
   }
   public void setMasterElement(MasteredStructureElement a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setMasterElement");
   }
   public void setUpstreamLink(IteratedLinkElement a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setUpstreamLink");
   }
   public void setUpsteamStructureDefinition(com.lorlevik.core.foundation.struct.common.StructureDefinition a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setUpsteamStructureDefinition");
   }
   public void setUpstreamLink(MasterLinkElement a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setUpstreamLink");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance getObjectTypeInstance() {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.getObjectTypeInstance");
   }
   public int getHasChildren() {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.getHasChildren");
   }
   public void setObjectTypeInstance(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setObjectTypeInstance");
   }
   public Object getMasterElement() {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.getMasterElement");
   }
   public void setMasterElementATI(Object a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setMasterElementATI");
   }
   public void setUpstreamLinkATI(Object a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setUpstreamLinkATI");
   }
   public Object setObjectTypeInstance(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: IteratedStructureObjectElement.setObjectTypeInstance");
   }
}
