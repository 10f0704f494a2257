// Stand-in for the platform's WTContainer: a stored, named container of objects.
package wt.inf.container;

public class WTContainer extends wt.fc.WTObject {
   private String name;

   public WTContainer() {
   }

   public static WTContainer newWTContainer(String name) {
      WTContainer container = new WTContainer();
      container.setName(name);
      return container;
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
