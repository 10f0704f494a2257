// Stand-in for the platform's IteratedOrderByPrimitive: orders a query's iterations by their
// iteration number.
package wt.vc.config;

public class IteratedOrderByPrimitive {
   public void appendOrderBy(wt.query.QuerySpec qs, int index, boolean descending) throws wt.query.QueryException {
      qs.appendOrderBy(new wt.query.OrderBy(new wt.query.ClassAttribute(wt.vc.Iterated.class, "iterationInfo.identifier.iterationSortId"), descending),
            new int[] { index });
   }
}
