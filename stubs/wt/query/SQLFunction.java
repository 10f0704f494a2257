// Stand-in for the platform's SQLFunction: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class SQLFunction {
   public static ClassAttribute newSQLFunction(String a0, ClassAttribute a1, ConstantExpression a2) throws QueryException {
      throw new UnsupportedOperationException("stand-in: SQLFunction.newSQLFunction");
   }
}
