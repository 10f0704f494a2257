// Stand-in for the platform's VersionControlException: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public class VersionControlException extends wt.util.WTException {
}
