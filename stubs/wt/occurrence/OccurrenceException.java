// Stand-in for the platform's OccurrenceException: a failure of an occurrence operation.
package wt.occurrence;

public class OccurrenceException extends wt.util.WTException {
   public OccurrenceException() {
   }

   public OccurrenceException(String message) {
      super(message);
   }
}
