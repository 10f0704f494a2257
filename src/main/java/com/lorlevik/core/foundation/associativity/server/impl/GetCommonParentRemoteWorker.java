/*
 * Finds the common parent part of a set of parts under the supplied navigation criteria and
 * returns its identifier, or null. doWork reads the identifier set and the criteria from the input
 * map, drops unspecified iterations, refreshes the rest to parts and hands them to the
 * associativity service.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.Persistable;
import wt.part.WTPart;

public class GetCommonParentRemoteWorker extends RemoteWorker {


    @Override
    public Object doWork(Object p_object) throws Exception {

        HashMap dataMap = (HashMap) p_object;
        HashSet partTiiSet = (HashSet) dataMap.get("part_tiis");

        // An absent or empty set returns null before the navigation criteria are read.
        if(partTiiSet == null || partTiiSet.size() == 0)
        {
            return null;
        }

        NavigationCriteriaHolder navCriteria = (NavigationCriteriaHolder) dataMap.get("NavigationCriteriaHolder");
        NCServerHolder nc = NavigationCriteriaHolderServerHelper.getNCServerHolder(navCriteria);
        List partTii =  new ArrayList();
        // Unspecified iterations are skipped; if every identifier is skipped, an empty array is
        // refreshed and passed on.
        for (Object element : partTiiSet) {
        if(MetaDataHelper.isUnspecifiedIteration((TypeInstanceIdentifier)element))
        {
            continue;
        }
        partTii.add(element);
        }

        TypeInstanceIdentifier tiis[] = new TypeInstanceIdentifier[partTii.size()];
        partTii.toArray(tiis);

        Persistable[] refreshObjects = ServerCommandDelegateUtility.refresh(tiis);
        ArrayList parts = new ArrayList(refreshObjects.length);
        // Every refreshed object is cast to WTPart, so an identifier of any other type throws
        // here.
        for (Persistable element : refreshObjects) {
            parts.add((WTPart) element);
        }

        WTPart commonPart = WTAssociativityHelper.service.getCommonParent(parts, nc);
        // A missing common parent gives the same null result as an empty input.
        if (commonPart == null) {
            return null;
        }

        return TypeIdentifierUtility.getTypeInstanceIdentifier(commonPart);

    }

}
