// Stand-in for the platform's WTRuntimeException: an unchecked wrapper around a nested throwable.
package wt.util;

public class WTRuntimeException extends RuntimeException {
   public WTRuntimeException(Throwable nested) {
      super(nested);
   }

   public WTRuntimeException(String message) {
      super(message);
   }

   public Object getNestedThrowable() {
      return getCause();
   }
}
