// Stand-in for the platform's ConfigHelper: applies config specs to the stored iterations of
// masters. With a list of specs, the first spec that selects anything for a master decides.
package wt.vc.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.QueryResult;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;

public class ConfigHelper {
   public static final ConfigHelper.Service service = new ConfigHelper.Service();

   static List<Iterated> toList(QueryResult result) {
      List<Iterated> list = new ArrayList<Iterated>();
      for (Object o : result.getObjectVectorIfc().getVector()) {
         o = o instanceof ObjectReference ? ((ObjectReference) o).getObject() : o;
         if (o instanceof Iterated) {
            list.add((Iterated) o);
         }
      }
      return list;
   }

   /** Config spec application. */
   public static class Service {
      public QueryResult filteredIterationsOf(Mastered master, ConfigSpec spec) throws WTException {
         return spec.process(VersionControlHelper.service.allIterationsOf(master));
      }

      /** The iterations of the master that the first spec selecting anything picks. */
      public QueryResult filteredIterationsOf(Mastered master, List specs) throws WTException {
         for (Object spec : specs) {
            QueryResult result = filteredIterationsOf(master, (ConfigSpec) spec);
            if (result.size() > 0) {
               return result;
            }
         }
         return new QueryResult();
      }

      /** The selected iterations of every master in the result, in master order. */
      public QueryResult filteredIterationsOf(QueryResult masters, List specs) throws WTException {
         List<Object> all = new ArrayList<Object>();
         for (Object o : masters.getObjectVectorIfc().getVector()) {
            o = o instanceof ObjectReference ? ((ObjectReference) o).getObject() : o;
            QueryResult result = filteredIterationsOf((Mastered) o, specs);
            all.addAll(result.getObjectVectorIfc().getVector());
         }
         return new QueryResult(all);
      }
   }
}
