// Stand-in for the platform's EPMNavigateHelper: walks the stored links of a relationship from
// each seed to objects of the other class (a part to its owner CAD document over EPMBuildRule).
package wt.epm.navigator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import wt.epm.navigator.relationship.LinkRelationship;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

public class EPMNavigateHelper {
   public static Navigation navigate(WTCollection seeds, LinkRelationship relationship, CollectItem[] collect) {
      return new Navigation(seeds, relationship, collect == null ? null : Arrays.asList(collect));
   }

   /** One navigation, run when its results are asked for. */
   public static class Navigation {
      private final WTCollection seeds;
      private final LinkRelationship relationship;
      private final List<CollectItem> collect;

      Navigation(WTCollection seeds, LinkRelationship relationship, List<CollectItem> collect) {
         this.seeds = seeds;
         this.relationship = relationship;
         this.collect = collect;
      }

      /**
       * Puts into the map, for each seed with at least one link, the set of links found (or of the
       * objects reached, when LINK is not collected), and returns the map. Seeds with nothing
       * found get no entry. The attribute names are for the platform's partial loading; the
       * stand-in gives whole objects.
       */
      public WTKeyedMap getResults(WTKeyedMap results, String[] attributes) throws WTException {
         boolean collectLinks = collect != null && collect.contains(CollectItem.LINK);
         List<Persistable> links = StandardPersistenceManager.getStore().all(relationship.getLinkClass());
         for (Iterator it = seeds.persistableIterator(); it.hasNext();) {
            Persistable seed = (Persistable) it.next();
            if (relationship.getSeedClass() != null && !relationship.getSeedClass().isInstance(seed)) {
               continue;
            }
            WTHashSet found = new WTHashSet();
            for (Persistable p : links) {
               BinaryLink link = (BinaryLink) p;
               Persistable other = null;
               if (PersistenceHelper.isEquivalent(link.getRoleAObject(), seed)) {
                  other = link.getRoleBObject();
               } else if (PersistenceHelper.isEquivalent(link.getRoleBObject(), seed)) {
                  other = link.getRoleAObject();
               }
               if (other != null && (relationship.getOtherSideClass() == null || relationship.getOtherSideClass().isInstance(other))) {
                  found.add(collectLinks ? link : other);
               }
            }
            if (!found.isEmpty()) {
               results.put(seed, found);
            }
         }
         return results;
      }
   }
}
