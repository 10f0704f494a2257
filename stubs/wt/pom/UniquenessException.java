// Stand-in for the platform's UniquenessException: keeps only the members this project calls.
package wt.pom;

import java.util.*;

public interface UniquenessException {
}
