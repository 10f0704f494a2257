// Stand-in for the platform's WTUser: a user principal with a name.
package wt.org;

public class WTUser extends WTPrincipal {
   protected WTUser(String name) {
      super(name);
   }

   public static WTUser newWTUser(String name) {
      return new WTUser(name);
   }
}
