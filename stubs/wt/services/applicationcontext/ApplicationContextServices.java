// Stand-in for the platform's ApplicationContextServices: keeps only the members this project calls.
package wt.services.applicationcontext;

import java.util.*;

public interface ApplicationContextServices {
   Object getService(wt.associativity.BomDelegateFactory a0, wt.vc.Iterated a1, String a2, Object a3);
   Object getService(com.lorlevik.core.foundation.associativity.CopyOverDelegateFactory a0, Object a1, String a2, String a3);
   Object getService(com.lorlevik.core.foundation.associativity.VariationDelegateFactory a0, wt.vc.views.ViewManageable a1, String a2, Object a3);
}
