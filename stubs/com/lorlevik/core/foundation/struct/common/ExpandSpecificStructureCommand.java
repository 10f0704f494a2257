// Stand-in for the platform's ExpandSpecificStructureCommand: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.common;

import java.util.*;

public class ExpandSpecificStructureCommand {
   public StructureDefinition getStructureDefinition() {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommand.getStructureDefinition");
   }
   public Map getObjectTIByTII() {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommand.getObjectTIByTII");
   }
   public com.lorlevik.core.foundation.struct.common.element.ObjectElement[] getResultObjectElement() {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommand.getResultObjectElement");
   }
   public Locale getLocale() {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommand.getLocale");
   }
   public boolean isJustDetermineChildren() {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommand.isJustDetermineChildren");
   }
   public void readExternal(java.io.ObjectInput a0) throws java.io.IOException, ClassNotFoundException {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommand.readExternal");
   }
   public void writeExternal(java.io.ObjectOutput a0) throws java.io.IOException {
      throw new UnsupportedOperationException("stand-in: ExpandSpecificStructureCommand.writeExternal");
   }
}
