// Stand-in for the platform's ViewManageable: an iterated object assigned to a view and variations.
package wt.vc.views;

public interface ViewManageable extends wt.vc.Versionable {
   ViewReference getView() throws wt.util.WTException, wt.util.WTPropertyVetoException;

   String getViewName();

   Variation1 getVariation1();

   Variation2 getVariation2();
}
