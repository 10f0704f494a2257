// Stand-in for the platform's WTContainer: keeps only the members this project calls.
package wt.inf.container;

import java.util.*;

public interface WTContainer {
   String getName();
}
