// Stand-in for the platform's ViewManageable: keeps only the members this project calls.
package wt.vc.views;

import java.util.*;

public interface ViewManageable {
   ViewReference getView() throws wt.util.WTException, wt.util.WTPropertyVetoException;
   wt.vc.Mastered getMaster();
   Object getVariation1();
   Object getVariation2();
   Object getViewName();
}
