// Stand-in for the platform's WTContainerRef: a reference to a container.
package wt.inf.container;

public class WTContainerRef extends wt.fc.ObjectReference {
   private WTContainerRef(WTContainer container) {
      super(container);
   }

   public static WTContainerRef newWTContainerRef(WTContainer container) {
      return new WTContainerRef(container);
   }

   public WTContainer getContainer() {
      return (WTContainer) getObject();
   }
}
