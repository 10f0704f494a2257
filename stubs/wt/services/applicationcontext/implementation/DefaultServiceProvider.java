// Stand-in for the platform's DefaultServiceProvider: same answers as ServiceProviderHelper.
package wt.services.applicationcontext.implementation;

public class DefaultServiceProvider {
   public static Object getService(Class type, String selector) {
      return wt.services.ServiceProviderHelper.getService(type, selector);
   }
}
