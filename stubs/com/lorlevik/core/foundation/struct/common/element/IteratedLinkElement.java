// Stand-in for the platform's IteratedLinkElement: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.*;

public class IteratedLinkElement {
   public void setChildElement(IteratedStructureObjectElement a0) {
      throw new UnsupportedOperationException("stand-in: IteratedLinkElement.setChildElement");
   }
   public void setParentElement(ObjectElement a0) {
      throw new UnsupportedOperationException("stand-in: IteratedLinkElement.setParentElement");
   }
   public void setObjectTypeInstance(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: IteratedLinkElement.setObjectTypeInstance");
   }
   public void setChildElementATI(Object a0) {
      throw new UnsupportedOperationException("stand-in: IteratedLinkElement.setChildElementATI");
   }
   public void setParentElementATI(Object a0) {
      throw new UnsupportedOperationException("stand-in: IteratedLinkElement.setParentElementATI");
   }
}
