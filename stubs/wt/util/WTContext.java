// Stand-in for the platform's WTContext: keeps only the members this project calls.
package wt.util;

import java.util.*;

public class WTContext {
   public static WTContext getContext() {
      throw new UnsupportedOperationException("stand-in: WTContext.getContext");
   }
   public java.io.InputStream getResourceAsStream(String a0) {
      throw new UnsupportedOperationException("stand-in: WTContext.getResourceAsStream");
   }
   public Locale getLocale() {
      throw new UnsupportedOperationException("stand-in: WTContext.getLocale");
   }
   public Object getCodeBase() {
      throw new UnsupportedOperationException("stand-in: WTContext.getCodeBase");
   }
}
