// Stand-in for the platform's WorkInProgressHelper: check-out makes and stores a working copy
// (a copy of the original with the original's usage links, state "wrk", owner the session user)
// and fires NEW_ITERATION for it; check-in turns the working copy into the next latest iteration
// and returns the original to "c/i".
package wt.vc.wip;

import java.util.Iterator;
import java.util.Map;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.VersionControlHelper;

public class WorkInProgressHelper {
   public static final WorkInProgressHelper.Service service = new WorkInProgressHelper.Service();

   /** True for a checked out original and for a working copy. */
   public static boolean isCheckedOut(Workable object) {
      WorkInProgressState state = object.getCheckoutInfo().getState();
      return state == WorkInProgressState.CHECKED_OUT || state == WorkInProgressState.WORKING;
   }

   /** True when checked out and the owner is the given principal. */
   public static boolean isCheckedOut(Workable object, Object principal) {
      return isCheckedOut(object) && principal != null && principal.equals(object.getCheckoutInfo().getOwner());
   }

   public static boolean isWorkingCopy(Workable object) {
      return object.getCheckoutInfo().getState() == WorkInProgressState.WORKING;
   }

   public static WorkInProgressState getState(Workable object) {
      return object.getCheckoutInfo().getState();
   }

   /** Working copies. */
   public static wt.query.SearchCondition getSearchCondition_WRK(Class type) throws wt.query.QueryException {
      return new wt.query.SearchCondition(type, "checkoutInfo.state", "=", WorkInProgressState.WORKING.toString());
   }

   /** Checked out originals. */
   public static wt.query.SearchCondition getSearchCondition_CO(Class type) throws wt.query.QueryException {
      return new wt.query.SearchCondition(type, "checkoutInfo.state", "=", WorkInProgressState.CHECKED_OUT.toString());
   }

   /** The current session user, or null while the session stand-in gives none. */
   static Object currentPrincipal() {
      try {
         return wt.session.SessionHelper.getPrincipal();
      } catch (RuntimeException e) {
         return null;
      }
   }

   /** Check-out and check-in. */
   public static class Service {
      /** The working copy of a checked out original (a working copy gives itself); else null. */
      public Workable workingCopyOf(Workable object) {
         if (isWorkingCopy(object)) {
            return object;
         }
         if (!isCheckedOut(object)) {
            return null;
         }
         return (Workable) object.getCheckoutInfo().getCounterpart().getObject();
      }

      /** The original of a working copy (an original gives itself). */
      public Workable originalCopyOf(Workable object) {
         return isWorkingCopy(object) ? (Workable) object.getCheckoutInfo().getCounterpart().getObject() : object;
      }

      /** There are no folders for working copies here. */
      public Object getCheckoutFolder() {
         return null;
      }

      /** Checks out one latest, checked in iteration; the link's working copy is stored. */
      public CheckoutLink checkout(Workable object, Object folder, String note) throws WTException {
         // This stub casts to WTPart, so only parts can be checked out, and it ignores the folder
         // and the note; the platform accepts any Workable and files the working copy in the given
         // folder.
         WTPart original = (WTPart) object;
         if (isCheckedOut(original)) {
            throw new WTException("Already checked out: " + original.getIdentity());
         }
         if (!original.getIterationInfo().isLatest()) {
            throw new WTException("Not the latest iteration: " + original.getIdentity());
         }
         Object owner = currentPrincipal();
         WTPart copy = original.copyForIteration();
         copy.getCheckoutInfo().setState(WorkInProgressState.WORKING);
         copy.getCheckoutInfo().setOwner(owner);
         copy.getCheckoutInfo().setCounterpart(ObjectReference.newObjectReference(original));
         VersionControlHelper.service.storeNewIteration(original, copy);
         original.getCheckoutInfo().setState(WorkInProgressState.CHECKED_OUT);
         original.getCheckoutInfo().setOwner(owner);
         original.getCheckoutInfo().setCounterpart(ObjectReference.newObjectReference(copy));
         StandardPersistenceManager.getStore().update(single(original));
         return new CheckoutLink(original, copy);
      }

      /** Checks out each object; the result holds one CheckoutLink per object. */
      public WTCollection checkout(WTCollection objects, Object folder, String note) throws WTException {
         WTCollection links = new WTArrayList();
         for (Iterator it = objects.persistableIterator(); it.hasNext();) {
            links.add(checkout((Workable) it.next(), folder, note));
         }
         return links;
      }

      /**
       * Checks in working copies (or the working copies of checked out originals): each becomes
       * the next iteration of its original and the latest one.
       */
      public WTCollection checkin(WTCollection objects, String note) throws WTException {
         // The note is ignored in this stub; the platform keeps a check-in note on the new
         // iteration.
         WTCollection result = new WTArrayList();
         for (Iterator it = objects.persistableIterator(); it.hasNext();) {
            result.add(checkin((Workable) it.next()));
         }
         return result;
      }

      /** Checks in the objects that are the keys of the map (values are notes). */
      public WTCollection checkin(Map objects) throws WTException {
         WTCollection keys = new WTArrayList();
         for (Object key : objects.keySet()) {
            keys.add(key instanceof ObjectReference ? ((ObjectReference) key).getObject() : key);
         }
         return checkin(keys, null);
      }

      private Workable checkin(Workable object) throws WTException {
         WTPart copy = (WTPart) workingCopyOf(object);
         if (copy == null) {
            throw new WTException("Not checked out: " + object);
         }
         WTPart original = (WTPart) copy.getCheckoutInfo().getCounterpart().getObject();
         copy.getIterationInfo().setIdentifier(original.getIterationInfo().getIdentifier().next());
         copy.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
         copy.getCheckoutInfo().setOwner(null);
         copy.getCheckoutInfo().setCounterpart(null);
         original.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
         original.getCheckoutInfo().setOwner(null);
         original.getCheckoutInfo().setCounterpart(null);
         original.getIterationInfo().setLatest(false);
         StandardPersistenceManager.getStore().update(single(original));
         PersistenceHelper.manager.modify(copy);
         return copy;
      }

      private static WTCollection single(Persistable p) {
         WTCollection c = new WTArrayList();
         c.add(p);
         return c;
      }
   }
}
