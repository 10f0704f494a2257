// Stand-in for the platform's SessionServerHelper: keeps the per-thread access-enforcement flag
// (on by default) that AccessControlHelper reads.
package wt.session;

public class SessionServerHelper {
   public static final SessionServerHelper manager = new SessionServerHelper();

   private static final ThreadLocal<Boolean> ENFORCED = new ThreadLocal<Boolean>() {
      @Override
      protected Boolean initialValue() {
         return Boolean.TRUE;
      }
   };

   /** Sets whether access is enforced on this thread and returns the previous setting. */
   public boolean setAccessEnforced(boolean enforced) {
      boolean previous = ENFORCED.get();
      ENFORCED.set(enforced);
      return previous;
   }

   public boolean isAccessEnforced() {
      return ENFORCED.get();
   }
}
