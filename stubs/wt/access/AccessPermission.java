// Stand-in for the platform's AccessPermission: keeps only the members this project calls.
package wt.access;

import java.util.*;

public class AccessPermission {
   public static AccessPermission MODIFY = new AccessPermission();
}
