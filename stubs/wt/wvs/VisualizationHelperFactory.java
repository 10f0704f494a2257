// Stand-in for the platform's VisualizationHelperFactory: keeps only the members this project calls.
package wt.wvs;

import java.util.*;

public class VisualizationHelperFactory {
   public VisualizationHelperIfc getHelper() {
      throw new UnsupportedOperationException("stand-in: VisualizationHelperFactory.getHelper");
   }
}
