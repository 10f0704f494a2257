// Stand-in for the platform's SavePersistentEntitySubCommandDelegate: base of the delegates that
// save one entry of a SavePersistentEntitySubCommand batch.
package com.lorlevik.core.command.server.delegate.entity;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;

public class SavePersistentEntitySubCommandDelegate {
   public static boolean DEBUG;

   protected Command doExecution(Command command) throws CommandException {
      throw new CommandException(getClass().getName() + " does not execute " + command.getClass().getName());
   }

   public AbstractRemoteCommandDelegate.DebugLogApi getDebugLog(Command command) {
      return new AbstractRemoteCommandDelegate().getDebugLog(command);
   }
}
