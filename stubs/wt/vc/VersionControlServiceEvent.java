// Stand-in for the platform's VersionControlServiceEvent: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public class VersionControlServiceEvent {
   public static Object generateEventKey(String a0) {
      throw new UnsupportedOperationException("stand-in: VersionControlServiceEvent.generateEventKey");
   }
}
