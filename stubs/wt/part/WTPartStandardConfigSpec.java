// Stand-in for the platform's WTPartStandardConfigSpec: the latest iteration in a view (falling
// back to the parent views), or the latest iteration whatever the view when no view is set. The
// view is kept by reference.
package wt.part;

import wt.fc.QueryResult;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;
import wt.vc.config.ViewConfigSpec;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

public class WTPartStandardConfigSpec implements ConfigSpec {
   private ViewReference view;

   public static WTPartStandardConfigSpec newWTPartStandardConfigSpec() {
      return new WTPartStandardConfigSpec();
   }

   public static WTPartStandardConfigSpec newWTPartStandardConfigSpec(View view) {
      WTPartStandardConfigSpec spec = new WTPartStandardConfigSpec();
      spec.setView(view);
      return spec;
   }

   public View getView() {
      return view == null ? null : (View) view.getObject();
   }

   public void setView(View view) {
      this.view = view == null ? null : ViewReference.newViewReference(view);
   }

   /**
    * Lifecycle state and working copies, weighed by the platform's spec, are not applied here.
    */
   public QueryResult process(QueryResult iterations) throws WTException {
      if (view != null) {
         try {
            ViewConfigSpec byView = ViewConfigSpec.newViewConfigSpec(getView());
            byView.setParentIncluded(true);
            iterations = byView.process(iterations);
         } catch (wt.util.WTPropertyVetoException e) {
            throw new WTException(e);
         }
      }
      return new LatestConfigSpec().process(iterations);
   }
}
