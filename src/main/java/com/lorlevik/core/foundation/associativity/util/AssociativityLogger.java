package com.lorlevik.core.foundation.associativity.util;

import java.util.*;

public class AssociativityLogger {
   public static void debug(String a0) {
      throw new UnsupportedOperationException("stand-in: AssociativityLogger.debug");
   }
   public static boolean isDebugEnabled() {
      throw new UnsupportedOperationException("stand-in: AssociativityLogger.isDebugEnabled");
   }
   public static void warn(String a0) {
      throw new UnsupportedOperationException("stand-in: AssociativityLogger.warn");
   }
}
