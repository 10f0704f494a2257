// Stand-in for the platform's ViewReference: a reference to a stored view.
package wt.vc.views;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;

public class ViewReference extends ObjectReference {
   private ViewReference(View view) {
      super(view);
   }

   public static ViewReference newViewReference(View view) {
      return new ViewReference(view);
   }

   public static ViewReference newViewReference(ObjectIdentifier oid) {
      return new ViewReference((View) wt.fc.StandardPersistenceManager.getStore().get(oid));
   }

   public String getName() {
      return getObject() == null ? null : ((View) getObject()).getName();
   }
}
