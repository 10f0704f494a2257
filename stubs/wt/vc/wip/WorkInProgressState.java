// Stand-in for the platform's WorkInProgressState: keeps only the members this project calls.
package wt.vc.wip;

import java.util.*;

public class WorkInProgressState {
   public static WorkInProgressState CHECKED_OUT = new WorkInProgressState();
   public static WorkInProgressState TO_CHECKED_IN = new WorkInProgressState();
}
