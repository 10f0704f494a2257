/*
 * Returns the display text of the work-in-progress state of the object named by the "tii" entry of
 * a HashMap, or null when the map, the identifier or a workable object is missing.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.util.HashMap;

import wt.fc.Persistable;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class GetWorkInProgressStateDisplayStringRemoteWorker extends RemoteWorker {

    @SuppressWarnings("unchecked")
    public Object doWork(Object parameters) throws Exception {
        if (parameters == null) {
            return null;
        }

        TypeInstanceIdentifier tii = (TypeInstanceIdentifier) ((HashMap<Object, Object>) parameters).get("tii");
        if (tii == null) {
            return null;
        }

        Persistable p = (Persistable) ServerCommandDelegateUtility.refresh(tii);
        // A null refresh result, or an object that is not Workable, yields null instead of a
        // state.
        if(p != null && p instanceof Workable) {
        	return WorkInProgressHelper.getState((Workable) p).getDisplay();
        }
        
        return null;
    }
}
