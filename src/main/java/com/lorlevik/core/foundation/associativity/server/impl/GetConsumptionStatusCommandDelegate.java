/*
 * Computes upstream and downstream consumption status for a batch of association paths and stores
 * it on the command as a two-row int array, row 0 for upstream and row 1 for downstream, with one
 * column per source. doExecution resolves each source to part uses occurrences, falling back to a
 * recomputed persisted path when none are found. It picks each root context from whichever path is
 * used, builds path occurrences and asks the associativity service for status.
 * confirmConsumedStatus then rewrites consumed results whose persisted path ends at a different
 * object than the source.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.GetConsumptionStatusCommand;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.associativity.BomService;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.Persistable;
import wt.log4j.LogR;
import wt.occurrence.PathOccurrence;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;

/**
 * Holds no instance state beyond a static logger, so each call works only from the command it
 * receives.
 */
public class GetConsumptionStatusCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable
{
	private static final Logger log = LogR.getLogger(GetConsumptionStatusCommandDelegate.class.getName());

	@Override
	protected Command doExecution(Command command) throws CommandException
	{
		GetConsumptionStatusCommand getConsumptionStatusCommand = (GetConsumptionStatusCommand) command;
		// Declared outside the try so the catch block can still publish what was filled before a
		// failure; if the failure comes before allocation it stays null and no results are set.
		int[][] consumptionStatus = null;
		try
		{
			// Get input data for GetConsumptionStatusCommand
			AssociationIdentifier[] sources = getConsumptionStatusCommand.getSources();
			NCServerHolder ncServerHolderUp = NavigationCriteriaHolderServerHelper.getNCServerHolder(getConsumptionStatusCommand
					.getUpstreamNavigationCriteriaHolder());
			NCServerHolder ncServerHolderDown = NavigationCriteriaHolderServerHelper.getNCServerHolder(getConsumptionStatusCommand
					.getDownstreamNavigationCriteriaHolder());

			if (log.isDebugEnabled())
			{
				log.debug("GetConsumptionStatusCommand: [Start]");
				log.debug("Path ais: " + Arrays.toString(sources));
				log.debug("compute upstream: " + getConsumptionStatusCommand.isUpstream());
				log.debug("compute downstream: " + getConsumptionStatusCommand.isDownstream());
			}

			// initialize the result to be "Not Calculated" - in the case of a failure
			consumptionStatus = new int[2][sources.length];
			// With three sources the array is 2 by 3, and every cell starts at the not-calculated
			// value until a later step overwrites it.
			for (int i = 0; i < sources.length; i++)
			{
				consumptionStatus[0][i] = BomService.NOT_CALCULATED_CONSUMED;
				consumptionStatus[1][i] = BomService.NOT_CALCULATED_CONSUMED;
			}
			// One lookup map is built up front and passed to every path and occurrence helper
			// below, so both path computations share it.
			Map<TypeInstanceIdentifier, Persistable> persistablesForCurrentTiiMap = BOMServerHelper.getUsesTIIToPersistableMap(sources);

			TypeInstanceIdentifier[] roots = new TypeInstanceIdentifier[sources.length];
			boolean[] persisted = new boolean[sources.length];
			AssociationIdentifier[] alternateAis = new AssociationIdentifier[sources.length];

			// First build the path for the usesOccurrences (for both the upstream and downstream cases)
			AssociationIdentifier[] pathAis = GetPersistedPathRemoteWorker.computePersistedPath(sources, false, persistablesForCurrentTiiMap);
			// usesOccurrences[i] lines up with sources[i]; a null entry means no uses occurrences
			// were found for that path and triggers the fallback below.
			PartUsesOccurrence[][] usesOccurrences = BOMServerHelper.getPartUsesOccurrencesArray(pathAis, persistablesForCurrentTiiMap);

			// populate the roots and persisted arrays
			AssociationIdentifier[] reComputedPathAsis = null;
			PartUsesOccurrence[][] uses2 = new PartUsesOccurrence[sources.length][];

			for (int i = 0; i < sources.length; i++)
			{

				persisted[i] = false;
				alternateAis[i] = null;

				// With no persisted entry, the source path itself supplies the root; a persisted
				// path ending at an object not equivalent to the source's tail becomes the
				// alternate and marks the entry persisted.
				AssociationIdentifier ai = pathAis[i];
				if (ai == null)
				{
					ai = sources[i];
				}
				else
				{
					if (ai.getTail().isEquivalentTypeInstanceIdentifier(sources[i].getTail()))
					{
						// do nothing
					}
					else
					{
						persisted[i] = true;
						alternateAis[i] = ai;
					}
				}
				// The second computation, with flag true, runs at most once per batch however many
				// entries need it, and its results are indexed like sources.
				if (usesOccurrences[i] == null)
				{
					// recompute the persisted paths once and reuse them for the remaining entries
					if (reComputedPathAsis == null)
					{
						reComputedPathAsis = GetPersistedPathRemoteWorker.computePersistedPath(sources, true, persistablesForCurrentTiiMap);
						uses2 = BOMServerHelper.getPartUsesOccurrencesArray(reComputedPathAsis, persistablesForCurrentTiiMap);
					}
					alternateAis[i] = reComputedPathAsis[i];
					// A zero in row 0 marks the entry as skipped; the path occurrence loop below
					// tests exactly that cell.
					if (alternateAis[i] == null)
					{
						// no persisted path, so skip this one
						consumptionStatus[0][i] = 0;
						consumptionStatus[1][i] = 0;
						continue;
					}

					usesOccurrences[i] = uses2[i];
					if (usesOccurrences[i] == null)
					{
						// still no uses occurrences, so skip this one
						consumptionStatus[0][i] = 0;
						consumptionStatus[1][i] = 0;
						continue;
					}
					// Every path to a true persisted flag also sets a non-null alternate path,
					// which confirmConsumedStatus relies on when it reads alternateAis[i].
					persisted[i] = true;
				}

				// depending on whether we need to use the persisted ai or there is a TII modification, we
				// use the alternate path to figure out the root
				if (persisted[i])
				{
					roots[i] = alternateAis[i].getRootContext();
				}

				else
				{
					roots[i] = ai.getRootContext();
				}
			}

			// All roots are refreshed in one call; skipped entries have a null root, and each used
			// root is cast to WTPart below, so it must be a part.
			Persistable[] rootContexts = ServerCommandDelegateUtility.refresh(roots);
			PathOccurrence[] pathOccurrences = new PathOccurrence[sources.length];

			// going to populate the pathOccurrences needed to wt.bom layer method calls
			for (int i = 0; i < sources.length; i++)
			{

				// Entries zeroed above keep a null path occurrence in the array handed to the
				// service.
				if (consumptionStatus[0][i] != 0)
				{
					pathOccurrences[i] = WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class, PartUsesOccurrence.class,
							usesOccurrences[i], ((WTPart) rootContexts[i]).getMasterReference());
				}

			}
			// The persisted flags go to the service alongside the path occurrences and both
			// navigation criteria; row 0 and row 1 of its answer are read as upstream and
			// downstream.
			int[][] consumptionStatusTemp = WTAssociativityHelper.service.getConsumptionStatus(pathOccurrences, persisted,
					getConsumptionStatusCommand.isUpstream(), getConsumptionStatusCommand.isDownstream(), ncServerHolderUp, ncServerHolderDown);

			// Only requested directions are replaced; a direction not requested keeps its initial
			// values.
			if (getConsumptionStatusCommand.isUpstream())
			{
				consumptionStatus[0] = confirmConsumedStatus(sources, consumptionStatusTemp[0], alternateAis,
						persisted);
			}
			if (getConsumptionStatusCommand.isDownstream())
			{
				consumptionStatus[1] = confirmConsumedStatus(sources, consumptionStatusTemp[1],
						alternateAis, persisted);
			}

			getConsumptionStatusCommand.setResults(consumptionStatus);
			getConsumptionStatusCommand.setResult(getConsumptionStatusCommand.getSource());
		}
		catch (Exception ex)
		{
			// Exceptions are not rethrown: partial statuses are published when the array exists,
			// and the command is returned either way.
			log.error("Exception while getting consumption status", ex);
			if (consumptionStatus != null)
			{
				getConsumptionStatusCommand.setResults(consumptionStatus);
				getConsumptionStatusCommand.setResult(getConsumptionStatusCommand.getSource());
			}
		}
		if (log.isDebugEnabled())
		{
			log.debug("GetConsumptionStatusCommand: [End]");
		}
		return getConsumptionStatusCommand;
	}

	/**
	 * Only entries that are persisted, report 1 and whose alternate path ends at an object not
	 * equivalent to the source's tail change: a part tail gives 2 if
	 * BOMServerHelper.partIsEquivalentToSelf holds, else 0, and any other type keeps 1. For
	 * example, a persisted entry with status 1 whose alternate tail is a part equivalent to itself
	 * becomes 2; all other entries are copied unchanged.
	 */
	private int[] confirmConsumedStatus(AssociationIdentifier[] ais, int[] consumptionStatus, AssociationIdentifier[] alternateAis, boolean[] persisted)
	{
		int[] result = new int[ais.length];
		for (int i = 0; i < ais.length; i++)
		{
			int value = consumptionStatus[i];
			if (persisted[i] && consumptionStatus[i] == 1)
			{
				if (!(alternateAis[i].getTail().isEquivalentTypeInstanceIdentifier(ais[i].getTail())))
				{
					TypeIdentifier tdi = (TypeIdentifier) alternateAis[i].getTail().getDefinitionIdentifier();
					if (tdi.isEquivalentTypeIdentifier(StructureConstants.getConstants().PART_TYPE_ID))
					{
						if (BOMServerHelper.partIsEquivalentToSelf(alternateAis[i].getTail()))
						{
							value = 2;
						}
						else
						{
							value = 0;
						}
					}
					else
					{
						value = 1;
					}
				}
			}
			result[i] = value;
		}
		return result;
	}

}
