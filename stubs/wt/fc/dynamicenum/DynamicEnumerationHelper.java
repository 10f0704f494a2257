// Stand-in for the platform's DynamicEnumerationHelper: the values of an enumerated class (read
// through its static get<SimpleName>Set()), in the class's order.
package wt.fc.dynamicenum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DynamicEnumerationHelper {
   public static List<Object> getSortedValueSet(Object context, String className, boolean selectableOnly,
         wt.fc.EnumeratedTypeComparator.AscendingOnOrder order) throws wt.util.WTException {
      try {
         Class<?> type = Class.forName(className);
         Object values = type.getMethod("get" + type.getSimpleName() + "Set").invoke(null);
         List<Object> result = new ArrayList<Object>(Arrays.asList((Object[]) values));
         if (selectableOnly) {
            result.removeIf(value -> value instanceof wt.fc.EnumeratedType && !((wt.fc.EnumeratedType) value).isSelectable());
         }
         return result;
      } catch (ReflectiveOperationException e) {
         throw new wt.util.WTException(e, "no enumeration " + className);
      }
   }
}
