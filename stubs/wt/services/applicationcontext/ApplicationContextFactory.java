// Stand-in for the platform's ApplicationContextFactory: one application context reading
// Registry.APPLICATION_CONTEXT (interface name = class). Each registered class is created once, by
// its no-argument constructor; an unregistered name answers null. A site can register its own
// service instance for a name (register), which is answered first.
package wt.services.applicationcontext;

import java.util.concurrent.ConcurrentHashMap;

public class ApplicationContextFactory {
   private static final RegistryContext CONTEXT = new RegistryContext();

   public static ApplicationContext getDefaultApplicationContextServices() {
      return CONTEXT;
   }

   public static ApplicationContext getTypedApplicationContextServices() {
      return CONTEXT;
   }

   /**
    * A site's own service for the interface name, answered before the registration file; null
    * removes it.
    */
   public static void register(String interfaceName, Object service) {
      if (service == null) {
         RegistryContext.REGISTERED.remove(interfaceName);
      } else {
         RegistryContext.REGISTERED.put(interfaceName, service);
      }
   }

   static final class RegistryContext implements ApplicationContextServices {
      private static final ConcurrentHashMap<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();
      private static final ConcurrentHashMap<String, Object> REGISTERED = new ConcurrentHashMap<String, Object>();

      public Object getService(Object requestor, Object object, String interfaceName, Object hint) {
         Object registered = REGISTERED.get(interfaceName);
         if (registered != null) {
            return registered;
         }
         String className = wt.services.Registry.APPLICATION_CONTEXT.get(interfaceName);
         if (className == null) {
            return null;
         }
         return SERVICES.computeIfAbsent(interfaceName, name -> create(className.trim()));
      }

      private static Object create(String className) {
         try {
            java.lang.reflect.Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
         } catch (ReflectiveOperationException e) {
            throw new wt.util.WTRuntimeException(e);
         }
      }

      private Object readResolve() {
         return CONTEXT;
      }
   }
}
