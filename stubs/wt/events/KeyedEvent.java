// Stand-in for the platform's KeyedEvent: an event with the key listeners register for.
package wt.events;

public interface KeyedEvent {
   String getEventKey();

   Object getEventTarget();
}
