// Stand-in for the platform's ReflectionHelper: keeps only the members this project calls.
package wt.introspection;

import java.util.*;

public class ReflectionHelper {
   public static Object dynamicInvoke(String a0, String a1, Class[] a2, Object[] a3) {
      throw new UnsupportedOperationException("stand-in: ReflectionHelper.dynamicInvoke");
   }
}
