package com.lorlevik.windchill.associativity.bll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.associativity.Associative;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Finds the occurrences of parts in the structure of the other side of the associated BOMs.
 */
public class AssociativeOccurrenceManager {
   /**
    * For each source part, the paths of the other side's structure (from the other side object
    * down) that use the source part's master: the source is then equivalent by implication, as the
    * other side uses it as it is. A source without such a path gets an empty list.
    *
    * @param isDownstream whether the other side is the downstream one; its structure is expanded
    *        with the downstream criteria, else with the upstream ones
    */
   public Map fetchOtherSidePaths(Set<Associative> sources, Associative otherSide, NCServerHolder upstreamNch, NCServerHolder downstreamNch, boolean isDownstream) {
      // Only the criteria of the side being expanded are used; the other holder is ignored.
      NCServerHolder otherSideNch = isDownstream ? downstreamNch : upstreamNch;
      List<List<WTPart>> allPaths = new ArrayList<List<WTPart>>();
      List<WTPart> root = new ArrayList<WTPart>();
      root.add((WTPart) otherSide);
      try {
         // Every path from the root is collected, including the one-element root path, so a source
         // whose master is the other side's own matches that path.
         collectPaths(root, otherSideNch, allPaths);
      } catch (WTException e) {
         // Wrapped because this method declares no checked exceptions.
         throw new WTRuntimeException(e);
      }
      Map<Associative, List<List<WTPart>>> result = new HashMap<Associative, List<List<WTPart>>>();
      for (Associative source : sources) {
         List<List<WTPart>> paths = new ArrayList<List<WTPart>>();
         for (List<WTPart> path : allPaths) {
            // Matching is by master, so any iteration at the end of a path counts for the source.
            // A source that is not a WTPart throws ClassCastException.
            if (PersistenceHelper.isEquivalent(path.get(path.size() - 1).getMaster(), ((WTPart) source).getMaster())) {
               paths.add(path);
            }
         }
         result.put(source, paths);
      }
      return result;
   }

   private void collectPaths(List<WTPart> path, NCServerHolder nch, List<List<WTPart>> allPaths) throws WTException {
      // Added before its children are expanded, so paths come out in depth-first pre-order.
      allPaths.add(path);
      WTPart parent = path.get(path.size() - 1);
      QueryResult children = WTAssociativityHelper.service.getPartsFromPart(parent, nch, true);
      while (children.hasMoreElements()) {
         Object child = children.nextElement();
         // A row returned as an array carries the child in its last slot.
         if (child instanceof Object[]) {
            Object[] row = (Object[]) child;
            child = row[row.length - 1];
         }
         // A part already on the path is skipped, which stops the recursion on cyclic structures.
         // The same part reached under different parents still gives one path per route.
         if (child instanceof WTPart && !path.contains(child)) {
            List<WTPart> childPath = new ArrayList<WTPart>(path);
            childPath.add((WTPart) child);
            collectPaths(childPath, nch, allPaths);
         }
      }
   }
}
