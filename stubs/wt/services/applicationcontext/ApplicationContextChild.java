// Stand-in for the platform's ApplicationContextChild: an object that looks delegates up in an
// application context it holds.
package wt.services.applicationcontext;

public interface ApplicationContextChild {
   ApplicationContext getApplicationContext();

   void setApplicationContext(ApplicationContext context) throws wt.util.WTPropertyVetoException;
}
