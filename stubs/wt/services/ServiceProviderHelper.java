// Stand-in for the platform's ServiceProviderHelper: the service provided for an interface under a
// selector; the stand-in provides the identifier factory (any selector).
package wt.services;

public class ServiceProviderHelper {
   public static Object getService(Class type, String selector) {
      if (type == com.lorlevik.core.meta.common.IdentifierFactory.class) {
         return com.lorlevik.core.meta.common.impl.WCIdentifierFactory.INSTANCE;
      }
      throw new IllegalArgumentException("no service for " + type.getName() + " (" + selector + ")");
   }
}
