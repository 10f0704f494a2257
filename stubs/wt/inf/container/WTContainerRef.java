// Stand-in for the platform's WTContainerRef: keeps only the members this project calls.
package wt.inf.container;

import java.util.*;

public interface WTContainerRef {
}
