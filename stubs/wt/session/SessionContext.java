// Stand-in for the platform's SessionContext: keeps only the members this project calls.
package wt.session;

import java.util.*;

public class SessionContext {
   public static SessionContext getContext() {
      throw new UnsupportedOperationException("stand-in: SessionContext.getContext");
   }
   public Object getSessionId() {
      throw new UnsupportedOperationException("stand-in: SessionContext.getSessionId");
   }
}
