// Stand-in for the platform's VersionReference: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public class VersionReference {
   public static VersionReference newVersionReference(Object a0) {
      throw new UnsupportedOperationException("stand-in: VersionReference.newVersionReference");
   }
}
