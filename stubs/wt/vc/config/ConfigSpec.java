// Stand-in for the platform's ConfigSpec: picks iterations out of a set of iterations. Specs are
// serializable; stored objects they name are kept by reference.
package wt.vc.config;

import wt.fc.QueryResult;
import wt.util.WTException;

public interface ConfigSpec extends java.io.Serializable {
   /** The iterations of the given ones that the spec selects. */
   QueryResult process(QueryResult iterations) throws WTException;
}
