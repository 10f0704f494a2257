// Stand-in for the platform's NotAuthorizedException: the current user lacks a permission.
package wt.access;

public class NotAuthorizedException extends wt.util.WTException {
   public NotAuthorizedException(String message) {
      super(message);
   }
}
