// Stand-in for the platform's MethodLocalMap: keeps only the members this project calls.
package wt.method;

import java.util.*;

public class MethodLocalMap extends HashMap {
}
