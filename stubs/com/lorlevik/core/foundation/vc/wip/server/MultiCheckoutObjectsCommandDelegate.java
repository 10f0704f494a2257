// Stand-in for the platform's delegate of MultiCheckoutObjectsCommand: checks out every source in
// order; results in source order, replacements of all of them on the command.
package com.lorlevik.core.foundation.vc.wip.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.foundation.vc.wip.common.MultiCheckoutObjectsCommand;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class MultiCheckoutObjectsCommandDelegate extends AbstractRemoteCommandDelegate {
   @Override
   protected Command doExecution(Command command) throws CommandException {
      CommandDelegateUtility.validateCommand(command, MultiCheckoutObjectsCommand.class);
      MultiCheckoutObjectsCommand checkout = (MultiCheckoutObjectsCommand) command;
      TypeInstance[] sources = checkout.getSource() == null ? new TypeInstance[0] : checkout.getSource();
      TypeInstance[] results = new TypeInstance[sources.length];
      Map<TypeInstanceIdentifier, TypeInstanceIdentifier> replacements = new LinkedHashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>();
      for (int i = 0; i < sources.length; i++) {
         Map<TypeInstanceIdentifier, TypeInstanceIdentifier> own = new LinkedHashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>();
         results[i] = WorkingCopies.checkOut(sources[i], checkout.getFilter(), checkout.getComment(), own);
         replacements.putAll(own);
      }
      checkout.setResult(results);
      checkout.setReplacements(replacements);
      return checkout;
   }
}
