// Stand-in for the platform's FromClause: the ordered from-clause entries of a query.
package wt.query;

import java.util.ArrayList;
import java.util.List;

public class FromClause {
   private final List<TableExpression> entries = new ArrayList<TableExpression>();

   int add(TableExpression expression) {
      entries.add(expression);
      return entries.size() - 1;
   }

   public TableExpression getTableExpressionAt(int index) {
      return entries.get(index);
   }

   public int getCount() {
      return entries.size();
   }

   List<TableExpression> entries() {
      return entries;
   }
}
