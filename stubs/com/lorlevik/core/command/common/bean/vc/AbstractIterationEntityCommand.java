// Stand-in for the platform's AbstractIterationEntityCommand: keeps only the members this project calls.
package com.lorlevik.core.command.common.bean.vc;

import java.util.*;

public class AbstractIterationEntityCommand implements com.lorlevik.core.command.common.Command {
   public Object getFeedbackSpec() {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.getFeedbackSpec");
   }
   public void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.setResult");
   }
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.setFilter");
   }
   public void setSource(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.setSource");
   }
   public void setLocale(Locale a0) {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.setLocale");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.execute");
   }
   public com.lorlevik.core.meta.container.common.AttributeContainerSpec getFilter() {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.getFilter");
   }
   public Locale getLocale() {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.getLocale");
   }
   public void readExternal(java.io.ObjectInput a0) throws java.io.IOException, ClassNotFoundException {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.readExternal");
   }
   public void writeExternal(java.io.ObjectOutput a0) throws java.io.IOException {
      throw new UnsupportedOperationException("stand-in: AbstractIterationEntityCommand.writeExternal");
   }
}
