// Stand-in for the platform's WTPartEffectivityConfigSpec: the effectivity part of a part config
// spec; only its view is kept (effectivity itself is not modelled).
package wt.part;

public class WTPartEffectivityConfigSpec {
   private wt.vc.views.View view;

   public wt.vc.views.View getView() {
      return view;
   }

   public void setView(wt.vc.views.View view) {
      this.view = view;
   }
}
