// Stand-in for the platform's SavePersistentEntitySubCommandDelegate: keeps only the members this project calls.
package com.lorlevik.core.command.server.delegate.entity;

import java.util.*;

public class SavePersistentEntitySubCommandDelegate {
   public static boolean DEBUG;
   public SavePersistentEntitySubCommandDelegate.DebugLogApi getDebugLog(com.lorlevik.core.command.common.Command a0) {
      throw new UnsupportedOperationException("stand-in: SavePersistentEntitySubCommandDelegate.getDebugLog");
   }

   public static interface DebugLogApi {
      void enter(String a0, String a1, Object[] a2);
   }
}
