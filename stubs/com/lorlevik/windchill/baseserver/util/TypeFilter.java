// Stand-in for the platform's TypeFilter: keeps only the members this project calls.
package com.lorlevik.windchill.baseserver.util;

import java.util.*;

public class TypeFilter {
   public static TypeFilter includeAll(Class[] a0) {
      throw new UnsupportedOperationException("stand-in: TypeFilter.includeAll");
   }
   public static TypeFilter includeAll() {
      throw new UnsupportedOperationException("stand-in: TypeFilter.includeAll");
   }
   public static TypeFilter includeAll(Class a0) {
      throw new UnsupportedOperationException("stand-in: TypeFilter.includeAll");
   }
}
