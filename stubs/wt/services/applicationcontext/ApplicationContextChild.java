// Stand-in for the platform's ApplicationContextChild: keeps only the members this project calls.
package wt.services.applicationcontext;

import java.util.*;

public interface ApplicationContextChild {
   ApplicationContext getApplicationContext();
   void setApplicationContext(ApplicationContext a0) throws wt.util.WTPropertyVetoException;
}
