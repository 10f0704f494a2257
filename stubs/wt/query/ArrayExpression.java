// Stand-in for the platform's ArrayExpression: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class ArrayExpression {
   public ArrayExpression(long[] a0) throws QueryException {
   }
   public ArrayExpression(Long[] a0) {
   }
   public ArrayExpression() {
   }
}
