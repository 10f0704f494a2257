// Stand-in for the platform's ExistsExpression: EXISTS (subselect) in a where clause. The
// subselect is evaluated on its own (not correlated with the outer query).
package wt.query;

public class ExistsExpression implements WhereExpression {
   private final QuerySpec subSelect;

   public ExistsExpression(QuerySpec subSelect) {
      this.subSelect = subSelect;
   }

   public QuerySpec getSubSelect() {
      return subSelect;
   }

   @Override
   public String toString() {
      return "EXISTS (" + subSelect + ")";
   }
}
