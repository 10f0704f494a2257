// Stand-in for the platform's OrderBy: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class OrderBy {
   public OrderBy(ClassAttribute a0, boolean a1) throws QueryException {
   }
   public OrderBy() {
   }
}
