// Stand-in for the platform's InstalledProperties: keeps only the members this project calls.
package wt.util;

import java.util.*;

public class InstalledProperties {
   public static boolean isInstalled(String a0) {
      throw new UnsupportedOperationException("stand-in: InstalledProperties.isInstalled");
   }
}
