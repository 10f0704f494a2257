package wt.associativity;

import java.util.Iterator;

import wt.events.KeyedEvent;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.VersionControlServiceEvent;

/**
 * The NEW_ITERATION listener of {@link StandardBomService}: a new iteration of a part keeps the
 * equivalence links its predecessor has as the downstream side, so a downstream part stays
 * equivalent to the upstream iterations it was made from when it is iterated (or checked out).
 * The links are copied through the {@link CopyEquivalenceLinkForwardDelegate} for the new
 * iteration, which fires COPY_LINK so the copies get their equivalence identifier.
 *
 * Links on the upstream side are not carried forward: a new upstream iteration leaves its
 * downstream equivalents out of date until the link is updated. A new version (branch) is not
 * handled here either; the new-branch and duplicate commands copy links themselves when asked to.
 */
class StandardBomServiceNewIterationListener extends ServiceEventListenerAdapter {
   private final StandardBomService service;

   StandardBomServiceNewIterationListener(StandardBomService service, Object owner) {
      super(owner);
      this.service = service;
   }

   @Override
   public void notifyVetoableMultiObjectEvent(Object event) throws Exception {
      KeyedEvent keyedEvent = (KeyedEvent) event;
      Object target = keyedEvent.getEventTarget();
      if (target instanceof WTCollection) {
         // Multi-object events carry a collection. Members that are not iterated are skipped, and
         // each predecessor is read from the member's own iteration info.
         for (Iterator it = ((WTCollection) target).persistableIterator(); it.hasNext();) {
            Object next = it.next();
            if (next instanceof Iterated) {
               carryForward((Iterated) next, predecessorOf((Iterated) next, null));
            }
         }
      } else if (target instanceof Iterated) {
         // Only a version control event names the predecessor directly. For any other event it is
         // read from the iteration info.
         Iterated predecessor = event instanceof VersionControlServiceEvent ? ((VersionControlServiceEvent) event).getPredecessor() : null;
         carryForward((Iterated) target, predecessorOf((Iterated) target, predecessor));
      }
   }

   private static Iterated predecessorOf(Iterated iteration, Iterated known) {
      if (known != null) {
         return known;
      }
      WTReference ref = iteration.getIterationInfo() == null ? null : iteration.getIterationInfo().getPredecessor();
      return ref == null ? null : (Iterated) ref.getObject();
   }

   private void carryForward(Iterated newIteration, Iterated predecessor) throws WTException {
      // No predecessor (a first iteration), or the event target itself: there is nothing to copy
      // from.
      if (predecessor == null || predecessor == newIteration) {
         return;
      }
      // A predecessor on another branch means a new version. That case is left to the commands
      // that create it.
      if (VersionControlHelper.getBranchIdentifier(predecessor) != VersionControlHelper.getBranchIdentifier(newIteration)) {
         return;
      }
      // Copies only when the predecessor is the downstream side of at least one link. The result
      // is checked for emptiness and nothing more.
      if (!service.findUpstreamEquivalent(predecessor).hasMoreElements()) {
         return;
      }
      // A fresh delegate is taken for the new iteration each time, and the copied links resolve
      // with the latest config spec.
      new BomDelegateFactory().getCopyEquivalenceLinkForwardDelegate(newIteration)
            .copyEquivalenceLinkForward(predecessor, newIteration, NCServerHolder.makeForLatestConfigSpec(), false, false);
   }
}
