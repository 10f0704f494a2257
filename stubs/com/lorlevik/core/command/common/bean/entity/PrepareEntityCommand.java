// Stand-in for the platform's PrepareEntityCommand: keeps only the members this project calls.
package com.lorlevik.core.command.common.bean.entity;

import java.util.*;

public class PrepareEntityCommand {
   public void setSources(com.lorlevik.core.meta.common.TypeInstanceIdentifier[] a0) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: PrepareEntityCommand.setSources");
   }
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: PrepareEntityCommand.setFilter");
   }
   public void setLocale(Locale a0) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: PrepareEntityCommand.setLocale");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: PrepareEntityCommand.execute");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance[] getResultList() {
      throw new UnsupportedOperationException("stand-in: PrepareEntityCommand.getResultList");
   }
   public void setSource(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: PrepareEntityCommand.setSource");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance getResult() {
      throw new UnsupportedOperationException("stand-in: PrepareEntityCommand.getResult");
   }
   public void setSources(com.lorlevik.core.meta.type.common.TypeInstance[] a0) {
      throw new UnsupportedOperationException("stand-in: PrepareEntityCommand.setSources");
   }
}
