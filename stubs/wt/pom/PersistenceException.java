// Stand-in for the platform's PersistenceException: a store operation failed.
package wt.pom;

public class PersistenceException extends wt.util.WTException {
   public PersistenceException() {
   }

   public PersistenceException(String message) {
      super(message);
   }
}
