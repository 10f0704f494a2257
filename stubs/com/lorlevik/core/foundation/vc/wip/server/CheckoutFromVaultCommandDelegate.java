// Stand-in for the platform's delegate of CheckoutFromVaultCommand: checks out the source and sets
// the working copy's type instance as result and its replacements on the command.
package com.lorlevik.core.foundation.vc.wip.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.foundation.vc.wip.common.CheckoutFromVaultCommand;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class CheckoutFromVaultCommandDelegate extends AbstractRemoteCommandDelegate {
   @Override
   protected Command doExecution(Command command) throws CommandException {
      CommandDelegateUtility.validateCommand(command, CheckoutFromVaultCommand.class);
      CheckoutFromVaultCommand checkout = (CheckoutFromVaultCommand) command;
      if (checkout.getSource() == null) {
         throw new CommandException("No source to check out");
      }
      Map<TypeInstanceIdentifier, TypeInstanceIdentifier> replacements = new LinkedHashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>();
      checkout.setResult(WorkingCopies.checkOut(checkout.getSource(), checkout.getFilter(), "", replacements));
      checkout.setWorkingCopy(new CheckoutFromVaultCommand.WorkingCopy(replacements));
      return checkout;
   }
}
