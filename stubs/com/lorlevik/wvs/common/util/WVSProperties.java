// Stand-in for the platform's WVSProperties: the visualization settings, read through
// WTProperties: the directory of the visualization pages ("wvs.jspDirectory", default "wvs").
package com.lorlevik.wvs.common.util;

import wt.util.WTContext;
import wt.util.WTProperties;

public class WVSProperties {
   public static final String JSP_DIRECTORY = "wvs.jspDirectory";

   /** The pages' directory under the server's code base, without a trailing slash. */
   public static String getFullJspDirectory() {
      String codeBase = String.valueOf(WTContext.getContext().getCodeBase());
      if (!codeBase.endsWith("/")) {
         codeBase += "/";
      }
      return codeBase + WTProperties.getLocalProperties().getProperty(JSP_DIRECTORY, "wvs");
   }
}
