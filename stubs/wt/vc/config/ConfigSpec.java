// Stand-in for the platform's ConfigSpec: picks iterations out of a set of iterations.
package wt.vc.config;

import wt.fc.QueryResult;
import wt.util.WTException;

public interface ConfigSpec {
   /** The iterations of the given ones that the spec selects. */
   QueryResult process(QueryResult iterations) throws WTException;
}
