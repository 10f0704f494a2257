// Stand-in for the platform's SessionHelper: keeps only the members this project calls.
package wt.session;

import java.util.*;

public class SessionHelper {
   public static SessionHelper.ManagerApi manager;
   public static wt.org.WTPrincipal getPrincipal() {
      throw new UnsupportedOperationException("stand-in: SessionHelper.getPrincipal");
   }

   public static interface ManagerApi {
      Object getPrincipal();
   }
}
