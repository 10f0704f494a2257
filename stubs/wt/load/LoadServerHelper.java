// Stand-in for the platform's LoadServerHelper: keeps only the members this project calls.
package wt.load;

import java.util.*;

public class LoadServerHelper {
   public static void printMessage(String a0) {
      throw new UnsupportedOperationException("stand-in: LoadServerHelper.printMessage");
   }
   public static String getValue(String a0, Hashtable a1, Hashtable a2, int a3) {
      throw new UnsupportedOperationException("stand-in: LoadServerHelper.getValue");
   }
   public static Object getCacheValue(String a0) {
      throw new UnsupportedOperationException("stand-in: LoadServerHelper.getCacheValue");
   }
   public static void removeCacheValue(String a0) {
      throw new UnsupportedOperationException("stand-in: LoadServerHelper.removeCacheValue");
   }
   public static void setCacheValue(String a0, Object a1) {
      throw new UnsupportedOperationException("stand-in: LoadServerHelper.setCacheValue");
   }
}
