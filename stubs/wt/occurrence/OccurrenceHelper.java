// Stand-in for the platform's OccurrenceHelper: the stored uses occurrences of usage links and of
// path occurrences (each once per query), and saving occurrences.
package wt.occurrence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class OccurrenceHelper {
   public static final OccurrenceHelper.Service service = new OccurrenceHelper.Service();

   /** Occurrence operations. */
   public static class Service {
      private boolean skipValidation;

      public void setSkipValidation(boolean skipValidation) throws WTException {
         this.skipValidation = skipValidation;
      }

      public boolean isSkipValidation() {
         return skipValidation;
      }

      /** Saves the occurrences that are the keys of the map (values: their data); returns them. */
      public WTCollection saveUsesOccurrenceAndData(java.util.Map occurrences) throws WTException {
         WTCollection toSave = new WTArrayList();
         toSave.addAll(occurrences.keySet());
         return PersistenceHelper.manager.save(toSave);
      }

      /** The stored occurrences of the usage link. */
      public QueryResult getUsesOccurrences(OccurrenceableLink link) {
         return new QueryResult(occurrencesOf(link));
      }

      /** The stored occurrences carrying the identifier of the path's uses occurrence. */
      public QueryResult getUsesOccurrences(PathOccurrence path) throws OccurrenceException {
         List<UsesOccurrence> found = new ArrayList<UsesOccurrence>();
         UsesOccurrenceReference ref = path.getUsesReference();
         if (ref != null) {
            long usesId = ((UsesOccurrenceForeignKey) ref.getKey()).getUsesId();
            for (Persistable p : StandardPersistenceManager.getStore().all(UsesOccurrence.class)) {
               if (((UsesOccurrence) p).getUsesOccurrenceIdentifier() == usesId) {
                  found.add((UsesOccurrence) p);
               }
            }
         }
         return new QueryResult(found);
      }

      /**
       * Rows Persistable[]{link, occurrence, path} for the stored occurrences of the links, each
       * occurrence once however often its link is given; path is the stored one-level path
       * occurrence of the occurrence in its parent's master, or null.
       */
      public QueryResult getOccurrences(Vector links) {
         List<Persistable[]> rows = new ArrayList<Persistable[]>();
         Set<ObjectReference> seen = new HashSet<ObjectReference>();
         for (Object link : links) {
            if (!seen.add(ObjectReference.newObjectReference((Persistable) link))) {
               continue;
            }
            for (UsesOccurrence occ : occurrencesOf((OccurrenceableLink) link)) {
               rows.add(new Persistable[] { (Persistable) link, occ, pathIn(occ, (OccurrenceableLink) link) });
            }
         }
         return new QueryResult(rows);
      }

      private PathOccurrence pathIn(UsesOccurrence occ, OccurrenceableLink link) {
         Persistable parent = link.getRoleAObject();
         Persistable master = parent instanceof wt.vc.Iterated ? ((wt.vc.Iterated) parent).getMaster() : parent;
         for (Persistable p : StandardPersistenceManager.getStore().all(PathOccurrence.class)) {
            PathOccurrence path = (PathOccurrence) p;
            UsesOccurrenceReference ref = path.getUsesReference();
            if (ref != null && ((UsesOccurrenceForeignKey) ref.getKey()).getUsesId() == occ.getUsesOccurrenceIdentifier()
                  && path.getSubPathReference() == null && PersistenceHelper.isEquivalent(path.getContextReference(), master)) {
               return path;
            }
         }
         return null;
      }

      /** Same rows as getOccurrences. */
      public QueryResult getUsesOccurrences(Vector links) {
         return getOccurrences(links);
      }

      private List<UsesOccurrence> occurrencesOf(OccurrenceableLink link) {
         List<UsesOccurrence> found = new ArrayList<UsesOccurrence>();
         for (Persistable p : StandardPersistenceManager.getStore().all(UsesOccurrence.class)) {
            UsesOccurrence occ = (UsesOccurrence) p;
            if (PersistenceHelper.isEquivalent(occ.getLinkReference(), link)) {
               found.add(occ);
            }
         }
         return found;
      }
   }
}
