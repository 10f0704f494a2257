package com.lorlevik.core.foundation.associativity.util;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The associativity module's shared logger, for code that logs without a logger of its own.
 */
public final class AssociativityLogger {
   /**
    * The logger is named after the package, so the package's entry in the log configuration sets
    * its level.
    */
   private static final Logger LOGGER = LogR.getLogger("com.lorlevik.core.foundation.associativity");

   private AssociativityLogger() {
   }

   /**
    * Lets callers skip building costly debug messages while debug output is off.
    */
   public static boolean isDebugEnabled() {
      return LOGGER.isDebugEnabled();
   }

   public static void debug(String message) {
      LOGGER.debug(message);
   }

   public static void warn(String message) {
      LOGGER.warn(message);
   }
}
