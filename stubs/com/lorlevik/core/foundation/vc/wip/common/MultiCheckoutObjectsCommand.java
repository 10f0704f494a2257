// Stand-in for the platform's MultiCheckoutObjectsCommand: keeps only the members this project calls.
package com.lorlevik.core.foundation.vc.wip.common;

import java.util.*;

public class MultiCheckoutObjectsCommand {
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: MultiCheckoutObjectsCommand.setFilter");
   }
   public void setComment(String a0) {
      throw new UnsupportedOperationException("stand-in: MultiCheckoutObjectsCommand.setComment");
   }
   public void setSource(com.lorlevik.core.meta.type.common.TypeInstance[] a0) {
      throw new UnsupportedOperationException("stand-in: MultiCheckoutObjectsCommand.setSource");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: MultiCheckoutObjectsCommand.execute");
   }
   public Map getReplacements() {
      throw new UnsupportedOperationException("stand-in: MultiCheckoutObjectsCommand.getReplacements");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance[] getResult() {
      throw new UnsupportedOperationException("stand-in: MultiCheckoutObjectsCommand.getResult");
   }
}
