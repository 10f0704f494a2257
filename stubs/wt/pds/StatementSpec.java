// Stand-in for the platform's StatementSpec: keeps only the members this project calls.
package wt.pds;

import java.util.*;

public interface StatementSpec {
}
