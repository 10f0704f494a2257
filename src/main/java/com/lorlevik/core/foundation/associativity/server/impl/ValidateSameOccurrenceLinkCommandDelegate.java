/*
 * Checks, on the server, whether the downstream part or path chosen in a
 * ValidateSameOccurrenceLinkCommand fits the command's upstream paths, and stores the service's
 * message in the command. doExecution refreshes the downstream parts and builds a
 * PartPathOccurrence for each valid upstream path from its uses occurrences and its root part
 * master. It passes all of them, with the downstream criteria, to validateSameOccurrenceLink. The
 * same command object is returned, carrying a new message only when at least one occurrence was
 * built.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.ValidateSameOccurrenceLinkCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.util.WTException;

/**
 * Validates whether
 * downstream path is going to be same path as upstream.
 *
 */
public class ValidateSameOccurrenceLinkCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable{
    @Override
    protected Command doExecution(Command command) throws CommandException {

        ValidateSameOccurrenceLinkCommand cmd = (ValidateSameOccurrenceLinkCommand)command;
        NavigationCriteriaHolder ncHolder=cmd.getDownStreamNavigationCriteriaHolder();
        NCServerHolder ncServerHolder=NavigationCriteriaHolderServerHelper.getNCServerHolder(ncHolder);
        Vector downstreamParts=new Vector();

        TypeInstanceIdentifier downstreamIdentifier=cmd.getDownstreamPath();
        // A downstream AssociationIdentifier is expanded into its parts, which are refreshed
        // together. Any other identifier is refreshed as a single WTPart.
        if (downstreamIdentifier instanceof AssociationIdentifier) {
            Collection downstreamIds=BOMHelper.extractParts((AssociationIdentifier)downstreamIdentifier);
            TypeInstanceIdentifier [] downIdArr=new TypeInstanceIdentifier[downstreamIds.size()];
            downstreamIds.toArray(downIdArr);
            Object [] downParts=ServerCommandDelegateUtility.refresh(downIdArr);
            // downstreamParts keeps the refreshed objects in the order refresh returns them, and
            // is passed on as a Vector.
            downstreamParts.addAll(Arrays.asList(downParts));
        } else {
            WTPart downstreamPart=(WTPart)ServerCommandDelegateUtility.refresh(downstreamIdentifier);
            downstreamParts.add(downstreamPart);
        }

        AssociationIdentifier[] upstreamIdentifiers=cmd.getUpstreamPaths();
        // When the command carries no array of upstream paths, its single upstream path is used as
        // a one-element array.
        if (upstreamIdentifiers==null) {
            upstreamIdentifiers=new AssociationIdentifier[1];
            upstreamIdentifiers[0]= cmd.getUpstreamPath();
        }

        List pathOccurrences = new ArrayList();
        try
        {
            for (AssociationIdentifier upId : upstreamIdentifiers)
            {
                // Paths that fail isValidOccurrencePath, or that yield no uses occurrences or no
                // built occurrence, are skipped without an error.
                if (BOMHelper.isValidOccurrencePath(upId, true))
                {
                    //Obtain the PartUsesOccurrences for the upstream path.
                    PartUsesOccurrence[] occArr = BOMServerHelper.getPartUsesOccurrencesArray(upId);

                    if (occArr != null)
                    {
                        //Obtain root part.
                        TypeInstanceIdentifier rootContext = upId.getRootContext();
                        WTPart rootPart = (WTPart)ServerCommandDelegateUtility.refresh(rootContext);

                        //Build PathOccurrence from the PartUsesOccurrences.
                        PartPathOccurrence newOcc = (PartPathOccurrence)WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class,PartUsesOccurrence.class, occArr, rootPart.getMaster());
                        if (newOcc != null)
                        {
                            pathOccurrences.add(newOcc);
                        }
                    }
                }
            }
        }
        catch(WTException wte)
        {
            // Any WTException while building the occurrences aborts the command as a
            // CommandException, before validation runs.
            throw new CommandException(wte);
        }

        // When no occurrence was built, validation is skipped and the result message is left as
        // the command already had it.
        if (!pathOccurrences.isEmpty())
        {
            PartPathOccurrence[] occurrences = new PartPathOccurrence[pathOccurrences.size()];
            occurrences = (PartPathOccurrence[])pathOccurrences.toArray(occurrences);

            try {
                String resultMessage = WTAssociativityHelper.service.validateSameOccurrenceLink(occurrences,downstreamParts, ncServerHolder,cmd.getLocale());
                cmd.setResultMessage(resultMessage);
            } catch(WTException wte) {
                // A validation WTException is rethrown to the caller as CommandException.
                throw new CommandException(wte);
            }
        }
        return cmd;
    }
}
