// Stand-in for the platform's OrderBy: one sort key of a query, ascending or descending.
package wt.query;

public class OrderBy {
   private final ColumnExpression expression;
   private final boolean descending;

   public OrderBy(ColumnExpression expression, boolean descending) throws QueryException {
      if (expression == null) {
         throw new QueryException("OrderBy without expression");
      }
      this.expression = expression;
      this.descending = descending;
   }

   public ColumnExpression getExpression() {
      return expression;
   }

   public boolean isDescending() {
      return descending;
   }

   @Override
   public String toString() {
      return expression + (descending ? " DESC" : " ASC");
   }
}
