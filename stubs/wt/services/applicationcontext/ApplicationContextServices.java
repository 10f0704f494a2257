// Stand-in for the platform's ApplicationContextServices: the delegate registered for an interface
// name (requestor, object and hint do not change the answer in the stand-in).
package wt.services.applicationcontext;

public interface ApplicationContextServices extends ApplicationContext {
   Object getService(Object requestor, Object object, String interfaceName, Object hint);
}
