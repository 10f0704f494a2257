// Stand-in for the platform's IteratedOrderByPrimitive: keeps only the members this project calls.
package wt.vc.config;

import java.util.*;

public class IteratedOrderByPrimitive {
   public void appendOrderBy(wt.query.QuerySpec a0, int a1, boolean a2) throws wt.query.QueryException {
      throw new UnsupportedOperationException("stand-in: IteratedOrderByPrimitive.appendOrderBy");
   }
}
