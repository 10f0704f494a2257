/*
 * Creates a new child part under a parent usage and moves chosen usages beneath it, all inside one
 * database transaction. doExecution saves a clone of the requested part, checks it out, and
 * derives the path to the parent usage. It persists occurrences on that usage, moves the listed
 * usages under the new part, and records on the command the names of parts that lose usage option
 * info. It then checks the new part in unless asked not to, and sets as result a type instance
 * holding the new usage path with each association marked unchanged. Any failure surfaces as a
 * WTRuntimeException, and the finally block rolls back unless the commit was reached.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.CommandHelper;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.ConstructNewChildUnderParentAndMoveUsagesCommand;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.pom.Transaction;
import wt.util.WTRuntimeException;

/**
 * Delegate with no fields, so one instance keeps no state between executions; all work happens in
 * doExecution inside a single transaction.
 */
public class ConstructNewChildUnderParentAndMoveUsagesCommandDelegate
                                                            extends AbstractRemoteCommandDelegate
                                                            implements Serializable
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected Command doExecution(Command command)
                                           throws CommandException
    {
        // The cast sits outside the try blocks, so a command of the wrong type fails with a
        // ClassCastException before any transaction starts and is not wrapped.
        ConstructNewChildUnderParentAndMoveUsagesCommand castedCommand = (ConstructNewChildUnderParentAndMoveUsagesCommand)command;

        TypeInstance newChildTI;
        // Created before the outer try so the finally block can see it; it stays non-null until
        // commit, which is how finally tells success from failure.
        Transaction tx = new Transaction();
        try
        {
            tx.start();
            try
            {
                // STEP 1: Save instance with persisted attribute values to database.
                newChildTI = (TypeInstance)castedCommand.getNewChildPartTI().clone(true);
                // save returns the persisted instance, and it replaces the local copy because the
                // check-out and the path lookups below need its persisted identifiers.
                newChildTI = CommandHelper.save(newChildTI);

                // STEP 1B: Check out the new part, requesting the same attributes it was saved with.
                newChildTI =
                           BOMTransformationHelper.doCheckOut(newChildTI,
                                                              new AttributeContainerSpec(newChildTI.getAttributeTypeIdentifiers()));

                // STEP 2: Build the path to the parent usage from the inverse of the new part's
                // link to its parent part, prefixed by the parent path if one was passed.
                AssociationIdentifier aggregatedDataPath =
                                                         ((AssociationIdentifier)newChildTI.getAttributeIdentifiers(OccurrenceHelper.getConstants().ACTUAL_CHILD_THRU_LINK_TO_PARENT_PART_ATI)[0]).getInverse();

                // With no parent path the route to the parent usage is just the inverse of the new
                // part's link to its parent.
                if (castedCommand.getParentPathAI() != null)
                {
                    // Merging puts the parent path in front, so the route starts where the
                    // caller's path starts rather than at the immediate parent.
                    aggregatedDataPath = (AssociationIdentifier)castedCommand.getParentPathAI().merge(aggregatedDataPath);
                }

                /**
                 * Populate and persist occurrences on the parent usage before moving usages.
                 */
                WTPartUsageLink parentMPMLink = (WTPartUsageLink)ServerCommandDelegateUtility.refresh(PathAssistanceHelper.getUsageLinkTII(aggregatedDataPath));
                BOMTransformationHelper.populateAndPersistOccurrencesOnUsage(parentMPMLink);

                // STEP 3: Move the usages given by the parts-to-move path list under the new part.
                Map moveInfo = BOMTransformationHelper.doMove(castedCommand.getPartsToMovePathAIList(),
                                                              aggregatedDataPath,
                                                              castedCommand.getDownstreamNavigationCriteriaHolder());

                // doMove may return null, in which case no part names are reported.
                if (moveInfo != null)
                {
                    /**
                     * Report the parts that lose usage option info as "name (number)" entries.
                     */
                    ArrayList partsLosingUsageOptionOrAlternatePartUse = (ArrayList)moveInfo.get("PARTS_LOSING_USAGE_OPTION_INFO_KEY");

                    // The non-empty check also guarantees the built string ends in ", ", so the
                    // two-character trim below cannot go out of range.
                    if (partsLosingUsageOptionOrAlternatePartUse != null && !partsLosingUsageOptionOrAlternatePartUse.isEmpty())
                    {
                        // Each master adds "name (number), "; for masters Bolt/100 and Nut/200 the
                        // string becomes "Bolt (100), Nut (200), ".
                        String partNamesLosingUsageOptionInfo = "";

                        for (Iterator iterator = partsLosingUsageOptionOrAlternatePartUse.iterator(); iterator.hasNext();)
                        {
                            WTPartMaster partMaster = (WTPartMaster)iterator.next();
                            partNamesLosingUsageOptionInfo += partMaster.getName() + " (" + partMaster.getNumber()
                                                                                            + "), ";
                        }
                        // Drops the trailing ", ", so the example above is stored as "Bolt (100),
                        // Nut (200)".
                        castedCommand.setPartNamesLosingUsageOptionInfo(partNamesLosingUsageOptionInfo.substring(0,
                                                                                                                 partNamesLosingUsageOptionInfo.length()
                                                                                                                                          - 2));
                    }
                }

                /**
                 * Check in the new part unless the command asks to keep it checked out.
                 */
                if (castedCommand.doKeepNewlyInsertedPartCheckedOut() == false)
                {
                    // The check-in call takes a set of identifiers; here it holds only the new
                    // part.
                    Set objectIdentifiers = new HashSet();
                    objectIdentifiers.add((TypeInstanceIdentifier)newChildTI.getIdentifier());
                    BOMTransformationHelper.doCheckIn(objectIdentifiers);
                }

                // STEP 4: Set up the result. Take the new part's child-to-parent association from
                // the structure definition and put each association of its inverse path, with
                // unchanged state, on a new type instance.
                AssociationIdentifier childToParentAI =
                                                      (AssociationIdentifier)newChildTI.getAttributeIdentifiers(castedCommand.getStructureDefinition()
                                                                                                                             .getActualChildToParentATI())[0];

                // The result instance is keyed by the identifier that the new part holds for its
                // child-to-parent association.
                TypeInstance freshlyPersistedUsage =
                                                     TypeInstanceFactory.newTypeInstance((TypeInstanceIdentifier)newChildTI.get(childToParentAI));

                AssociationIdentifier newChildUsageAI = childToParentAI.getInverse();

                // Each association is stored with its own tail as value and marked unchanged, so
                // the result carries the path without marking it as modified.
                freshlyPersistedUsage.put(newChildUsageAI, (TypeInstanceIdentifier)newChildUsageAI.getTail());
                freshlyPersistedUsage.setState(newChildUsageAI, State.UNCHANGED);
                AssociationIdentifier tempAI = newChildUsageAI;

                // Walks outward through each enclosing association until the context is no longer
                // an association; a usage path nested three associations deep adds the innermost
                // and then its two enclosing ones.
                while (tempAI.getContext() instanceof AssociationIdentifier)
                {
                    freshlyPersistedUsage.put((AssociationIdentifier)tempAI.getContext(),
                                              (TypeInstanceIdentifier)((AssociationIdentifier)tempAI.getContext()).getTail());
                    freshlyPersistedUsage.setState((AssociationIdentifier)tempAI.getContext(), State.UNCHANGED);
                    tempAI = (AssociationIdentifier)tempAI.getContext();
                }

                castedCommand.setResult(freshlyPersistedUsage);
                // Setting tx to null right after commit stops the finally block from rolling back
                // a committed transaction.
                tx.commit();
                tx = null;
                return castedCommand;
            }
            catch (Exception wte)
            {
                // Every exception, including a CommandException from the helpers, reaches the
                // caller as a WTRuntimeException, and the finally block still rolls back.
                throw new WTRuntimeException(wte);
            }
        }
        finally
        {
            // Reached with a non-null tx only when commit was not done, so all saves, moves and
            // check-ins from this call are undone.
            if (tx != null)
            {
                tx.rollback();
                tx = null;
            }
        }
    }
}
