// Stand-in for the platform's WTContained: an object that lives in a container.
package wt.inf.container;

public interface WTContained {
   WTContainerRef getContainerReference();

   void setContainerReference(WTContainerRef reference);

   WTContainer getContainer();
}
