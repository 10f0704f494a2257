// Stand-in for the platform's Visualizer: keeps only the members this project calls.
package com.lorlevik.wvs.common.ui;

import java.util.*;

public class Visualizer {
   public static String getPVConfigURL(String a0, Object a1, boolean a2, Locale a3) {
      throw new UnsupportedOperationException("stand-in: Visualizer.getPVConfigURL");
   }
}
