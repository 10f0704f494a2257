// Stand-in for the platform's VisualizationHelperIfc: keeps only the members this project calls.
package wt.wvs;

import java.util.*;

public interface VisualizationHelperIfc {
   wt.representation.Representation getRepresentation(wt.vc.Iterated a0);
   void copyDerivedImage(wt.viewmarkup.DerivedImage a0, wt.representation.Representable a1, boolean a2, boolean a3, boolean a4, Object a5, boolean a6);
}
