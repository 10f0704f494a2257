// Stand-in for the platform's IllegalFormatException: an identifier string or join that cannot be
// read.
package com.lorlevik.core.meta.common;

public class IllegalFormatException extends wt.util.WTException {
   public IllegalFormatException() {
   }

   public IllegalFormatException(String message) {
      super(message);
   }
}
