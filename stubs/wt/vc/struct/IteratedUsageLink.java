// Stand-in for the platform's IteratedUsageLink: keeps only the members this project calls.
package wt.vc.struct;

import java.util.*;

public interface IteratedUsageLink {
}
