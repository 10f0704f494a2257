// Stand-in for the platform's StandardManager: base of services; starting one runs its
// performStartupProcess, where it registers its listeners with the manager service.
package wt.services;

public class StandardManager {
   private boolean started;

   protected void performStartupProcess() throws ManagerException {
   }

   public ManagerService getManagerService() {
      return ManagerService.getManagerService();
   }

   public String getConceptualClassname() {
      return getClass().getName();
   }

   public void initialize() {
   }

   public synchronized void startService() throws ManagerException {
      if (!started) {
         performStartupProcess();
         started = true;
      }
   }
}
