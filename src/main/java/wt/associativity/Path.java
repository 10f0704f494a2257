package wt.associativity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.occurrence.PathOccurrence;

/**
 * Bookkeeping for saving many path occurrences level by level
 * ({@link WTAssociativityHelper#savePathOccurrences}). A path occurrence is a chain from its head
 * down to a leaf through its sub paths; each link of a chain is held by one Path, found again by
 * its path id. The path id is computed from the contents (context, uses occurrence and sub path,
 * recursively), so a path not yet saved and its stored equivalent share it.
 *
 * Levels count from the leaf: a path without sub path is at level 0, and a path is one level
 * above its sub path, so saving level by level from 0 always saves a sub path before the paths
 * that point to it.
 */
public class Path {
   private PathOccurrence partPathOccurrence;

   public Path() {
   }

   public Path(PathOccurrence partPathOccurrence) {
      this.partPathOccurrence = partPathOccurrence;
   }

   public PathOccurrence getPartPathOccurrence() {
      return partPathOccurrence;
   }

   public void setPartPathOccurrence(PathOccurrence partPathOccurrence) {
      this.partPathOccurrence = partPathOccurrence;
   }

   /**
    * Registers every link of every given chain.
    *
    * @param paths the heads of the chains to save
    * @param pathIDsAndPathObj filled with path id of each head -> its Path
    * @param mapWithPathID filled with path id -> the one Path kept for that id
    * @param mapOfPathIDWithPathObj filled with path id of a sub path -> Set of the Paths whose sub
    *        path it is
    * @param mapOfLevels filled with Integer level -> Set of the Paths at that level
    */
   public static void collectAllPaths(WTCollection paths, Map pathIDsAndPathObj, Map mapWithPathID, Map mapOfPathIDWithPathObj, Map mapOfLevels) {
      for (Iterator it = paths.iterator(); it.hasNext();) {
         Object next = it.next();
         // Heads may come as references or as the occurrences themselves. A reference is resolved
         // to its object first.
         PathOccurrence head = (PathOccurrence) (next instanceof ObjectReference ? ((ObjectReference) next).getObject() : next);
         Path headPath = collect(head, mapWithPathID, mapOfPathIDWithPathObj, mapOfLevels);
         // Keyed by content id, so two heads with equal contents share one entry and one kept
         // Path.
         pathIDsAndPathObj.put(computePathID(head), headPath);
      }
   }

   /** Registers the chain below and at the path; returns the Path kept for it. */
   private static Path collect(PathOccurrence occurrence, Map mapWithPathID, Map mapOfPathIDWithPathObj, Map mapOfLevels) {
      String pathID = computePathID(occurrence);
      Path path = (Path) mapWithPathID.get(pathID);
      // An id already seen means its chain below was registered then, so it is neither walked
      // again nor added to a level twice.
      if (path != null) {
         return path;
      }
      path = new Path(occurrence);
      mapWithPathID.put(pathID, path);
      PathOccurrence subPath = occurrence.getSubPath();
      if (subPath != null) {
         // The sub path is registered first, one level lower, before this path is recorded as one
         // of its parents.
         collect(subPath, mapWithPathID, mapOfPathIDWithPathObj, mapOfLevels);
         String subPathID = computePathID(subPath);
         Set parents = (Set) mapOfPathIDWithPathObj.get(subPathID);
         if (parents == null) {
            parents = new HashSet();
            mapOfPathIDWithPathObj.put(subPathID, parents);
         }
         parents.add(path);
      }
      // The level is the number of links below. For head -> S1 -> S2, the head is at 2, S1 at 1
      // and S2 at 0.
      Integer level = Integer.valueOf(depthBelow(occurrence));
      Set atLevel = (Set) mapOfLevels.get(level);
      if (atLevel == null) {
         atLevel = new HashSet();
         mapOfLevels.put(level, atLevel);
      }
      atLevel.add(path);
      return path;
   }

   private static int depthBelow(PathOccurrence occurrence) {
      int depth = 0;
      for (PathOccurrence sub = occurrence.getSubPath(); sub != null; sub = sub.getSubPath()) {
         depth++;
      }
      return depth;
   }

   /**
    * Sorts the path occurrences of one level: those already stored, or with a stored equivalent
    * (same path id), go to persistedPathSet (the stored object); the others go to
    * pathsToBeCommited. The Paths of the level below (parentPathSet) have been saved already and
    * their sub path links set, so they need no further work here.
    */
   public static void findPersistedPaths(Set parentPathSet, Set pathSet, WTHashSet persistedPathSet, WTHashSet pathsToBeCommited) {
      for (Iterator it = pathSet.iterator(); it.hasNext();) {
         PathOccurrence occurrence = ((Path) it.next()).getPartPathOccurrence();
         // An occurrence that is already stored is kept as it is, without searching for an
         // equivalent.
         if (PersistenceHelper.isPersistent(occurrence)) {
            persistedPathSet.add(occurrence);
            continue;
         }
         PathOccurrence stored = findStoredEquivalent(occurrence);
         if (stored != null) {
            // The stored equivalent replaces the unsaved one, so no duplicate of an existing path
            // is committed.
            persistedPathSet.add(stored);
         } else {
            pathsToBeCommited.add(occurrence);
         }
      }
   }

   private static PathOccurrence findStoredEquivalent(PathOccurrence occurrence) {
      String pathID = computePathID(occurrence);
      // Scans every stored object of the same class and computes each one's id, so the cost grows
      // with the store.
      for (Persistable candidate : StandardPersistenceManager.getStore().all(occurrence.getClass())) {
         if (pathID.equals(computePathID((PathOccurrence) candidate))) {
            return (PathOccurrence) candidate;
         }
      }
      return null;
   }

   /**
    * The id of a path from its contents: context, uses occurrence and, recursively, sub path.
    * Objects not stored yet are told apart by identity.
    */
   public static String computePathID(PathOccurrence occurrence) {
      if (occurrence == null) {
         // Every non-null path gives at least one "<...|...>" group, so the id of a null path
         // never matches that of a real one.
         return "";
      }
      StringBuilder id = new StringBuilder();
      for (PathOccurrence level = occurrence; level != null; level = level.getSubPath()) {
         if (id.length() > 0) {
            // Levels are joined head to leaf, e.g. "<c1|u1>/<c2|u2>" for a head with one sub path.
            id.append('/');
         }
         Object uses = level.getUses();
         // When uses are not held directly they come from the reference: its object, or else its
         // key, so an unresolved reference still adds to the id.
         if (uses == null && level.getUsesReference() != null) {
            uses = level.getUsesReference().getObject();
            if (uses == null) {
               uses = level.getUsesReference().getKey();
            }
         }
         id.append('<').append(idOf(level.getContextReference())).append('|').append(idOf(uses)).append('>');
      }
      return id.toString();
   }

   private static String idOf(Object object) {
      if (object instanceof ObjectReference) {
         object = ((ObjectReference) object).getObject();
      }
      if (object == null) {
         return "-";
      }
      if (object instanceof Persistable) {
         ObjectIdentifier oid = ((Persistable) object).getPersistInfo().getObjectIdentifier();
         if (oid != null) {
            return oid.getStringValue();
         }
         // Not saved yet, so the object is told apart by identity. Once it is saved its oid is
         // used instead, so a path's id changes when its parts are stored.
         return "@" + System.identityHashCode(object);
      }
      // Other values, such as a reference key, contribute their string form.
      return String.valueOf(object);
   }
}
