// Stand-in for the platform's SessionHelper: the session's one current user (an administrator
// named "Administrator" until a test sets another) and the session locale.
package wt.session;

import java.util.Locale;

import wt.org.WTPrincipal;
import wt.org.WTUser;

public class SessionHelper {
   public static final SessionHelper manager = new SessionHelper();

   /**
    * All threads share it; the platform's is per-session.
    */
   private static volatile WTPrincipal principal = WTUser.newWTUser("Administrator");
   private static volatile Locale locale = Locale.getDefault();

   public static WTPrincipal getPrincipal() {
      return principal;
   }

   /** Makes the given principal the current one (for tests). */
   public static void setPrincipal(WTPrincipal newPrincipal) {
      principal = newPrincipal;
   }

   public static Locale getLocale() {
      return locale;
   }

   public static void setLocale(Locale newLocale) {
      locale = newLocale;
   }
}
