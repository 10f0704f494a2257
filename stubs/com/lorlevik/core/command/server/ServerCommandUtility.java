// Stand-in for the platform's ServerCommandUtility: the identifier of the stored view with a name.
package com.lorlevik.core.command.server;

import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

public class ServerCommandUtility {
   /** The stored view of that name, or null if there is none. */
   public static TypeInstanceIdentifier getViewTypeInstanceIdentifier(String viewName) {
      for (wt.fc.Persistable view : wt.fc.StandardPersistenceManager.getStore().all(wt.vc.views.View.class)) {
         if (((wt.vc.views.View) view).getName().equals(viewName)) {
            return TypeIdentifierUtility.getTypeInstanceIdentifier(view);
         }
      }
      return null;
   }
}
