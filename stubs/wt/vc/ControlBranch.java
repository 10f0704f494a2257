// Stand-in for the platform's ControlBranch: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public interface ControlBranch {
}
