// Stand-in for the platform's ConstantExpression: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class ConstantExpression {
   public ConstantExpression(Boolean a0) {
   }
   public ConstantExpression(Integer a0) throws QueryException {
   }
   public ConstantExpression() {
   }
}
