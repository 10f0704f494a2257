// Stand-in for the platform's ViewConfigSpec: keeps the iterations in the view; with parents
// included, a master without iterations in the view falls back to the nearest parent view that
// has some. A null view keeps iterations without a view. The view is kept by reference.
package wt.vc.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;

public class ViewConfigSpec implements ConfigSpec {
   private ViewReference view;
   private boolean parentIncluded;

   public static ViewConfigSpec newViewConfigSpec(View view) throws WTException, wt.util.WTPropertyVetoException {
      ViewConfigSpec spec = new ViewConfigSpec();
      spec.setView(view);
      return spec;
   }

   public View getView() {
      return view == null ? null : (View) view.getObject();
   }

   public void setView(View view) {
      this.view = view == null ? null : ViewReference.newViewReference(view);
   }

   public boolean isParentIncluded() {
      return parentIncluded;
   }

   public void setParentIncluded(boolean parentIncluded) throws WTException, wt.util.WTPropertyVetoException {
      this.parentIncluded = parentIncluded;
   }

   public QueryResult process(QueryResult iterations) throws WTException {
      return new QueryResult(select(ConfigHelper.toList(iterations), getView(), parentIncluded));
   }

   static List<Iterated> select(List<Iterated> iterations, View view, boolean parentIncluded) {
      List<View> views = new ArrayList<View>();
      views.add(view);
      if (view != null && parentIncluded) {
         for (View parent : ViewHelper.service.getAllParents(view)) {
            views.add(parent);
         }
      }
      Map<Mastered, Integer> nearest = new LinkedHashMap<Mastered, Integer>();
      for (Iterated it : iterations) {
         int level = level(it, views);
         Integer best = nearest.get(it.getMaster());
         if (level >= 0 && (best == null || level < best)) {
            nearest.put(it.getMaster(), level);
         }
      }
      List<Iterated> result = new ArrayList<Iterated>();
      for (Iterated it : iterations) {
         Integer best = nearest.get(it.getMaster());
         if (best != null && level(it, views) == best) {
            result.add(it);
         }
      }
      return result;
   }

   private static int level(Iterated it, List<View> views) {
      View own = it instanceof ViewManageable ? ViewHelper.getView((ViewManageable) it) : null;
      for (int i = 0; i < views.size(); i++) {
         if (views.get(i) == null ? own == null : PersistenceHelper.isEquivalent(views.get(i), own)) {
            return i;
         }
      }
      return -1;
   }
}
