package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.foundation.associativity.common.GetPathsFromConsumptionLinksCommand;
import com.lorlevik.core.foundation.struct.server.AbstractConfigSpecStructureCommandDelegate;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import wt.associativity.ConsumptionLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.collections.WTCollection;
import wt.occurrence.PathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

/**
 * Delegate that maps consumption links to the path associations on their other side, downstream or
 * upstream.
 */
public class GetPathsFromConsumptionLinksDelegate extends AbstractConfigSpecStructureCommandDelegate implements
		Serializable {
	@Override
	public Command doExecution(Command command) throws CommandException {

		GetPathsFromConsumptionLinksCommand req = (GetPathsFromConsumptionLinksCommand) command;
		ArrayList<AssociationIdentifier> pathAIs = getPaths(req.getConsumptionLinkTIIs(), getNCServerHolder(req, WTPart.class),req.isDownstream());
		// When no paths are found the command comes back with its path array unset.
		if (pathAIs == null || pathAIs.isEmpty()) {
			return command;
		}
		req.setPathAIs(pathAIs.toArray(new AssociationIdentifier[pathAIs.size()]));
		return command;
	}

	/**
	 * Returns null for empty input or on any exception, with the error printed. Links with no
	 * matching paths are skipped, and paths that cannot be built are left out.
	 */
	private ArrayList<AssociationIdentifier> getPaths(TypeInstanceIdentifier[] cls, NCServerHolder ncHolder,boolean isDown) {
		if (cls == null || cls.length == 0) {
			return null;
		}
		ArrayList<AssociationIdentifier> pathAIs = new ArrayList<AssociationIdentifier>(cls.length);
		try {
			for (int i = 0; i < cls.length; i++) {
				AssociationIdentifier cl = (AssociationIdentifier) cls[i];
				// The path occurrence is taken from the context of the link association, not from
				// the link itself.
				AssociationIdentifier oneContext = (AssociationIdentifier) cl.getContext();
				WTCollection paths = null;
				if(isDown){
				  paths = WTAssociativityHelper.service.findDownstreamFromUpstream(com.lorlevik.core.foundation.associativity.server.impl.BOMServerHelper.AIToPathOccurrence(oneContext));
				} else {
				  paths = WTAssociativityHelper.service.findUpstreamFromDownstream(com.lorlevik.core.foundation.associativity.server.impl.BOMServerHelper.AIToPathOccurrence(oneContext));
				}
				if (paths == null || paths.isEmpty()) {
					continue;
				}
				Iterator itor = paths.persistableIterator();
				while (itor.hasNext()) {
					AssociationIdentifier ai = BOMServerHelper.buildAIFromPathOccurrence((PathOccurrence) itor.next(), ncHolder);
					if (ai != null) {
						pathAIs.add(ai);
					}
				}
			}
			return pathAIs;
		} catch (WTException e) {

				e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Builds the path to the destination occurrence of a consumption link. The path of the link's destination is
	 * prepended to pathAI; then tailAI is walked up to the assembly that uses the link's source occurrence and the
	 * consumption links found there are followed recursively.
	 *
	 * @param tailAI
	 *            the path whose tail is searched for the assembly using the source occurrence
	 * @param pathAI
	 *            the destination path built so far; may be null
	 * @param link
	 *            the consumption link to follow
	 * @param isDownstream
	 *            true to follow the link from upstream to downstream, false for the opposite direction
	 * @param ncHolder
	 *            the navigation criteria used to build the paths
	 * @return the destination path, or the path built so far if it cannot be extended
	 */
	public AssociationIdentifier buildDestinationPathAIFromConsumptionLink(AssociationIdentifier tailAI, AssociationIdentifier pathAI,
			ConsumptionLink link, boolean isDownstream, NCServerHolder ncHolder) {
		try {
			PathOccurrence upstreamPart;
			PathOccurrence downstreamPart;
			// When isDownstream is false the ends are swapped, so one code path handles both
			// directions.
			if (isDownstream) {
				upstreamPart = link.getUpstream();
				downstreamPart = link.getDownstream();
			} else {
				upstreamPart = link.getDownstream();
				downstreamPart = link.getUpstream();
			}
			// A null link marks a step with no link to follow. The destination path is then left
			// as it is.
			if (link != null) {
				AssociationIdentifier tempPathAI = BOMServerHelper.buildAIFromPathOccurrence(downstreamPart, ncHolder);
				if (tempPathAI == null) {
					return pathAI;
				} else if (pathAI == null) {
					pathAI = tempPathAI;
				} else {
					// The newer destination path goes in front, so the result reads from the
					// outermost link inward.
					pathAI = (AssociationIdentifier) tempPathAI.merge(pathAI);
				}
			}
			PartUsesOccurrence upstreamPartock = (PartUsesOccurrence) WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(upstreamPart,
					ncHolder);
			if (upstreamPartock == null) {
				return pathAI;
			}
			TypeInstanceIdentifier usedByTAI = TypeIdentifierUtility.getTypeInstanceIdentifier(((WTPartUsageLink) upstreamPartock.getLink()).getUsedBy());
			// This walks tailAI up its contexts until its tail is the assembly that uses the
			// source occurrence.
			while (tailAI != null && !tailAI.getTail().isEquivalentTypeInstanceIdentifier(usedByTAI)) {
				if (tailAI.getContext() instanceof AssociationIdentifier) {
					tailAI = (AssociationIdentifier) tailAI.getContext();
				} else {
					tailAI = null;
					break;
				}
			}
			if (tailAI == null) {
				// reached the source part
				return pathAI;
			}
			WTCollection downAllCLs = null;
			if (isDownstream) {
				downAllCLs = WTAssociativityHelper.service.findAllConsumptionLinkFromUpstream(BOMServerHelper
						.AIToPathOccurrence(tailAI));
			} else {
				downAllCLs = WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(BOMServerHelper
						.AIToPathOccurrence(tailAI));
			}
			if (downAllCLs == null || downAllCLs.isEmpty()) {
				// With no links found, the recursion goes on with a null link, stepping up from
				// the same tail.
				return buildDestinationPathAIFromConsumptionLink(tailAI, pathAI, null, isDownstream, ncHolder);
			}
			// Only the first consumption link found is followed. Any further links at this
			// occurrence are ignored.
			return buildDestinationPathAIFromConsumptionLink(tailAI, pathAI,
					(ConsumptionLink) downAllCLs.persistableIterator().next(), isDownstream, ncHolder);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return pathAI;
	}
}
