// Stand-in for the platform's ConstantExpression: a constant value in a query.
package wt.query;

public class ConstantExpression implements ColumnExpression {
   private final Object value;

   public ConstantExpression(Object value) {
      this.value = value;
   }

   public ConstantExpression(Boolean value) {
      this.value = value;
   }

   public ConstantExpression(Integer value) throws QueryException {
      this.value = value;
   }

   public Object getValue() {
      return value;
   }

   @Override
   public String toString() {
      return value instanceof String ? "'" + value + "'" : String.valueOf(value);
   }
}
