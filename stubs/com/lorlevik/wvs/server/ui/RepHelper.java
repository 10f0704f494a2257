// Stand-in for the platform's RepHelper: keeps only the members this project calls.
package com.lorlevik.wvs.server.ui;

import java.util.*;

public class RepHelper {
   public static Object getEDFileDownloadURL(String a0) {
      throw new UnsupportedOperationException("stand-in: RepHelper.getEDFileDownloadURL");
   }
   public static Object getEDMFileDownloadURL(String a0) {
      throw new UnsupportedOperationException("stand-in: RepHelper.getEDMFileDownloadURL");
   }
   public static Object getDownloadURLTemplate() {
      throw new UnsupportedOperationException("stand-in: RepHelper.getDownloadURLTemplate");
   }
}
