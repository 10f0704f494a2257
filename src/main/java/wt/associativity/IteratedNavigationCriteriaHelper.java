package wt.associativity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartEffectivityConfigSpec;
import wt.part.WTPartStandardConfigSpec;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigHelper;
import wt.vc.config.LatestConfigSpec;
import wt.vc.config.ViewConfigSpec;
import wt.vc.views.View;

/**
 * Applies the config specs of a navigation criteria ({@link NCServerHolder}) to iterations. The
 * config specs pick, for each master, the iterations they select among all iterations of that
 * master. The process types are:
 * <ul>
 * <li>-1 ({@link #NONE}): the iterations are kept as they are;</li>
 * <li>0 ({@link #INTERNAL}): for each master, among the given iterations only: those the criteria
 * select, or else the most recent given one;</li>
 * <li>1 ({@link #EXTERNAL}): the given iterations that the criteria select among all iterations of
 * their master;</li>
 * <li>2 ({@link #LATEST}): the iterations the criteria select for the masters of the given ones,
 * given or not;</li>
 * <li>3 ({@link #BY_VERSION}): for each given iteration, the iterations of its own version that the
 * criteria select, or else the most recent iteration of that version.</li>
 * </ul>
 * A holder without config specs leaves the iterations as they are. Masters the config specs do
 * not resolve resolve to their latest iteration when the criteria use the default for unresolved
 * objects. "Most recent" follows the newest-first order of the master's iterations (version, then
 * iteration).
 */
public class IteratedNavigationCriteriaHelper {
   public static final int NONE = -1;
   public static final int INTERNAL = 0;
   public static final int EXTERNAL = 1;
   public static final int LATEST = 2;
   public static final int BY_VERSION = 3;

   /**
    * One shared instance; the static process method works through it.
    */
   public static final IteratedNavigationCriteriaHelper.ServiceApi service = new StandardService();

   /** Applies the criteria with the given process type (see the class comment). */
   public static WTCollection process(WTCollection iterations, NCServerHolder holder, int processType) {
      switch (processType) {
      case INTERNAL:
         return service.processInternal(iterations, holder);
      case EXTERNAL:
         return service.processExternal(iterations, holder);
      case LATEST:
         return service.processLatest(iterations, holder);
      case BY_VERSION:
         // BY_VERSION works per iteration; repeats across the merged per-version results are
         // dropped.
         WTCollection result = new WTArrayList();
         for (Iterator it = iterations.iterator(); it.hasNext();) {
            Object next = unwrap(it.next());
            if (next instanceof Iterated) {
               for (Object selected : service.processByVersion((Iterated) next, holder)) {
                  if (!result.contains(selected)) {
                     result.add(selected);
                  }
               }
            }
         }
         return result;
      default:
         // NONE and any unknown type return a copy, so the caller can change the result without
         // touching the input.
         return new WTArrayList(iterations);
      }
   }

   public static interface ServiceApi {
      /** The views of the view config specs of the criteria, in order; empty when none. */
      View[] getExpansionCriteriaViews(NCServerHolder holder);

      WTCollection processInternal(WTCollection iterations, NCServerHolder holder);

      WTCollection processExternal(WTCollection iterations, NCServerHolder holder);

      WTCollection processLatest(WTCollection iterations, NCServerHolder holder);

      WTCollection processByVersion(Iterated iteration, NCServerHolder holder);
   }

   private static class StandardService implements ServiceApi {

      public View[] getExpansionCriteriaViews(NCServerHolder holder) {
         List<View> views = new ArrayList<View>();
         if (holder != null) {
            for (Object spec : holder.getConfigSpecs()) {
               View view = viewOf(spec);
               // Repeated views are listed once, in the order of their first config spec.
               if (view != null && !views.contains(view)) {
                  views.add(view);
               }
            }
         }
         return views.toArray(new View[views.size()]);
      }

      public WTCollection processInternal(WTCollection iterations, NCServerHolder holder) {
         // Without config specs the iterations are copied unchanged.
         if (!NCServerHolder.doesNavigationCriteriaContainConfigSpecs(holder)) {
            return new WTArrayList(iterations);
         }
         WTCollection result = new WTArrayList();
         for (Map.Entry<Mastered, List<Iterated>> group : byMaster(iterations).entrySet()) {
            List<Iterated> given = group.getValue();
            List<Iterated> selected = intersect(given, selected(group.getKey(), holder));
            // Every master keeps at least one iteration. Given A.1, A.2 and B.3, with the criteria
            // selecting A.3 and B.3, the result is A.2 (the most recent given iteration of A) and
            // B.3.
            if (selected.isEmpty()) {
               selected = Collections.singletonList(mostRecent(given));
            }
            result.addAll(selected);
         }
         return result;
      }

      public WTCollection processExternal(WTCollection iterations, NCServerHolder holder) {
         if (!NCServerHolder.doesNavigationCriteriaContainConfigSpecs(holder)) {
            return new WTArrayList(iterations);
         }
         WTCollection result = new WTArrayList();
         for (Map.Entry<Mastered, List<Iterated>> group : byMaster(iterations).entrySet()) {
            // Unlike INTERNAL, a master whose given iterations are not selected drops out
            // entirely.
            result.addAll(intersect(group.getValue(), selected(group.getKey(), holder)));
         }
         return result;
      }

      public WTCollection processLatest(WTCollection iterations, NCServerHolder holder) {
         if (!NCServerHolder.doesNavigationCriteriaContainConfigSpecs(holder)) {
            return new WTArrayList(iterations);
         }
         WTCollection result = new WTArrayList();
         for (Mastered master : byMaster(iterations).keySet()) {
            // The result may hold iterations that were not given; an iteration selected for two
            // masters is added once.
            for (Iterated iteration : selected(master, holder)) {
               if (!result.contains(iteration)) {
                  result.add(iteration);
               }
            }
         }
         return result;
      }

      public WTCollection processByVersion(Iterated iteration, NCServerHolder holder) {
         WTCollection result = new WTArrayList();
         if (iteration == null) {
            return result;
         }
         List<Iterated> sameVersion = new ArrayList<Iterated>();
         // Iterations that share a branch identifier belong to one version.
         long branch = VersionControlHelper.getBranchIdentifier(iteration);
         for (Iterated other : allIterationsOf(iteration.getMaster())) {
            if (VersionControlHelper.getBranchIdentifier(other) == branch) {
               sameVersion.add(other);
            }
         }
         // When no stored iteration shares the branch, the iteration itself stands for its
         // version.
         if (sameVersion.isEmpty()) {
            sameVersion.add(iteration);
         }
         // Without config specs, only the given iteration is kept.
         List<Iterated> selected = NCServerHolder.doesNavigationCriteriaContainConfigSpecs(holder)
               ? intersect(sameVersion, selected(iteration.getMaster(), holder)) : Collections.singletonList(iteration);
         // When the criteria select nothing in this version, the most recent iteration of the
         // version is kept.
         if (selected.isEmpty()) {
            selected = Collections.singletonList(mostRecent(sameVersion));
         }
         result.addAll(selected);
         return result;
      }
   }

   /** The view a config spec navigates in, or null for config specs without a view. */
   static View viewOf(Object spec) {
      // The first matching type decides, so the order of these checks matters.
      if (spec instanceof WTPartStandardConfigSpec) {
         return ((WTPartStandardConfigSpec) spec).getView();
      }
      if (spec instanceof ViewConfigSpec) {
         return ((ViewConfigSpec) spec).getView();
      }
      if (spec instanceof WTPartEffectivityConfigSpec) {
         return ((WTPartEffectivityConfigSpec) spec).getView();
      }
      if (spec instanceof WTPartConfigSpec) {
         WTPartConfigSpec partSpec = (WTPartConfigSpec) spec;
         // For a part config spec, a view on the standard spec wins over one on the effectivity
         // spec.
         if (partSpec.getStandard() != null && partSpec.getStandard().getView() != null) {
            return partSpec.getStandard().getView();
         }
         return partSpec.getEffectivity() == null ? null : partSpec.getEffectivity().getView();
      }
      return null;
   }

   /**
    * The iterations of the master the criteria select; the latest iteration when they select
    * none and the criteria use the default for unresolved objects.
    */
   static List<Iterated> selected(Mastered master, NCServerHolder holder) {
      try {
         List<Iterated> selected = iterationsOf(ConfigHelper.service.filteredIterationsOf(master, holder.getConfigSpecs()));
         // The holder must be non-null and carry navigation criteria; callers check for config
         // specs before calling this.
         if (selected.isEmpty() && holder.getNavigationCriteria().isUseDefaultForUnresolved()) {
            selected = iterationsOf(ConfigHelper.service.filteredIterationsOf(master, Collections.singletonList(new LatestConfigSpec())));
         }
         return selected;
      } catch (Exception e) {
         // Checked exceptions are wrapped because the ServiceApi methods declare none.
         throw e instanceof RuntimeException ? (RuntimeException) e : new WTRuntimeException(e);
      }
   }

   private static List<Iterated> allIterationsOf(Mastered master) {
      try {
         return iterationsOf(VersionControlHelper.service.allIterationsOf(master));
      } catch (Exception e) {
         throw e instanceof RuntimeException ? (RuntimeException) e : new WTRuntimeException(e);
      }
   }

   private static List<Iterated> iterationsOf(QueryResult result) {
      List<Iterated> iterations = new ArrayList<Iterated>();
      if (result == null) {
         return iterations;
      }
      while (result.hasMoreElements()) {
         Object next = result.nextElement();
         if (next instanceof wt.fc.WTReference) {
            next = ((wt.fc.WTReference) next).getObject();
         }
         // For array rows only the first element is used.
         if (next instanceof Object[]) {
            next = ((Object[]) next)[0];
         }
         if (next instanceof Iterated) {
            iterations.add((Iterated) next);
         }
      }
      return iterations;
   }

   /** The given iterations grouped by master, in the order of first appearance. */
   private static Map<Mastered, List<Iterated>> byMaster(WTCollection iterations) {
      // Masters are keyed by identifier, so separately loaded copies of one master share a group;
      // a master without an identifier is keyed by itself.
      Map<Object, Mastered> masters = new LinkedHashMap<Object, Mastered>();
      Map<Mastered, List<Iterated>> groups = new LinkedHashMap<Mastered, List<Iterated>>();
      for (Iterator it = iterations.iterator(); it.hasNext();) {
         Object next = unwrap(it.next());
         if (!(next instanceof Iterated)) {
            continue;
         }
         Iterated iteration = (Iterated) next;
         Mastered master = iteration.getMaster();
         Object key = keyOf(master);
         Mastered known = masters.get(key);
         if (known == null) {
            masters.put(key, master);
            groups.put(master, new ArrayList<Iterated>());
            known = master;
         }
         List<Iterated> group = groups.get(known);
         // A repeated iteration in the input is kept once per group.
         if (!group.contains(iteration)) {
            group.add(iteration);
         }
      }
      return groups;
   }

   private static Object unwrap(Object element) {
      return element instanceof wt.fc.WTReference ? ((wt.fc.WTReference) element).getObject() : element;
   }

   private static Object keyOf(Persistable object) {
      ObjectIdentifier oid = object.getPersistInfo().getObjectIdentifier();
      return oid == null ? object : oid;
   }

   /** The members of given that are among selected, in the order of given. */
   private static List<Iterated> intersect(List<Iterated> given, List<Iterated> selected) {
      List<Iterated> result = new ArrayList<Iterated>();
      for (Iterated iteration : given) {
         for (Iterated chosen : selected) {
            // The given instance is kept, not the selected one that matches it.
            if (wt.fc.PersistenceHelper.isEquivalent(iteration, chosen)) {
               result.add(iteration);
               break;
            }
         }
      }
      return result;
   }

   /**
    * The most recent of the iterations (all of one master): the first of them in the newest-first
    * order of the master's iterations, else the one stored last.
    */
   private static Iterated mostRecent(List<Iterated> iterations) {
      if (!iterations.isEmpty()) {
         // The first stored iteration, in newest-first order, that matches any given one decides.
         for (Iterated candidate : allIterationsOf(iterations.get(0).getMaster())) {
            for (Iterated iteration : iterations) {
               if (wt.fc.PersistenceHelper.isEquivalent(candidate, iteration)) {
                  return iteration;
               }
            }
         }
      }
      // This fallback runs only when none of the given iterations is among the stored ones; an
      // empty list gives null.
      Iterated recent = null;
      long recentId = Long.MIN_VALUE;
      for (Iterated iteration : iterations) {
         ObjectIdentifier oid = iteration.getPersistInfo().getObjectIdentifier();
         // An iteration without an identifier counts as stored last and so beats any stored one.
         long id = oid == null ? Long.MAX_VALUE : oid.getId();
         // The comparison is strict, so among equal ids the first one met is kept.
         if (recent == null || id > recentId) {
            recent = iteration;
            recentId = id;
         }
      }
      return recent;
   }
}
