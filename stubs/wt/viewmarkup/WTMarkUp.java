// Stand-in for the platform's WTMarkUp: keeps only the members this project calls.
package wt.viewmarkup;

import java.util.*;

public interface WTMarkUp extends wt.fc.Persistable {
   String getName();
   void setAllowCopyForward(boolean a0);
}
