// Stand-in for the platform's CommandDelegateUtility: keeps only the members this project calls.
package com.lorlevik.core.command.common.delegate;

import java.util.*;

public class CommandDelegateUtility {
   public static void validateCommand(com.lorlevik.core.command.common.Command a0, Class a1) {
      throw new UnsupportedOperationException("stand-in: CommandDelegateUtility.validateCommand");
   }
}
