// Stand-in for the platform's LogR: hands out log4j loggers by name.
package wt.log4j;

import org.apache.log4j.Logger;

public class LogR {
   public static Logger getLogger(String name) {
      return Logger.getLogger(name);
   }
}
