// Stand-in for the platform's DynamicEnumerationHelper: keeps only the members this project calls.
package wt.fc.dynamicenum;

import java.util.*;

public class DynamicEnumerationHelper {
   public static DynamicEnumerationHelper.SortedValueSetApi getSortedValueSet(Object a0, String a1, boolean a2, wt.fc.EnumeratedTypeComparator.AscendingOnOrder a3) {
      throw new UnsupportedOperationException("stand-in: DynamicEnumerationHelper.getSortedValueSet");
   }

   public static interface SortedValueSetApi {
      Object[] toArray();
   }
}
