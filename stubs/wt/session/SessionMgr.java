// Stand-in for the platform's SessionMgr: answers the session's current principal.
package wt.session;

public class SessionMgr {
   public static wt.org.WTPrincipal getPrincipal() {
      return SessionHelper.getPrincipal();
   }
}
