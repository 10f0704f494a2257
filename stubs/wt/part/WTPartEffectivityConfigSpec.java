// Stand-in for the platform's WTPartEffectivityConfigSpec: keeps only the members this project calls.
package wt.part;

import java.util.*;

public interface WTPartEffectivityConfigSpec {
   wt.vc.views.View getView();
}
