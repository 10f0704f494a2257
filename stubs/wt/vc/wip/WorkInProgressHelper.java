// Stand-in for the platform's WorkInProgressHelper: keeps only the members this project calls.
package wt.vc.wip;

import java.util.*;

public class WorkInProgressHelper {
   public static WorkInProgressHelper.ServiceApi service;
   public static boolean isCheckedOut(wt.part.WTPart a0) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: WorkInProgressHelper.isCheckedOut");
   }
   public static boolean isCheckedOut(Workable a0, wt.org.WTPrincipal a1) {
      throw new UnsupportedOperationException("stand-in: WorkInProgressHelper.isCheckedOut");
   }
   public static wt.query.SearchCondition getSearchCondition_WRK(Class a0) throws wt.query.QueryException {
      throw new UnsupportedOperationException("stand-in: WorkInProgressHelper.getSearchCondition_WRK");
   }
   public static wt.query.SearchCondition getSearchCondition_CO(Class a0) throws wt.query.QueryException {
      throw new UnsupportedOperationException("stand-in: WorkInProgressHelper.getSearchCondition_CO");
   }
   public static boolean isCheckedOut(Workable a0) {
      throw new UnsupportedOperationException("stand-in: WorkInProgressHelper.isCheckedOut");
   }
   public static boolean isWorkingCopy(Workable a0) {
      throw new UnsupportedOperationException("stand-in: WorkInProgressHelper.isWorkingCopy");
   }
   public static WorkInProgressHelper.StateApi getState(Workable a0) {
      throw new UnsupportedOperationException("stand-in: WorkInProgressHelper.getState");
   }
   public static boolean isCheckedOut(Workable a0, Object a1) {
      throw new UnsupportedOperationException("stand-in: WorkInProgressHelper.isCheckedOut");
   }

   public static interface ServiceApi {
      Workable workingCopyOf(Workable a0);
      Object getCheckoutFolder();
      void checkin(wt.fc.collections.WTKeyedHashMap a0);
      void checkin(wt.fc.collections.WTCollection a0, String a1);
      WorkInProgressHelper.ServiceApi.CheckoutApi checkout(Workable a0, Object a1, String a2);
      WorkInProgressHelper.ServiceApi.CheckoutApi checkout(wt.fc.collections.WTCollection a0, Object a1, String a2);

      public static interface CheckoutApi {
         Workable getWorkingCopy();
         Iterator persistableIterator();
      }
   }

   public static interface StateApi {
      Object getDisplay();
   }
}
