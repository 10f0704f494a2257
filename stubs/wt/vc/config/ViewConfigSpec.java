// Stand-in for the platform's ViewConfigSpec: keeps only the members this project calls.
package wt.vc.config;

import java.util.*;

public class ViewConfigSpec {
   public static Object newViewConfigSpec(Object a0) {
      throw new UnsupportedOperationException("stand-in: ViewConfigSpec.newViewConfigSpec");
   }
   public static ViewConfigSpec newViewConfigSpec(wt.vc.views.View a0) throws wt.util.WTException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: ViewConfigSpec.newViewConfigSpec");
   }
   public void setParentIncluded(boolean a0) throws wt.util.WTException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: ViewConfigSpec.setParentIncluded");
   }
   public wt.fc.QueryResult process(wt.fc.QueryResult a0) throws wt.util.WTException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: ViewConfigSpec.process");
   }
}
