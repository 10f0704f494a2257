// Stand-in for the platform's WTPrincipal: a stored principal with a name.
package wt.org;

public abstract class WTPrincipal extends wt.fc.WTObject {
   private String name;

   protected WTPrincipal(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   @Override
   public String getIdentity() {
      return name;
   }
}
