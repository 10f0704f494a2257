// Stand-in for the platform's CommandException: keeps only the members this project calls.
package com.lorlevik.core.command.common;

import java.util.*;

public class CommandException extends wt.util.WTException {
   public CommandException(Exception a0) {
      super(a0);
   }
   public CommandException(Exception a0, String a1) {
      super(a0, a1);
   }
   public CommandException(wt.util.WTException a0) {
      super(a0);
   }
   public CommandException(String a0) {
      super(a0);
   }
   public CommandException() {
   }
}
