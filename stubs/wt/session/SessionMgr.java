// Stand-in for the platform's SessionMgr: keeps only the members this project calls.
package wt.session;

import java.util.*;

public class SessionMgr {
   public static wt.org.WTPrincipal getPrincipal() {
      throw new UnsupportedOperationException("stand-in: SessionMgr.getPrincipal");
   }
}
