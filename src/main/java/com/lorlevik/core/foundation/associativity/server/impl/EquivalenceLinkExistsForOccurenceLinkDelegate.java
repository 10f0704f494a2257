package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.EquivalenceLinkExistsForOccurenceLink;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.io.Serializable;
import java.util.Map;

import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

public class EquivalenceLinkExistsForOccurenceLinkDelegate extends AbstractRemoteCommandDelegate implements Serializable
{
	private static final String RESOURCE = "com.lorlevik.core.foundation.associativity.server.impl.implResource";
	
    /**
     * Checks that the leaf part of the downstream path is equivalent to the leaf part of the upstream path.
     * The equivalents are searched between the views of the common equivalent context parts of both paths,
     * or of their root contexts when there are no common ones.
     * 
     * The EquivalenceLinkExistsForOccurenceLink Command returns a type instance of the downstream path.
     *
     * @param command - An EquivalenceLinkExistsForOccurenceLink command. A WTException is thrown
     *                    if the downstream leaf part is not equivalent to the upstream leaf part.
     * @exception CommandException All exceptions are wrapped as a CommandException.
     */
    protected Command doExecution(Command command) throws CommandException
    {
        try 
        {
            AssociationIdentifier upPath = ((EquivalenceLinkExistsForOccurenceLink)command).getUpstreamPath();
            AssociationIdentifier downPath = ((EquivalenceLinkExistsForOccurenceLink)command).getDownstreamPath();
            WTPart originatorThePart = null;
            WTPart searchPart = null;
            // Get the common context
            TypeInstanceIdentifier[] typeID = null;
            AssociationIdentifier[] upArray = new AssociationIdentifier[] { upPath };
            AssociationIdentifier[] downArray = new AssociationIdentifier[] { downPath };
            // Keyed by the upstream path; a null entry means the paths share no equivalent
            // context.
            Map commonContextMap = BOMHelper.getCommonEquivalentContextParts(upArray, downArray);
            typeID = (TypeInstanceIdentifier[])commonContextMap.get(upArray[0]);
            TypeInstanceIdentifier upCommonPart = null;
            TypeInstanceIdentifier downCommonPart = null;
            if (typeID == null)
            {
                // Without a common context, the root parts of each path supply the views to search
                // between.
                upCommonPart = upPath.getRootContext();
                downCommonPart = downPath.getRootContext();
            }
            else
            {
            	// Index 0 is the upstream common part and index 1 the downstream one.
            	upCommonPart = typeID[0];
            	downCommonPart = typeID[1];
            }
            // Retrieve the common context parts
            Persistable[] common = ServerCommandDelegateUtility.refresh(new TypeInstanceIdentifier[] {
                                        upCommonPart, downCommonPart });
            originatorThePart = (WTPart)common[0];
            searchPart = (WTPart)common[1];
            // The views come from the context parts, captured before the part variables are reused
            // for the leaves.
            View originatorView = (View) originatorThePart.getView().getObject();
            View searchView = (View) searchPart.getView().getObject();
            
            // Get the last node in the typeInstanceIdentifier hierarchy 
            TypeInstanceIdentifier searchPartTIID = downPath.getTail();
            TypeInstanceIdentifier originatorPartTIID = upPath.getTail();
            Persistable[] instances = ServerCommandDelegateUtility.refresh(new TypeInstanceIdentifier[] {
                                    searchPartTIID, originatorPartTIID });
            // The refresh order is reversed relative to the first call: downstream leaf first.
            searchPart = (WTPart)instances[0];
            originatorThePart = (WTPart)instances[1];
            // Find the parts equivalent to the upstream leaf part
            QueryResult equivalent = 
                WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(
                    WTAssociativityHelper.service.findEquivalent
                    ( 
                        new ObjectReference[] { ObjectReference.newObjectReference(originatorThePart) }, 
                        new ViewReference[][] { { ViewReference.newViewReference(originatorView) }}, 
                        new ViewReference[][] { { ViewReference.newViewReference(searchView) }}, 
                        true, 
                        true,
                        TypeFilter.includeAll(new Class[] { WTPart.class })
                    )
                )[0][0];
            boolean found = false;
            while (equivalent.hasMoreElements())
            {
                WTPart theEquivalentPart = (WTPart)equivalent.nextElement(); 
                // Relies on WTPart equality; the first match ends the search.
                if (theEquivalentPart.equals(searchPart))
                {
                	found = true;
                    break;
                }
            }
            if (!found)
            {
    			Object[] relegateParms = new Object[] { 
                        searchPart.getIdentity(),
                        originatorThePart.getIdentity()
                    };
                // Message key 7 receives the downstream identity first, then the upstream one.
                throw new WTException(RESOURCE, "7", relegateParms);
            }
            // On success the result is a type instance of the downstream path.
            com.lorlevik.core.meta.type.common.TypeInstance theCommonRef = TypeInstanceFactory.newTypeInstance(downPath);
            ((EquivalenceLinkExistsForOccurenceLink)command).setResult(theCommonRef);
            
            return command;
        } 
        catch (Exception e) 
        {
            // Wraps everything, including the no-equivalent WTException.
            throw new CommandException(e);
        }
    }

}
