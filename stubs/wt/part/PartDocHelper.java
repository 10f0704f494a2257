// Stand-in for the platform's PartDocHelper: the documents linked to parts (reference, describe
// and CAD links in the store) and the part-document method set by the wt.properties flag
// "wt.part.wcpdmMethod" (default false).
package wt.part;

import java.util.Iterator;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

public class PartDocHelper {
   public static final PartDocHelper.Service service = new PartDocHelper.Service();

   public static boolean isWcPDMMethod() {
      return wt.util.WTProperties.getLocalProperties().getProperty("wt.part.wcpdmMethod", false);
   }

   /** Document lookups. */
   public static class Service {
      /**
       * Per part, the documents its reference links reach: of each referenced master, its stored
       * iteration with the highest iteration label (masters with no stored iteration are left out).
       */
      public WTKeyedMap getAssociatedReferenceDocuments(WTArrayList parts) throws WTException {
         WTKeyedMap masters = otherEnds(parts, WTPartReferenceLink.class, null);
         WTKeyedMap documents = new WTKeyedHashMap();
         for (Iterator it = parts.persistableIterator(); it.hasNext();) {
            Persistable part = (Persistable) it.next();
            WTCollection referenced = (WTCollection) masters.get(part);
            if (referenced == null) {
               continue;
            }
            WTCollection latest = new WTArrayList();
            for (Iterator m = referenced.persistableIterator(); m.hasNext();) {
               Persistable iteration = latestIterationOf((Persistable) m.next());
               if (iteration != null) {
                  latest.add(iteration);
               }
            }
            if (!latest.isEmpty()) {
               documents.put(part, latest);
            }
         }
         return documents;
      }

      private static Persistable latestIterationOf(Persistable master) {
         wt.vc.Iterated found = null;
         for (Persistable p : StandardPersistenceManager.getStore().all(wt.vc.Iterated.class)) {
            wt.vc.Iterated iteration = (wt.vc.Iterated) p;
            if (PersistenceHelper.isEquivalent(iteration.getMaster(), master) && (found == null
                  || found.getIterationInfo().getIdentifier().lessThan(iteration.getIterationInfo().getIdentifier()))) {
               found = iteration;
            }
         }
         return found;
      }

      /** Per part, the documents its describe links reach. */
      public WTKeyedMap getAssociatedDescribeDocuments(WTArrayList parts) throws WTException {
         return otherEnds(parts, WTPartDescribeLink.class, null);
      }

      /** Per part, the CAD documents any stored link joins it to. */
      public WTKeyedMap getAssociatedCADDocuments(WTArrayList parts) throws WTException {
         return otherEnds(parts, BinaryLink.class, wt.epm.EPMDocument.class);
      }

      private WTKeyedMap otherEnds(WTCollection parts, Class linkClass, Class endClass) throws WTException {
         WTKeyedMap map = new WTKeyedHashMap();
         for (Iterator it = parts.persistableIterator(); it.hasNext();) {
            Persistable part = (Persistable) it.next();
            WTCollection ends = new WTArrayList();
            for (Persistable p : StandardPersistenceManager.getStore().all(linkClass)) {
               BinaryLink link = (BinaryLink) p;
               Persistable other = PersistenceHelper.isEquivalent(link.getRoleAObject(), part) ? link.getRoleBObject()
                     : PersistenceHelper.isEquivalent(link.getRoleBObject(), part) ? link.getRoleAObject() : null;
               if (other != null && (endClass == null || endClass.isInstance(other))) {
                  ends.add(other);
               }
            }
            if (!ends.isEmpty()) {
               map.put(part, ends);
            }
         }
         return map;
      }
   }
}
