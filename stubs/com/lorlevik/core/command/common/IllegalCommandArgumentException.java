// Stand-in for the platform's IllegalCommandArgumentException: keeps only the members this project calls.
package com.lorlevik.core.command.common;

import java.util.*;

public class IllegalCommandArgumentException extends CommandException {
   public IllegalCommandArgumentException(String a0) {
      super(a0);
   }
   public IllegalCommandArgumentException() {
   }
}
