// Stand-in for the platform's VersionControlHelper: version control over the in-memory store.
// Keeps iterations with latest flags and predecessors, versions (control branches), new
// iterations (copying usage links and occurrences forward, firing NEW_ITERATION) and new versions.
// Masters and branches of iterations are stored with their first iteration (PRE_INSERT listener).
package wt.vc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTCollection;
import wt.services.ManagerService;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;

public class VersionControlHelper {
   public static final VersionControlHelper.Service service = new VersionControlHelper.Service();

   static {
      ManagerService.getManagerService().addEventListener(new ServiceEventListenerAdapter(VersionControlHelper.class.getName()) {
         @Override
         public void notifyVetoableMultiObjectEvent(Object event) throws Exception {
            storeMastersAndBranches((WTCollection) ((PersistenceManagerEvent) event).getEventTarget());
         }
      }, PersistenceManagerEvent.generateEventKey("PRE_INSERT"));
   }

   private static void storeMastersAndBranches(WTCollection inserted) throws WTException {
      for (Iterator it = inserted.persistableIterator(Versionable.class, true); it.hasNext();) {
         Versionable iteration = (Versionable) it.next();
         if (!PersistenceHelper.isPersistent(iteration.getMaster())) {
            PersistenceHelper.manager.save(iteration.getMaster());
         }
         if (!PersistenceHelper.isPersistent(iteration.getBranch())) {
            PersistenceHelper.manager.save(iteration.getBranch());
         }
      }
   }

   /** The id of the stored control branch (version) of the iteration, 0 when not stored yet. */
   public static long getBranchIdentifier(Iterated iterated) {
      ObjectIdentifier oid = ((Versionable) iterated).getBranch().getPersistInfo().getObjectIdentifier();
      return oid == null ? 0L : oid.getId();
   }

   /** Iterations of the given master. */
   public static wt.query.SearchCondition getSearchCondition(Class type, Mastered master) throws wt.query.QueryException {
      return new wt.query.SearchCondition(type, "masterReference.key.id", "=", master.getPersistInfo().getObjectIdentifier().getId());
   }

   /** Iterations whose latest flag has the given value. */
   public static wt.query.SearchCondition getSearchCondition(Class type, boolean latest) throws wt.query.QueryException {
      return new wt.query.SearchCondition(type, "iterationInfo.latest", latest);
   }

   public static VersionIdentifier getVersionIdentifier(Versioned versioned) {
      return versioned.getVersionInfo().getIdentifier();
   }

   public static boolean isLatestIteration(Iterated iterated) {
      return iterated.getIterationInfo().isLatest();
   }

   /** Version control operations. */
   public static class Service {
      /**
       * All stored iterations of the master, newest first: by version label, then iteration,
       * then creation order (working copies come after their originals' successors).
       */
      public QueryResult allIterationsOf(Mastered master) throws WTException {
         return new QueryResult(iterationsOf(master));
      }

      public List<Iterated> iterationsOf(Mastered master) {
         List<Iterated> result = new ArrayList<Iterated>();
         for (Persistable p : StandardPersistenceManager.getStore().all(Iterated.class)) {
            if (PersistenceHelper.isEquivalent(((Iterated) p).getMaster(), master)) {
               result.add((Iterated) p);
            }
         }
         Collections.sort(result, NEWEST_FIRST);
         return result;
      }

      /** The iteration this one was made from: the previous iteration of its version, else null. */
      public Iterated predecessorOf(Iterated iterated) {
         return iterated.getIterationInfo().getPredecessor() == null ? null
               : (Iterated) iterated.getIterationInfo().getPredecessor().getObject();
      }

      /**
       * The iteration a version was derived from: for the first iteration of a version made from
       * another version, the source iteration; for other iterations, the predecessor.
       */
      public Iterated derivedFrom(Iterated iterated) {
         return predecessorOf(iterated);
      }

      /** The latest iteration of the version with the given control branch id, null if none. */
      public Iterated latestIterationOfBranch(long branchId) {
         Iterated found = null;
         for (Persistable p : StandardPersistenceManager.getStore().all(Versionable.class)) {
            Versionable v = (Versionable) p;
            if (getBranchIdentifier(v) == branchId && v.getIterationInfo().isLatest()
                  && !wt.vc.wip.WorkInProgressHelper.isWorkingCopy((wt.vc.wip.Workable) v)) {
               found = v;
            }
         }
         return found;
      }

      /** The stored iteration of the master with the given version and iteration labels. */
      public Iterated iterationOf(Mastered master, String version, String iteration) {
         for (Iterated it : iterationsOf(master)) {
            if (version.equals(((Versioned) it).getVersionInfo().getIdentifier().getValue())
                  && iteration.equals(it.getIterationInfo().getIdentifier().getValue())
                  && !wt.vc.wip.WorkInProgressHelper.isWorkingCopy((wt.vc.wip.Workable) it)) {
               return it;
            }
         }
         return null;
      }

      /**
       * Makes and stores the next iteration of a latest iteration: same version, next iteration
       * label, latest flag moved to it, usage links and occurrences copied forward. NEW_ITERATION
       * is dispatched before anything is stored, so a listener can veto.
       */
      public Iterated newIteration(Iterated iterated) throws WTException {
         // Only parts are handled here: any other Iterated fails this cast, while the platform's
         // service makes new iterations of any iterated object.
         wt.part.WTPart source = (wt.part.WTPart) iterated;
         if (!source.getIterationInfo().isLatest() || !PersistenceHelper.isPersistent(source)) {
            throw new VersionControlException("Not the latest stored iteration: " + source.getIdentity());
         }
         wt.part.WTPart next = source.copyForIteration();
         next.getIterationInfo().setIdentifier(source.getIterationInfo().getIdentifier().next());
         return storeNewIteration(source, next);
      }

      /**
       * Turns an unsaved copy of source into its stored successor: fires NEW_ITERATION, moves the
       * latest flag, stores it and copies the usage links of source forward.
       */
      public wt.part.WTPart storeNewIteration(wt.part.WTPart source, wt.part.WTPart next) throws WTException {
         next.getIterationInfo().setPredecessor(wt.fc.ObjectReference.newObjectReference(source));
         next.getIterationInfo().setLatest(true);
         ManagerService.getManagerService().dispatchVetoableEvent(
               new VersionControlServiceEvent(VersionControlServiceEvent.NEW_ITERATION, next, source));
         PersistenceHelper.manager.save(next);
         if (source.getBranch() == next.getBranch() && !wt.vc.wip.WorkInProgressHelper.isWorkingCopy(next)) {
            source.getIterationInfo().setLatest(false);
            StandardPersistenceManager.getStore().update(single(source));
         }
         wt.part.WTPartHelper.copyUsageLinks(source, next);
         return next;
      }

      /**
       * Makes and stores a new version of the iteration (a revision): next version label in the
       * same view and variations, iteration 1, its branch's predecessor the source's branch.
       */
      public Versionable newVersion(Versionable versionable) throws WTException {
         // As in newIteration, only parts are accepted here, unlike the platform's service, which
         // versions any versionable object.
         wt.part.WTPart source = (wt.part.WTPart) versionable;
         VersionIdentifier label = source.getVersionInfo().getIdentifier();
         for (Iterated it : iterationsOf(source.getMaster())) {
            VersionIdentifier other = ((Versioned) it).getVersionInfo().getIdentifier();
            if (label.lessThan(other)) {
               label = other;
            }
         }
         ControlBranch branch = new ControlBranch(source.getMaster(), label.next());
         branch.setView(source.getBranch().getView() == null ? null : (wt.vc.views.View) source.getBranch().getView().getObject());
         branch.setVariation1(source.getBranch().getVariation1Value());
         branch.setVariation2(source.getBranch().getVariation2Value());
         return newBranch(source, branch);
      }

      /** Stores the first iteration of a new version (branch) made from source. */
      public wt.part.WTPart newBranch(wt.part.WTPart source, ControlBranch branch) throws WTException {
         branch.setPredecessor(source.getBranch());
         wt.part.WTPart first = source.copyForIteration();
         first.setBranch(branch);
         first.getIterationInfo().setIdentifier(IterationIdentifier.first());
         return storeNewIteration(source, first);
      }

      private static WTCollection single(Persistable p) {
         WTCollection c = new wt.fc.collections.WTArrayList();
         c.add(p);
         return c;
      }
   }

   private static final Comparator<Iterated> NEWEST_FIRST = new Comparator<Iterated>() {
      public int compare(Iterated a, Iterated b) {
         VersionIdentifier va = ((Versioned) a).getVersionInfo().getIdentifier();
         VersionIdentifier vb = ((Versioned) b).getVersionInfo().getIdentifier();
         if (!va.equals(vb)) {
            return va.lessThan(vb) ? 1 : -1;
         }
         IterationIdentifier ia = a.getIterationInfo().getIdentifier();
         IterationIdentifier ib = b.getIterationInfo().getIdentifier();
         if (!ia.equals(ib)) {
            return ia.lessThan(ib) ? 1 : -1;
         }
         return Long.compare(id(b), id(a));
      }

      private long id(Iterated i) {
         ObjectIdentifier oid = i.getPersistInfo().getObjectIdentifier();
         return oid == null ? Long.MAX_VALUE : oid.getId();
      }
   };
}
