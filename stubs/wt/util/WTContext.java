// Stand-in for the platform's WTContext: the context of the running code: its locale, code base
// and class-path resources.
package wt.util;

import java.util.Locale;

public class WTContext {
   private static final WTContext CONTEXT = new WTContext();

   private Locale locale = Locale.getDefault();

   public static WTContext getContext() {
      return CONTEXT;
   }

   /** A resource on the class path ("/com/x/y.properties" or "com/x/y.properties"), or null. */
   public java.io.InputStream getResourceAsStream(String name) {
      return WTContext.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
   }

   public Locale getLocale() {
      return locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   /** The server's base URL, from the "wt.server.codebase" property (default http://localhost/). */
   public Object getCodeBase() {
      return System.getProperty("wt.server.codebase", "http://localhost/");
   }
}
