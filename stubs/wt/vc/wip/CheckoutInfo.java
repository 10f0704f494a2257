// Stand-in for the platform's CheckoutInfo: work-in-progress state, owner (the principal who
// checked out) and the counterpart copy.
package wt.vc.wip;

import wt.fc.ObjectReference;

public class CheckoutInfo {
   private WorkInProgressState state = WorkInProgressState.CHECKED_IN;
   private Object owner;
   private ObjectReference counterpart;

   public WorkInProgressState getState() {
      return state;
   }

   public void setState(WorkInProgressState state) {
      this.state = state;
   }

   public Object getOwner() {
      return owner;
   }

   public void setOwner(Object owner) {
      this.owner = owner;
   }

   /** For an original, its working copy; for a working copy, its original; else null. */
   public ObjectReference getCounterpart() {
      return counterpart;
   }

   public void setCounterpart(ObjectReference counterpart) {
      this.counterpart = counterpart;
   }
}
