// Stand-in for the platform's OwnershipIndependentLatestConfigSpec: like LatestConfigSpec, but a
// checked out iteration always gives its original, whoever owns the working copy.
package wt.vc.config;

import wt.fc.QueryResult;
import wt.util.WTException;

public class OwnershipIndependentLatestConfigSpec extends LatestConfigSpec {
   @Override
   public QueryResult process(QueryResult iterations) throws WTException {
      return new QueryResult(latestPerMaster(ConfigHelper.toList(iterations), null));
   }
}
