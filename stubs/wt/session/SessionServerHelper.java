// Stand-in for the platform's SessionServerHelper: keeps only the members this project calls.
package wt.session;

import java.util.*;

public class SessionServerHelper {
   public static SessionServerHelper.ManagerApi manager;

   public static interface ManagerApi {
      boolean setAccessEnforced(boolean a0);
   }
}
