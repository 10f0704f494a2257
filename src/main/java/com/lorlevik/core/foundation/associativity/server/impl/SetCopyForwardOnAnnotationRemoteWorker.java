/*
 * Enables copy forward on one markup of a viewable object. The input map supplies the viewable's
 * identifier under VIEWABLE_TII and a markup name under ANNOTATION_NAME. The worker refreshes the
 * viewable, saves the first markup whose name equals that name with copy forward set, and always
 * returns null.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.util.HashMap;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.viewmarkup.ViewMarkUpHelper;
import wt.viewmarkup.Viewable;
import wt.viewmarkup.WTMarkUp;

public class SetCopyForwardOnAnnotationRemoteWorker extends RemoteWorker implements SetCopyForwardOnAnnotationRemoteWorkerHelper {
  /**
   * Sets copy forward on the viewable's markup that has the given annotation name.
   */
  public Object doWork(Object oin) throws Exception {
    HashMap parameterMap = (HashMap) oin;
    TypeInstanceIdentifier viewableTii = (TypeInstanceIdentifier) parameterMap.get("VIEWABLE_TII");
    String annotationName = (String) parameterMap.get("ANNOTATION_NAME");

    Persistable viewable = ServerCommandDelegateUtility.refresh(viewableTii);

    // A missing object or one that is not Viewable is ignored without error.
    if (viewable != null && viewable instanceof Viewable) {
      QueryResult result = ViewMarkUpHelper.service.getMarkUps((Viewable) viewable);
      while (result.hasMoreElements()) {
        WTMarkUp markUp = (WTMarkUp) result.nextElement();
        if (markUp.getName().equals(annotationName)) {
          markUp.setAllowCopyForward(true);
          PersistenceHelper.manager.save(markUp);
          // The scan stops after the first match, so any later markups with the same name keep
          // their setting.
          break;
        }
      }
    }

    return null;
  }
}
