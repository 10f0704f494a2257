// Stand-in for the platform's ViewException: a failure of a view operation.
package wt.vc.views;

public class ViewException extends wt.util.WTException {
   public ViewException(String resource, String key, Object[] params) {
      super(resource, key, params);
   }

   public ViewException(String message) {
      super(message);
   }
}
