// Stand-in for the platform's manager service: keeps the event listeners that services register
// and dispatches keyed events to them. An exception from a listener vetoes the event.
package wt.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.events.KeyedEvent;
import wt.util.WTException;

/**
 * Listeners are kept per event key in registration order; dispatch copies the list under the lock,
 * calls each listener outside it, and stops at the first failure, rethrown as WTException.
 */
public class ManagerService {
   private static final ManagerService INSTANCE = new ManagerService();
   private final Map<Object, List<ServiceEventListenerAdapter>> listeners = new LinkedHashMap<Object, List<ServiceEventListenerAdapter>>();

   public static ManagerService getManagerService() {
      return INSTANCE;
   }

   public synchronized void addEventListener(ServiceEventListenerAdapter listener, Object eventKey) {
      List<ServiceEventListenerAdapter> list = listeners.get(eventKey);
      if (list == null) {
         list = new ArrayList<ServiceEventListenerAdapter>();
         listeners.put(eventKey, list);
      }
      list.add(listener);
   }

   public synchronized void removeEventListeners(Object owner) {
      for (List<ServiceEventListenerAdapter> list : listeners.values()) {
         list.removeIf(l -> owner.equals(l.getOwner()));
      }
   }

   public void dispatchVetoableEvent(KeyedEvent event) throws WTException {
      List<ServiceEventListenerAdapter> list;
      synchronized (this) {
         List<ServiceEventListenerAdapter> registered = listeners.get(event.getEventKey());
         list = registered == null ? new ArrayList<ServiceEventListenerAdapter>() : new ArrayList<ServiceEventListenerAdapter>(registered);
      }
      for (ServiceEventListenerAdapter listener : list) {
         try {
            listener.notifyVetoableMultiObjectEvent(event);
         } catch (WTException e) {
            throw e;
         } catch (Exception e) {
            throw new WTException(e);
         }
      }
   }
}
