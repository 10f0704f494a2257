// Stand-in for the platform's ArrayExpression: the list of constants on the right of IN.
package wt.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArrayExpression implements ColumnExpression {
   private final List<Object> values;

   public ArrayExpression(long[] values) throws QueryException {
      List<Object> list = new ArrayList<Object>(values.length);
      for (long value : values) {
         list.add(Long.valueOf(value));
      }
      this.values = Collections.unmodifiableList(list);
   }

   public ArrayExpression(Object[] values) {
      this.values = Collections.unmodifiableList(new ArrayList<Object>(Arrays.asList(values)));
   }

   public List<Object> getValues() {
      return values;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("(");
      for (int i = 0; i < values.size(); i++) {
         sb.append(i == 0 ? "" : ",").append(values.get(i));
      }
      return sb.append(')').toString();
   }
}
