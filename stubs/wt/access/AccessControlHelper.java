// Stand-in for the platform's AccessControlHelper: keeps only the members this project calls.
package wt.access;

import java.util.*;

public class AccessControlHelper {
   public static AccessControlHelper.ManagerApi manager;

   public static interface ManagerApi {
      boolean checkAccess(wt.vc.Iterated a0, AccessPermission a1);
   }
}
