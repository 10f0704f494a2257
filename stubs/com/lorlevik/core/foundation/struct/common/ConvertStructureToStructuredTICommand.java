// Stand-in for the platform's ConvertStructureToStructuredTICommand: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common;

import java.util.*;

public class ConvertStructureToStructuredTICommand {
   public Object getResultObjectElement() {
      throw new UnsupportedOperationException("stand-in: ConvertStructureToStructuredTICommand.getResultObjectElement");
   }
   public Object getHasChildrenNPA() {
      throw new UnsupportedOperationException("stand-in: ConvertStructureToStructuredTICommand.getHasChildrenNPA");
   }
   public void writeExternal(java.io.ObjectOutput a0) throws java.io.IOException {
      throw new UnsupportedOperationException("stand-in: ConvertStructureToStructuredTICommand.writeExternal");
   }
   public void readExternal(java.io.ObjectInput a0) throws java.io.IOException, ClassNotFoundException {
      throw new UnsupportedOperationException("stand-in: ConvertStructureToStructuredTICommand.readExternal");
   }
}
