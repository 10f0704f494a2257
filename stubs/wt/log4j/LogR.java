// Stand-in for the platform's LogR: keeps only the members this project calls.
package wt.log4j;

import java.util.*;

public class LogR {
   public static org.apache.log4j.Logger getLogger(String a0) {
      throw new UnsupportedOperationException("stand-in: LogR.getLogger");
   }
}
