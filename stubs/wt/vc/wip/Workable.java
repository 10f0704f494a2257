// Stand-in for the platform's Workable: keeps only the members this project calls.
package wt.vc.wip;

import java.util.*;

public interface Workable extends wt.fc.Persistable {
   Workable.CheckoutInfoApi getCheckoutInfo();
   Map getReplacements();

   public static interface CheckoutInfoApi {
      WorkInProgressState getState();
   }
}
