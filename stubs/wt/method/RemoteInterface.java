// Stand-in for the platform's RemoteInterface: keeps only the members this project calls.
package wt.method;

import java.util.*;

public @interface RemoteInterface {
}
