// Stand-in for the platform's WTContained: keeps only the members this project calls.
package wt.inf.container;

import java.util.*;

public interface WTContained {
   Object getContainerReference();
   void setContainerReference(WTContainerRef a0);
   WTContainer getContainer();
}
