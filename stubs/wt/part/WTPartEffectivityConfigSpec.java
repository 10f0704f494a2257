// Stand-in for the platform's WTPartEffectivityConfigSpec: the effectivity part of a part config
// spec; only its view is kept, by reference (effectivity itself is not modelled).
package wt.part;

import wt.vc.views.ViewReference;

public class WTPartEffectivityConfigSpec implements java.io.Serializable {
   private ViewReference view;

   public wt.vc.views.View getView() {
      return view == null ? null : (wt.vc.views.View) view.getObject();
   }

   public void setView(wt.vc.views.View view) {
      this.view = view == null ? null : ViewReference.newViewReference(view);
   }
}
