// Stand-in for the platform's OwnershipIndependentLatestConfigSpec: keeps only the members this project calls.
package wt.vc.config;

import java.util.*;

public class OwnershipIndependentLatestConfigSpec {
   public wt.fc.QueryResult process(wt.fc.QueryResult a0) throws wt.util.WTException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: OwnershipIndependentLatestConfigSpec.process");
   }
}
