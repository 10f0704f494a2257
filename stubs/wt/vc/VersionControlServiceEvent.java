// Stand-in for the platform's VersionControlServiceEvent: the event fired when version control
// makes a new iteration (NEW_ITERATION); the target is the new iteration, the predecessor is the
// iteration it was made from.
package wt.vc;

import wt.events.KeyedEvent;

public class VersionControlServiceEvent implements KeyedEvent {
   public static final String NEW_ITERATION = "NEW_ITERATION";
   private final String eventType;
   private final Iterated target;
   private final Iterated predecessor;

   public VersionControlServiceEvent(String eventType, Iterated target, Iterated predecessor) {
      this.eventType = eventType;
      this.target = target;
      this.predecessor = predecessor;
   }

   public static String generateEventKey(String eventType) {
      return VersionControlServiceEvent.class.getName() + "/" + eventType;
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

   public Iterated getIteration() {
      return target;
   }

   public Iterated getPredecessor() {
      return predecessor;
   }
}
