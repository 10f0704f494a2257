// Stand-in for the platform's PersistenceManagerEvent: the event the store fires around saves,
// modifies, deletes and link copies; its target is the collection (or map) of objects concerned.
package wt.fc;

import wt.events.KeyedEvent;

public class PersistenceManagerEvent implements KeyedEvent {
   private final String eventType;
   private final Object target;

   public PersistenceManagerEvent(String eventType, Object target) {
      this.eventType = eventType;
      this.target = target;
   }

   public static String generateEventKey(String eventType) {
      return PersistenceManagerEvent.class.getName() + "/" + eventType;
   }

   public String getEventType() {
      return eventType;
   }

   public String getEventKey() {
      return generateEventKey(eventType);
   }

   public Object getEventTarget() {
      return target;
   }
}
