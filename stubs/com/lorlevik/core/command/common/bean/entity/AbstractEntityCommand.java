// Stand-in for the platform's AbstractEntityCommand: keeps only the members this project calls.
package com.lorlevik.core.command.common.bean.entity;

import java.util.*;

public class AbstractEntityCommand implements com.lorlevik.core.command.common.Command {
   public Object getFeedbackSpec() {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.getFeedbackSpec");
   }
   public void setResult(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.setResult");
   }
   public void putOnCommandContext(String a0, com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder a1) {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.putOnCommandContext");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance getSource() throws UnsupportedOperationException {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.getSource");
   }
   public void setSource(com.lorlevik.core.meta.type.common.TypeInstance a0) throws UnsupportedOperationException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.setSource");
   }
   public Locale getLocale() {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.getLocale");
   }
   public void setLocale(Locale a0) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.setLocale");
   }
   public com.lorlevik.core.meta.container.common.AttributeContainerSpec getFilter() {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.getFilter");
   }
   public void writeExternal(java.io.ObjectOutput a0) throws java.io.IOException {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.writeExternal");
   }
   public void readExternal(java.io.ObjectInput a0) throws java.io.IOException, ClassNotFoundException {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.readExternal");
   }
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.setFilter");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.execute");
   }
   public void setSource(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: AbstractEntityCommand.setSource");
   }
}
