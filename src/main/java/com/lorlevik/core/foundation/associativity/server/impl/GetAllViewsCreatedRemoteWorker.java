/*
 * Returns a map from view name to that view's type instance identifier, ignoring its argument.
 * When views share a name, the last one's identifier is kept.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import java.util.HashMap;

import wt.vc.views.View;
import wt.vc.views.ViewHelper;

public class GetAllViewsCreatedRemoteWorker extends RemoteWorker {

  public Object doWork(Object object) throws Exception {

     HashMap map = new HashMap();
     Object result = null;

     // Map the name of every view in the system to the type instance identifier of that view.
     try {

        View[] viewArray = ViewHelper.service.getAllViews();

        for (int i = 0; i < viewArray.length; i++) {
           TypeInstanceIdentifier typeInstId = TypeIdentifierUtility.getTypeInstanceIdentifier(viewArray[i]);
           map.put(viewArray[i].getName(), typeInstId);
        }
        result = map;

     } catch (Exception e) {
        e.printStackTrace();
        // On any failure the map built so far is returned instead of an exception, so callers may
        // get a partial or empty map.
        result=map;
     }
     return result;
  }

}
