/*
 * Checks, on the server, whether every upstream part path has a counterpart in the downstream
 * structure, and returns the answer as a Boolean. doWork unpacks the request map and turns the
 * downstream path and each upstream path into lists of part identifiers. It refreshes all of them
 * in one call and maps each identifier to its WTPart. For each upstream list it finds the first
 * part shared with the downstream list by master and view, then walks the downstream structure
 * down from that part using the downstream navigation criteria. An upstream path with no shared
 * part, or with no matching branch, makes the answer false.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.ValidatePartsBelongToSameBomRemoteWorkerHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.part.WTPart;

/**
 * Validates whether
 * downstream path is going to be same path as upstream.
 *
 */
public class ValidatePartsBelongToSameBomRemoteWorker extends RemoteWorker implements ValidatePartsBelongToSameBomRemoteWorkerHelper {

    @Override
    public Object doWork(Object param) throws Exception {
        // Stays true when upstreamPaths is empty, because the loops below then never run.
        boolean result = true; 
        // The request is a map with fixed string keys. Each value is cast to its expected type, so
        // a value of the wrong type fails here with ClassCastException.
        HashMap map = (HashMap) param;
        TypeInstance downstreamPart=(TypeInstance)map.get("DOWNSTREAM_PART");
        // upstreamInstances is read by the same index as upstreamPaths, so it must have an entry
        // wherever the matching path is null.
        TypeInstance[] upstreamInstances = (TypeInstance[])map.get("UPSTREAM_PARTS");
        AssociationIdentifier downstreamPath = (AssociationIdentifier)map.get("DOWNSTREAM_PATH");
        AssociationIdentifier[] upstreamPaths = (AssociationIdentifier[])map.get("UPSTREAM_PATHS");
        NavigationCriteriaHolder ncHolder = (NavigationCriteriaHolder)map.get("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER");
        // The server-side criteria holder is only used later, when the downstream children of the
        // common parent are queried.
        NCServerHolder ncServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(ncHolder);

        // allIdentifiers gathers every downstream and upstream identifier so that all parts can be
        // refreshed in a single call.
        List allIdentifiers = new ArrayList();
        ArrayList downstreamIdentifiers = new ArrayList();

        // Without a downstream path, the downstream side is just the single part. Otherwise it is
        // the list of parts that BOMHelper extracts from the path.
        if (downstreamPath == null) {
            downstreamIdentifiers.add((TypeInstanceIdentifier)downstreamPart.getIdentifier());
        } else {
            downstreamIdentifiers.addAll(BOMHelper.extractParts(downstreamPath));
        }

        allIdentifiers.addAll(downstreamIdentifiers);

        // Loop over each upstream path and collect the parts along it.
        List upstreamIdentifierLists = new ArrayList();
        // upstreamIdentifierLists keeps one list per upstream path, in the same order as
        // upstreamPaths, so later steps can treat each path separately.
        for (int i = 0; i < upstreamPaths.length; i++)
        {
            // A null path means this upstream entry is a lone part. It is wrapped in a one-element
            // list so both cases have the same shape.
            if (upstreamPaths[i] == null) 
            {
                TypeInstanceIdentifier upstreamIdentifier = (TypeInstanceIdentifier)upstreamInstances[i].getIdentifier();
                List identifierList = new ArrayList();
                identifierList.add(upstreamIdentifier);
                upstreamIdentifierLists.add(identifierList);
                allIdentifiers.add(upstreamIdentifier);
            }
            else 
            {
                List identifierList=(List)BOMHelper.extractParts(upstreamPaths[i]);
                upstreamIdentifierLists.add(identifierList);
                allIdentifiers.addAll(identifierList);
            }
        }

        // Convert to array, and refresh all the parts together in one call.
        TypeInstanceIdentifier [] allIdentifierArray = new TypeInstanceIdentifier[allIdentifiers.size()];
        allIdentifierArray = (TypeInstanceIdentifier[])allIdentifiers.toArray(allIdentifierArray);
        // The loop below pairs persistables with allIdentifierArray by index, so it takes the
        // refreshed objects in the same order as the identifiers.
        Persistable[] persistables = ServerCommandDelegateUtility.refresh(allIdentifierArray);

        // Collect all the fully refreshed parts into a map, whose key is the identifier.
        Map partsByIdentifier = new HashMap();
        for (int i = 0; i < allIdentifierArray.length; i++)
        {
            // Each refreshed object is cast to WTPart, so every identifier must name a part. An
            // identifier that appears twice maps to the object stored last for it.
            partsByIdentifier.put(allIdentifierArray[i], (WTPart)persistables[i]);
        }

        // Turn the identifier lists into lists of parts, so we can compare parent/child relationships.
        List downstreamParts = new ArrayList(downstreamIdentifiers.size());
        Iterator iit = downstreamIdentifiers.iterator();
        while (iit.hasNext())
        {
            TypeInstanceIdentifier id = (TypeInstanceIdentifier)iit.next();
            downstreamParts.add(partsByIdentifier.get(id));
        }

        // For each upstream path, find if there is a common parent part.  If there is, then add
        // the parts following the common part to a list.  Then navigate the downstream structure
        // from the common part to see if that path exists there.
        for (int i = 0; i < upstreamIdentifierLists.size(); i++)
        {
            // upstreamParts keeps the order of its path, which the indexOf call and the copy loop
            // below depend on.
            List upstreamIdentifiers = (List)upstreamIdentifierLists.get(i);
            List upstreamParts = new ArrayList(upstreamIdentifiers.size());
            iit = upstreamIdentifiers.iterator();
            while (iit.hasNext()) 
            {
                TypeInstanceIdentifier id = (TypeInstanceIdentifier)iit.next();
                upstreamParts.add(partsByIdentifier.get(id));
            }

            // A null result means this upstream path shares no part with the downstream one, which
            // ends the check with false.
            WTPart commonParentPart = getCommonParentPart(downstreamParts, upstreamParts);

            if (commonParentPart == null) 
            {
                result = false; 
                break;
            }

            // Example: downstream is [A, B] and upstream is [X, A2, C, D], where A2 has A's master
            // and view. The common part is A2, commonIndex is 1, and partsUnderCommon becomes [C,
            // D].
            int commonIndex = upstreamParts.indexOf(commonParentPart);
            List partsUnderCommon = new ArrayList();
            for (int j=commonIndex; j < upstreamParts.size(); j++)
            {
                // Skipping every part equal to the common part leaves only the parts below it
                // along the path.
                if (!((WTPart)upstreamParts.get(j)).equals(commonParentPart))
                {
                    partsUnderCommon.add(upstreamParts.get(j));
                }
            }

            // When the common part is the last part of the upstream path, nothing is left to
            // match, so the path counts as found.
            if (!partsUnderCommon.isEmpty())
            {
                result = matchPathUnderCommonParent(commonParentPart, partsUnderCommon, ncServerHolder);    
            }
            else 
            {
                result = true;
            }

            // The first failing upstream path stops the loop, so later paths are not checked and
            // false is returned.
            if (result == false)
            {
                break;
            }
        }

        return Boolean.valueOf(result);
    }

    /**
     * Retrieves the first common parent part among the two part lists
     */
    private WTPart getCommonParentPart(List<WTPart> downstreamParts, List<WTPart> upstreamParts) throws Exception 
    {
        WTPart commonPart = null;
        // Downstream parts form the outer loop, so the first downstream part that matches any
        // upstream part wins. The part returned is the upstream one, which doWork then locates
        // with indexOf.
        for (int i=0; i < downstreamParts.size(); i++)
        {
            WTPart downstreamPart = downstreamParts.get(i);
            for (int j = 0; j < upstreamParts.size(); j++)
            {
                WTPart upstreamPart = upstreamParts.get(j);
                // Two parts match when they share both master and view name, so different
                // iterations of the same part in the same view count as the same part.
                if (upstreamPart.getMaster().equals(downstreamPart.getMaster()) && upstreamPart.getViewName().equals(downstreamPart.getViewName()))
                {
                    commonPart = upstreamPart;
                    break;
                }
            }
            if (commonPart != null) {
                break;
            }
        }

        return commonPart;
    }

    /**
     * Walks down from commonParent one level per upstream part. Each part must be among the
     * children that getPartsFromPart returns for the previous match, under the given criteria with
     * filtering on. Returns true only if every part is found in order. An empty list returns
     * false, which doWork avoids by checking for that case first. For [C, D], it looks for C under
     * the common part, then for D under C.
     */
    private boolean matchPathUnderCommonParent(WTPart commonParent, List<WTPart> upstreamPartsUnderParent,
                    NCServerHolder ncServerHolder) throws Exception  {
        boolean result=false;
        WTPart parentForNextOccurrence = commonParent;
        for (int i = 0; i < upstreamPartsUnderParent.size(); i++)
        {
            // Reset at each level so that a match found one level up does not carry over.
            result = false;
            WTPart nextPart = upstreamPartsUnderParent.get(i);
            QueryResult qr = WTAssociativityHelper.service.getPartsFromPart(parentForNextOccurrence, ncServerHolder, true);
            while (qr.hasMoreElements())
            {
                WTPart partInTree = (WTPart)qr.nextElement();
                if (nextPart.equals(partInTree)) 
                {
                    result = true;
                    // The matched child becomes the parent searched at the next level.
                    parentForNextOccurrence = partInTree;
                    break;
                }
            }

            if (!result) 
            {
                break;
            }
        }
        return result;
    }
}
