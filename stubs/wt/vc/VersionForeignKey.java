// Stand-in for the platform's VersionForeignKey: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public class VersionForeignKey {
   public static Object newVersionForeignKey(Class a0, long a1) {
      throw new UnsupportedOperationException("stand-in: VersionForeignKey.newVersionForeignKey");
   }
}
