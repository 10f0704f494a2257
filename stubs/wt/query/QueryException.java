// Stand-in for the platform's QueryException: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class QueryException extends wt.util.WTException {
}
