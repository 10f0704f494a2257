// Stand-in for the platform's ServiceEventListenerAdapter: a listener whose callbacks do nothing
// until a subclass overrides them; an exception thrown from one vetoes the event.
package wt.services;

public class ServiceEventListenerAdapter {
   private final Object owner;

   public ServiceEventListenerAdapter(Object owner) {
      this.owner = owner;
   }

   public Object getOwner() {
      return owner;
   }

   public void notifyVetoableEvent(Object event) throws Exception {
   }

   public void notifyVetoableMultiObjectEvent(Object event) throws Exception {
   }
}
