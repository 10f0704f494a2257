// Stand-in for the platform's ServiceFactory: creates the service class registered for an
// interface (resource wt/services/services.properties) through its static new<ClassName>()
// factory, starts it, and keeps it.
package wt.services;

import java.util.HashMap;
import java.util.Map;

import wt.util.WTRuntimeException;

public class ServiceFactory {
   private static final Map<Class, Object> services = new HashMap<Class, Object>();

   public static synchronized Object getService(Class serviceInterface) {
      Object service = services.get(serviceInterface);
      if (service == null) {
         String className = Registry.SERVICES.get(serviceInterface.getName());
         if (className == null) {
            throw new WTRuntimeException("No service registered for " + serviceInterface.getName());
         }
         try {
            Class type = Class.forName(className);
            service = type.getMethod("new" + type.getSimpleName()).invoke(null);
            if (service instanceof StandardManager) {
               ((StandardManager) service).startService();
            }
         } catch (Exception e) {
            throw new WTRuntimeException(e);
         }
         services.put(serviceInterface, service);
      }
      return service;
   }
}
