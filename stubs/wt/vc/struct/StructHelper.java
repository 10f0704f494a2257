// Stand-in for the platform's StructHelper: walks the stored structure links of iterations
// (role A is the iteration): uses, described-by and reference links.
package wt.vc.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

public class StructHelper {
   public static final StructHelper.Service service = new StructHelper.Service();

   /** Structure navigation. */
   public static class Service {
      /** The part's usage links, or the masters they use when onlyOtherSide. */
      public QueryResult navigateUses(Persistable iteration, boolean onlyOtherSide) {
         return navigateUses(iteration, IteratedUsageLink.class, onlyOtherSide);
      }

      public QueryResult navigateUses(Persistable iteration, Class linkClass, boolean onlyOtherSide) {
         return new QueryResult(fromRoleA(iteration, linkClass, onlyOtherSide));
      }

      public WTKeyedMap navigateDescribedBys(WTCollection iterations, boolean onlyOtherSide) throws WTException {
         return navigateDescribedBys(iterations, IteratedDescribeLink.class, onlyOtherSide);
      }

      /** Per iteration, its describe links of the class (or the describing objects). */
      public WTKeyedMap navigateDescribedBys(WTCollection iterations, Class linkClass, boolean onlyOtherSide) throws WTException {
         return byRoleA(iterations, linkClass, onlyOtherSide);
      }

      public WTKeyedMap navigateReferences(WTCollection iterations, boolean onlyOtherSide) throws WTException {
         return navigateReferences(iterations, wt.part.WTPartReferenceLink.class, onlyOtherSide);
      }

      /** Per iteration, its reference links of the class (or the referenced masters). */
      public WTKeyedMap navigateReferences(WTCollection iterations, Class linkClass, boolean onlyOtherSide) throws WTException {
         return byRoleA(iterations, linkClass, onlyOtherSide);
      }

      private WTKeyedMap byRoleA(WTCollection iterations, Class linkClass, boolean onlyOtherSide) throws WTException {
         WTKeyedMap map = new WTKeyedHashMap();
         for (Iterator it = iterations.persistableIterator(); it.hasNext();) {
            Persistable iteration = (Persistable) it.next();
            List<Object> found = fromRoleA(iteration, linkClass, onlyOtherSide);
            if (!found.isEmpty()) {
               map.put(iteration, new WTArrayList(found));
            }
         }
         return map;
      }

      private List<Object> fromRoleA(Persistable iteration, Class linkClass, boolean onlyOtherSide) {
         List<Object> found = new ArrayList<Object>();
         for (Persistable p : StandardPersistenceManager.getStore().all(linkClass)) {
            BinaryLink link = (BinaryLink) p;
            if (PersistenceHelper.isEquivalent(link.getRoleAObject(), iteration)) {
               found.add(onlyOtherSide ? link.getRoleBObject() : link);
            }
         }
         return found;
      }
   }
}
