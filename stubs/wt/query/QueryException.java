// Stand-in for the platform's QueryException: a query that cannot be built or evaluated.
package wt.query;

public class QueryException extends wt.util.WTException {
   public QueryException(String message) {
      super(message);
   }

   public QueryException(Throwable cause) {
      super(cause);
   }
}
