package wt.associativity;

import wt.events.KeyedEvent;
import wt.services.ServiceEventListenerAdapter;

/**
 * The COPY_LINK listener of {@link StandardBomService}: hands the event to the service so copied
 * equivalence links get their own equivalence identifier.
 */
class StandardBomServiceCopyLinkListener extends ServiceEventListenerAdapter {
   private final StandardBomService service;

   StandardBomServiceCopyLinkListener(StandardBomService service, String owner) {
      super(owner);
      this.service = service;
   }

   @Override
   public void notifyVetoableMultiObjectEvent(Object event) throws Exception {
      // The cast assumes the listener is registered only for keyed events. Any other event type
      // throws ClassCastException and vetoes it.
      StandardBomService.handleCopyLinkEvent(service, (KeyedEvent) event);
   }
}
