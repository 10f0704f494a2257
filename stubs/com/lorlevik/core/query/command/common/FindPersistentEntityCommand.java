// Stand-in for the platform's FindPersistentEntityCommand: keeps only the members this project calls.
package com.lorlevik.core.query.command.common;

import java.util.*;

public class FindPersistentEntityCommand {
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: FindPersistentEntityCommand.setFilter");
   }
   public void setSource(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: FindPersistentEntityCommand.setSource");
   }
   public void setExcludedTypes(Object a0) {
      throw new UnsupportedOperationException("stand-in: FindPersistentEntityCommand.setExcludedTypes");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: FindPersistentEntityCommand.execute");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance[] getResultList() {
      throw new UnsupportedOperationException("stand-in: FindPersistentEntityCommand.getResultList");
   }
   public void setPageMode(com.lorlevik.core.command.common.bean.repository.PageMode a0) {
      throw new UnsupportedOperationException("stand-in: FindPersistentEntityCommand.setPageMode");
   }
}
