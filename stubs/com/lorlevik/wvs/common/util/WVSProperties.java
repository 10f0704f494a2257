// Stand-in for the platform's WVSProperties: keeps only the members this project calls.
package com.lorlevik.wvs.common.util;

import java.util.*;

public class WVSProperties {
   public static Object getFullJspDirectory() {
      throw new UnsupportedOperationException("stand-in: WVSProperties.getFullJspDirectory");
   }
}
