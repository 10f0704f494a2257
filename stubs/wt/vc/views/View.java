// Stand-in for the platform's View: a stored, named view with an optional parent view.
package wt.vc.views;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class View extends WTObject {
   private String name;
   private ObjectReference parent;

   public View() {
   }

   /** A new, unsaved view; store it with ViewHelper.service.addView or PersistenceHelper.manager.save. */
   public static View newView(String name) {
      View view = new View();
      view.setName(name);
      return view;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public View getParent() {
      return parent == null ? null : (View) parent.getObject();
   }

   public void setParent(View parent) {
      this.parent = parent == null ? null : ObjectReference.newObjectReference(parent);
   }

   @Override
   public String getIdentity() {
      return name;
   }
}
