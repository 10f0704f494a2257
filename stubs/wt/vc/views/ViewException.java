// Stand-in for the platform's ViewException: keeps only the members this project calls.
package wt.vc.views;

import java.util.*;

public class ViewException extends wt.util.WTException {
   public ViewException(String a0, String a1, Object[] a2) {
      super(a0, a1, a2);
   }
   public ViewException() {
   }
}
