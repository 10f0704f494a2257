// Stand-in for the platform's ExistsExpression: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class ExistsExpression {
   public ExistsExpression(QuerySpec a0) {
   }
   public ExistsExpression() {
   }
}
