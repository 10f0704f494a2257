// Stand-in for the platform's NullTableExpression: a from-clause entry with exactly one empty row
// (SELECT ... FROM DUAL).
package wt.query;

public class NullTableExpression implements TableExpression {
   @Override
   public String toString() {
      return "DUAL";
   }
}
