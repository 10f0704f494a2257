// Stand-in for the platform's ApplicationContextFactory: keeps only the members this project calls.
package wt.services.applicationcontext;

import java.util.*;

public class ApplicationContextFactory {
   public static ApplicationContext getDefaultApplicationContextServices() {
      throw new UnsupportedOperationException("stand-in: ApplicationContextFactory.getDefaultApplicationContextServices");
   }
   public static ApplicationContext getTypedApplicationContextServices() {
      throw new UnsupportedOperationException("stand-in: ApplicationContextFactory.getTypedApplicationContextServices");
   }
}
