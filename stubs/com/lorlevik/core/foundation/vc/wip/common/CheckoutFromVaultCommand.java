// Stand-in for the platform's CheckoutFromVaultCommand: checks out the source's object (or takes the
// session user's existing working copy); execute() hands it to the registered delegate. Keeps the
// resulting working copy's type instance and the replacements (original identifier -> working
// copy identifier, for the part and its usage links).
package com.lorlevik.core.foundation.vc.wip.common;

import java.util.*;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class CheckoutFromVaultCommand extends AbstractEntityCommand {
   private boolean handleAlternateExpansion;
   private WorkingCopyApi workingCopy;

   public void setHandleAlternateExpansion(boolean handleAlternateExpansion) {
      this.handleAlternateExpansion = handleAlternateExpansion;
   }

   public boolean isHandleAlternateExpansion() {
      return handleAlternateExpansion;
   }

   public CheckoutFromVaultCommand.WorkingCopyApi getWorkingCopy() {
      return workingCopy;
   }

   public void setWorkingCopy(CheckoutFromVaultCommand.WorkingCopyApi workingCopy) {
      this.workingCopy = workingCopy;
   }

   public static interface WorkingCopyApi {
      Map getReplacements();
   }

   /** The working copy's replacements. */
   public static class WorkingCopy implements WorkingCopyApi {
      private final Map<TypeInstanceIdentifier, TypeInstanceIdentifier> replacements;

      public WorkingCopy(Map<TypeInstanceIdentifier, TypeInstanceIdentifier> replacements) {
         this.replacements = replacements;
      }

      public Map getReplacements() {
         return replacements;
      }
   }
}
