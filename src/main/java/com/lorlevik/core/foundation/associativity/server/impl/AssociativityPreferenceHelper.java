package com.lorlevik.core.foundation.associativity.server.impl;

import java.util.*;

public class AssociativityPreferenceHelper {
   public static Object getPreference(String a0) throws wt.util.WTException {
      throw new UnsupportedOperationException("stand-in: AssociativityPreferenceHelper.getPreference");
   }
   public static Object getPreference(wt.inf.container.WTContainerRef a0, String a1, wt.org.WTUser a2) {
      throw new UnsupportedOperationException("stand-in: AssociativityPreferenceHelper.getPreference");
   }
   public static Object getPreference(wt.org.WTUser a0, String a1) {
      throw new UnsupportedOperationException("stand-in: AssociativityPreferenceHelper.getPreference");
   }
}
