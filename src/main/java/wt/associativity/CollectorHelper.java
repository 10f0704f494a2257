package wt.associativity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.fc.Link;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.filter.FilteredStatus;
import wt.navigation.cs.CSCollectedFromObj;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.config.LatestConfigSpec;

/**
 * Collects the neighbours of parts in a BOM under a navigation criteria. With the collection
 * definition "WTPART_WHERE_USED" it collects the parents of a part (the iterations, chosen by the
 * criteria, whose usage links use the part's master); with any other definition
 * ("WTPART_OCCURENCE") it collects the children of a part: for each master its usage links use,
 * the iteration the criteria choose.
 *
 * The criteria's config specs choose the iterations; without config specs the latest iteration is
 * chosen. A child master the config specs do not resolve stays a master, unless the criteria use
 * the default for unresolved objects, in which case its latest iteration is taken. Navigation
 * filters of the criteria are not evaluated: no link is reported as filtered.
 *
 * Use: set the holder, the definition name and the parent (or parent list), call
 * {@link #callCollector()}, then read the results.
 */
public class CollectorHelper {
   public static final String WHERE_USED = "WTPART_WHERE_USED";
   public static final String OCCURRENCE = "WTPART_OCCURENCE";

   private NCServerHolder holder;
   /**
    * Defaults to collecting children; only a name containing WHERE_USED switches to collecting
    * parents.
    */
   private String collectionDefinitionName = OCCURRENCE;
   private final Set<String> features = new HashSet<String>();
   private List<Persistable> parents = new ArrayList<Persistable>();
   private FilteredStatus filteredStatus;
   /**
    * Insertion-ordered, so the results follow the order in which the parents were given.
    */
   private final Map<Persistable, List<Collected>> collected = new LinkedHashMap<Persistable, List<Collected>>();

   public void setNCServerHolder(NCServerHolder holder) {
      this.holder = holder;
   }

   public void setCollectionDefinitionName(String collectionDefinitionName) {
      this.collectionDefinitionName = collectionDefinitionName;
   }

   /** Features asked of the collector; kept, but they do not change what is collected. */
   public void addToFeatureSet(String feature) {
      // A null feature is ignored.
      if (feature != null) {
         features.add(feature);
      }
   }

   public void addToFeatureSet(Set<String> moreFeatures) {
      if (moreFeatures != null) {
         features.addAll(moreFeatures);
      }
   }

   public Set<String> getFeatures() {
      return Collections.unmodifiableSet(features);
   }

   public void setParent(Persistable parent) {
      // Replaces any earlier parent or parent list rather than adding to it.
      parents = new ArrayList<Persistable>();
      parents.add(parent);
   }

   public void setParentList(List<Persistable> parentList) {
      // Copied, so later changes to the caller's list do not change what is collected.
      parents = new ArrayList<Persistable>(parentList);
   }

   /** The filtered status whose objects the results include; kept for the caller. */
   public void setFilteredStatus(FilteredStatus filteredStatus) {
      this.filteredStatus = filteredStatus;
   }

   public FilteredStatus getFilteredStatus() {
      return filteredStatus;
   }

   /** Collects the neighbours of every parent. */
   public void callCollector() throws WTException {
      // Results of an earlier call are dropped before collecting again.
      collected.clear();
      // Matched as a substring, ignoring case. A null name collects children.
      boolean whereUsed = collectionDefinitionName != null && collectionDefinitionName.toUpperCase().contains("WHERE_USED");
      for (Persistable parent : parents) {
         // Null parents are skipped, and a parent listed twice is collected once.
         if (parent != null && !collected.containsKey(parent)) {
            collected.put(parent, whereUsed ? collectParents(parent) : collectChildren(parent));
         }
      }
   }

   /**
    * The collected objects of all parents. With onlyObjects, each resolved iteration once
    * (unresolved masters left out); otherwise one row per usage link: a Persistable array holding
    * the link at index 0 and the collected object (iteration, or unresolved master) at index 1.
    */
   public QueryResult retrieveQueryResult(boolean onlyObjects) {
      List<Object> result = new ArrayList<Object>();
      for (List<Collected> list : collected.values()) {
         for (Collected item : list) {
            if (onlyObjects) {
               // An iteration reached from several parents is listed once. Unresolved masters are
               // not Iterated, so they are left out.
               if (item.object instanceof Iterated && !containsEquivalent(result, item.object)) {
                  result.add(item.object);
               }
               continue;
            }
            // One row per link, so a child used through two links gives two rows holding the same
            // object.
            for (Object link : item.links) {
               result.add(new Persistable[] { (Persistable) link, item.object });
            }
         }
      }
      return new QueryResult(result);
   }

   /**
    * The collected objects of one parent, each with the object it stands for: the collected
    * iteration, or for an unresolved master its latest iteration when the criteria use the default
    * for unresolved objects. With onlyResolved, entries still standing for a master are left out.
    */
   public Map<CSCollectedFromObj, Persistable> retrieveCollectedDataWithProperChildMap(Persistable parent, boolean onlyResolved) throws WTException {
      Map<CSCollectedFromObj, Persistable> map = new LinkedHashMap<CSCollectedFromObj, Persistable>();
      List<Collected> list = collected.get(parent);
      // Falls back to a parent equivalent to the given one, such as another in-memory copy of the
      // same stored object. If several match, the last one wins.
      if (list == null) {
         for (Map.Entry<Persistable, List<Collected>> entry : collected.entrySet()) {
            if (PersistenceHelper.isEquivalent(entry.getKey(), parent)) {
               list = entry.getValue();
            }
         }
      }
      // A parent that was never collected gives an empty map, not null.
      if (list == null) {
         return map;
      }
      for (Collected item : list) {
         Persistable proper = item.object;
         // The substitution happens on read. The collected entry keeps the master and only the map
         // value holds the latest iteration; a master without iterations stays as it is.
         if (proper instanceof Mastered && holder != null && holder.getNavigationCriteria() != null
               && holder.getNavigationCriteria().isUseDefaultForUnresolved()) {
            Iterated latest = latestOf((Mastered) proper);
            if (latest != null) {
               proper = latest;
            }
         }
         if (onlyResolved && !(proper instanceof Iterated)) {
            continue;
         }
         map.put(item, proper);
      }
      return map;
   }

   private List<Collected> collectChildren(Persistable parent) throws WTException {
      // One entry per child master, in the order first seen, so several links to the same master
      // are grouped under it.
      Map<Object, Collected> byMaster = new LinkedHashMap<Object, Collected>();
      for (Link link : usageLinks(parent, "uses")) {
         Persistable master = link.getRoleBObject();
         // Links whose used master is absent are skipped.
         if (master == null) {
            continue;
         }
         Object key = keyOf(master);
         Collected item = byMaster.get(key);
         if (item == null) {
            // If the criteria choose no iteration, the master itself is collected as an unresolved
            // child.
            Persistable child = master instanceof Mastered ? chosenIteration((Mastered) master) : master;
            item = new Collected(child == null ? master : child);
            byMaster.put(key, item);
         }
         item.links.add(link);
      }
      return new ArrayList<Collected>(byMaster.values());
   }

   private List<Collected> collectParents(Persistable part) throws WTException {
      // Usage links point at masters, so an iteration is navigated from its master.
      Persistable master = part instanceof Iterated ? ((Iterated) part).getMaster() : part;
      Map<Object, Collected> byParent = new LinkedHashMap<Object, Collected>();
      for (Link link : usageLinks(master, "usedBy")) {
         Persistable parent = link.getRoleAObject();
         // Only parents the criteria choose are kept, so an unchosen iteration that uses the part
         // is not reported.
         if (!(parent instanceof Iterated) || !isChosen((Iterated) parent)) {
            continue;
         }
         Object key = keyOf(parent);
         Collected item = byParent.get(key);
         if (item == null) {
            item = new Collected(parent);
            byParent.put(key, item);
         }
         item.links.add(link);
      }
      return new ArrayList<Collected>(byParent.values());
   }

   /** The usage links of the object, walked to the given role, in ascending id order. */
   private static List<Link> usageLinks(Persistable object, String role) throws WTException {
      List<Link> links = new ArrayList<Link>();
      // With false, navigate returns the links themselves; the callers read the far end from each
      // link's role.
      QueryResult qr = PersistenceHelper.manager.navigate(object, role, WTPartUsageLink.class, false);
      while (qr.hasMoreElements()) {
         links.add((Link) qr.nextElement());
      }
      // Sorted by object id so results come out in a stable order. Links without an id sort last,
      // through Long.MAX_VALUE.
      Collections.sort(links, new java.util.Comparator<Link>() {
         public int compare(Link a, Link b) {
            return Long.compare(idOf(a), idOf(b));
         }
      });
      return links;
   }

   /** The iteration of the master the criteria choose, or null when they choose none. */
   private Iterated chosenIteration(Mastered master) {
      if (!NCServerHolder.doesNavigationCriteriaContainConfigSpecs(holder)) {
         return latestOf(master);
      }
      List<Iterated> chosen = IteratedNavigationCriteriaHelper.selected(master, holder);
      // When the criteria choose several iterations, only the first is used.
      return chosen.isEmpty() ? null : chosen.get(0);
   }

   private boolean isChosen(Iterated iteration) {
      if (!NCServerHolder.doesNavigationCriteriaContainConfigSpecs(holder)) {
         // Without config specs, only the latest iteration of the master counts as chosen.
         return PersistenceHelper.isEquivalent(iteration, latestOf(iteration.getMaster()));
      }
      for (Iterated chosen : IteratedNavigationCriteriaHelper.selected(iteration.getMaster(), holder)) {
         if (PersistenceHelper.isEquivalent(chosen, iteration)) {
            return true;
         }
      }
      return false;
   }

   private static Iterated latestOf(Mastered master) {
      List<Iterated> latest = IteratedNavigationCriteriaHelper.selected(master, NCServerHolder.makeForConfigSpec(new LatestConfigSpec()));
      return latest.isEmpty() ? null : latest.get(0);
   }

   private static boolean containsEquivalent(List<Object> list, Persistable object) {
      for (Object known : list) {
         if (PersistenceHelper.isEquivalent(known, object)) {
            return true;
         }
      }
      return false;
   }

   private static Object keyOf(Persistable object) {
      ObjectIdentifier oid = object.getPersistInfo().getObjectIdentifier();
      // An object without an id is keyed by the object itself.
      return oid == null ? object : oid;
   }

   private static long idOf(Persistable object) {
      ObjectIdentifier oid = object.getPersistInfo().getObjectIdentifier();
      return oid == null ? Long.MAX_VALUE : oid.getId();
   }

   /** One collected object (child iteration, unresolved child master, or parent) and its links. */
   private static class Collected implements CSCollectedFromObj {
      private final Persistable object;
      private final List<Object> links = new ArrayList<Object>();

      Collected(Persistable object) {
         this.object = object;
      }

      public List getLinks() {
         return links;
      }

      public Object getCollectedObject() {
         return object;
      }

      public CSCollectedFromObj.NavigatedGraphApi getNavigatedGraph() {
         // Every collected entry shares the same unfiltered graph.
         return UNFILTERED;
      }
   }

   /** The navigated graph: navigation filters are not evaluated, so nothing is filtered. */
   private static final CSCollectedFromObj.NavigatedGraphApi UNFILTERED = new CSCollectedFromObj.NavigatedGraphApi() {
      public boolean isFiltered(WTPartUsageLink link) {
         return false;
      }

      public FilteredStatus getFilteredStatus(Object object) {
         // No filtered status is reported for any object.
         return null;
      }
   };
}
