// Stand-in for the platform's CheckoutLink: joins a checked out original (role A) and its working
// copy (role B).
package wt.vc.wip;

public class CheckoutLink extends wt.fc.Link {
   public CheckoutLink(Workable original, Workable workingCopy) {
      super("originalCopy", "workingCopy");
      setRoleAObject(original);
      setRoleBObject(workingCopy);
   }

   public Workable getOriginalCopy() {
      return (Workable) getRoleAObject();
   }

   public Workable getWorkingCopy() {
      return (Workable) getRoleBObject();
   }
}
