// Stand-in for the platform's BuildStatus: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class BuildStatus {
   public static BuildStatus NOT_BUILT = new BuildStatus();
}
