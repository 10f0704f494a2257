// Stand-in for the platform's CheckoutFromVaultCommand: keeps only the members this project calls.
package com.lorlevik.core.foundation.vc.wip.common;

import java.util.*;

public class CheckoutFromVaultCommand {
   public void setFilter(com.lorlevik.core.meta.container.common.AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: CheckoutFromVaultCommand.setFilter");
   }
   public void setSource(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: CheckoutFromVaultCommand.setSource");
   }
   public void setHandleAlternateExpansion(boolean a0) {
      throw new UnsupportedOperationException("stand-in: CheckoutFromVaultCommand.setHandleAlternateExpansion");
   }
   public Object execute() {
      throw new UnsupportedOperationException("stand-in: CheckoutFromVaultCommand.execute");
   }
   public CheckoutFromVaultCommand.WorkingCopyApi getWorkingCopy() {
      throw new UnsupportedOperationException("stand-in: CheckoutFromVaultCommand.getWorkingCopy");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance getResult() {
      throw new UnsupportedOperationException("stand-in: CheckoutFromVaultCommand.getResult");
   }
   public void setLocale(Locale a0) {
      throw new UnsupportedOperationException("stand-in: CheckoutFromVaultCommand.setLocale");
   }

   public static interface WorkingCopyApi {
      Map getReplacements();
   }
}
