// Stand-in for the platform's LatestConfigSpec: for each master, the latest iteration of its
// latest version (highest label, then newest); of a checked out iteration, the session user's
// working copy if the user owns it, else the original.
package wt.vc.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.QueryResult;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionIdentifier;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class LatestConfigSpec implements ConfigSpec {
   public LatestConfigSpec() {
   }

   public static LatestConfigSpec newLatestConfigSpec() {
      return new LatestConfigSpec();
   }

   public QueryResult process(QueryResult iterations) throws WTException {
      return new QueryResult(latestPerMaster(ConfigHelper.toList(iterations), currentPrincipal()));
   }

   Object currentPrincipal() {
      try {
         return wt.session.SessionHelper.getPrincipal();
      } catch (RuntimeException e) {
         return null;
      }
   }

   /** Keeps, per master, the latest iteration; working copies only for their owner (null: never). */
   static List<Iterated> latestPerMaster(List<Iterated> iterations, Object owner) {
      Map<Mastered, Iterated> best = new LinkedHashMap<Mastered, Iterated>();
      for (Iterated it : iterations) {
         if (!it.getIterationInfo().isLatest() || !visible(it, owner)) {
            continue;
         }
         Iterated current = best.get(it.getMaster());
         if (current == null || newer(it, current)) {
            best.put(it.getMaster(), it);
         }
      }
      return new ArrayList<Iterated>(best.values());
   }

   private static boolean visible(Iterated it, Object owner) {
      if (!(it instanceof Workable) || !WorkInProgressHelper.isCheckedOut((Workable) it)) {
         return true;
      }
      boolean mine = owner != null && owner.equals(((Workable) it).getCheckoutInfo().getOwner());
      return WorkInProgressHelper.isWorkingCopy((Workable) it) == mine;
   }

   private static boolean newer(Iterated a, Iterated b) {
      if (a instanceof Versioned && b instanceof Versioned) {
         VersionIdentifier va = ((Versioned) a).getVersionInfo().getIdentifier();
         VersionIdentifier vb = ((Versioned) b).getVersionInfo().getIdentifier();
         if (!va.equals(vb)) {
            return vb.lessThan(va);
         }
      }
      return id(a) > id(b);
   }

   private static long id(Iterated i) {
      ObjectIdentifier oid = i.getPersistInfo().getObjectIdentifier();
      return oid == null ? Long.MAX_VALUE : oid.getId();
   }
}
