package wt.associativity;

import wt.events.KeyedEvent;
import wt.services.ServiceEventListenerAdapter;

/**
 * The COPY_LINK listener of {@link StandardBomService}: hands the event to the service so copied
 * equivalence links get their own equivalence identifier.
 */
class StandardBomServiceClosure8 extends ServiceEventListenerAdapter {
   private final StandardBomService service;

   StandardBomServiceClosure8(StandardBomService service, String owner) {
      super(owner);
      this.service = service;
   }

   @Override
   public void notifyVetoableMultiObjectEvent(Object event) throws Exception {
      StandardBomService.access$500(service, (KeyedEvent) event);
   }
}
