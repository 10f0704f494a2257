// Stand-in for the platform's CopyRules: keeps only the members this project calls.
package wt.enterprise;

import java.util.*;

public class CopyRules {
   public CopyRules(boolean a0) {
   }
   public void addRelationship(Class a0, Class a1, String a2) {
      throw new UnsupportedOperationException("stand-in: CopyRules.addRelationship");
   }
   public CopyRules() {
   }
}
