// Stand-in for the platform's MasteredStructureElement: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.*;

public class MasteredStructureElement {
   public void setIteratedElement(IteratedStructureObjectElement a0) {
      throw new UnsupportedOperationException("stand-in: MasteredStructureElement.setIteratedElement");
   }
   public void setUpstreamLink(MasterLinkElement a0) {
      throw new UnsupportedOperationException("stand-in: MasteredStructureElement.setUpstreamLink");
   }
   public void setUpsteamStructureDefinition(com.lorlevik.core.foundation.struct.common.StructureDefinition a0) {
      throw new UnsupportedOperationException("stand-in: MasteredStructureElement.setUpsteamStructureDefinition");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance getObjectTypeInstance() {
      throw new UnsupportedOperationException("stand-in: MasteredStructureElement.getObjectTypeInstance");
   }
   public Object getIteratedElement() {
      throw new UnsupportedOperationException("stand-in: MasteredStructureElement.getIteratedElement");
   }
   public void setIteratedElementATI(com.lorlevik.core.foundation.struct.common.StructureDefinition.MasterToIterationATIApi a0) {
      throw new UnsupportedOperationException("stand-in: MasteredStructureElement.setIteratedElementATI");
   }
   public void setUpstreamLinkATI(Object a0) {
      throw new UnsupportedOperationException("stand-in: MasteredStructureElement.setUpstreamLinkATI");
   }
}
