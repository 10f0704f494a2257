// Stand-in for the platform's PersistableToTypeInstanceTranslatorCommand: keeps only the members this project calls.
package com.lorlevik.core.command.common.bean;

import java.util.*;

public class PersistableToTypeInstanceTranslatorCommand {
   public void setSource(wt.fc.Persistable a0) {
      throw new UnsupportedOperationException("stand-in: PersistableToTypeInstanceTranslatorCommand.setSource");
   }
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: PersistableToTypeInstanceTranslatorCommand.setFilter");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: PersistableToTypeInstanceTranslatorCommand.execute");
   }
   public Object getTarget() {
      throw new UnsupportedOperationException("stand-in: PersistableToTypeInstanceTranslatorCommand.getTarget");
   }
}
