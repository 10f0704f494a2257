/*
 * For each requested path, a remote worker returns the persisted full path, which is turned into a
 * path occurrence. Associativity links are then followed to the other side: upstream when the
 * command is marked downstream, downstream otherwise. Each occurrence found is turned back into an
 * association identifier and collected. When the requested path runs past the persisted tail, the
 * extra section is appended to each identifier. When asked, the parent part of each found
 * occurrence's root is gathered and reduced to one common parent. The found paths and the common
 * parent are written onto the command itself, and the command is returned.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.foundation.associativity.common.GetConsumedPartsCommand;
import com.lorlevik.core.foundation.struct.server.AbstractConfigSpecStructureCommandDelegate;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.collections.WTCollection;
import wt.occurrence.PathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

public class GetConsumedPartsDelegate extends AbstractConfigSpecStructureCommandDelegate implements Serializable {

	/**
	 * Class name of the remote worker that is called once per requested path.
	 */
	private static final String GET_PERSISTED_PATH_REMOTE_WORKER = "com.lorlevik.core.foundation.associativity.server.impl.GetPersistedPathRemoteWorker";
	
	public Command doExecution(Command command) throws CommandException {
		
		try{
		GetConsumedPartsCommand cpc = (GetConsumedPartsCommand) command;
		AssociationIdentifier[] paths = cpc.getPaths();
		// This one navigation holder serves both to rebuild identifiers and to resolve uses
		// occurrences for common parents.
		NCServerHolder ncSH = this.getNCServerHolder(cpc, WTPart.class);
		//Gather all common parents
		List commonParents = new ArrayList();
		// Gathers the results of every requested path together; the same path found twice is added
		// twice.
		ArrayList otherSideArrayList = new ArrayList();
		//Loop through paths
		for (AssociationIdentifier path: paths){
			
			HashMap map= new HashMap();
			map.put("path_ai", path);
			map.put("starting_from_tail", Boolean.FALSE);
			// The map keys are what the worker reads; the path is resolved with starting_from_tail
			// set to false.
			AssociationIdentifier fullPath = (AssociationIdentifier) RemoteWorkerHandler.handleRemoteWorker(GET_PERSISTED_PATH_REMOTE_WORKER, map);
			
			//	gather the occurrences on the other side of the consumption
			WTCollection c = null;
			if(cpc.isDownstream()){
				c = WTAssociativityHelper.service.findUpstreamFromDownstream(BOMServerHelper.AIToPathOccurrence(fullPath));
			}else{
				c =  WTAssociativityHelper.service.findDownstreamFromUpstream(BOMServerHelper.AIToPathOccurrence(fullPath));
			}
			
			// verify you have links
			if (c != null && c.isEmpty() == false) {
				// True when the persisted path stops at a different instance than the requested
				// path's tail.
				boolean differentTails = !fullPath.getTail().isEquivalentTypeInstanceIdentifier(path.getTail());
				AssociationIdentifier aiInedx = null;
				if (differentTails){
					// Can be null, and then no identifier is extended.
					aiInedx = getTrimmedSectionOfPath(path, fullPath.getTail());
				}
				for (Iterator itr = c.persistableIterator(); itr.hasNext();) {
					PathOccurrence po = (PathOccurrence) itr.next();
					//build AI
					AssociationIdentifier ai =  BOMServerHelper.buildAIFromPathOccurrence(po, ncSH);
					// Occurrences that cannot be rebuilt are skipped, so they add neither a path
					// nor a common-parent candidate.
					if (ai == null){
						continue;
					}
					//in the case the initial path isn't the full path concatenate them
					if(differentTails && aiInedx!=null){
						try{
							ai = (AssociationIdentifier )ai.concatenate(aiInedx);
						}catch(Exception e){
							// A failed concatenation is only printed, and the unextended
							// identifier is still added.
							e.printStackTrace();
						}
					}
					otherSideArrayList.add(ai);
					if(cpc.isComputeCommonParent()){
						//gather the parent part of the root occurrence as a common parent candidate
						PathOccurrence pathPO = this.getRoot(po);
						PartUsesOccurrence  puo=(PartUsesOccurrence) WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(pathPO, ncSH);
						// The part that uses the root occurrence becomes one candidate for the
						// common parent.
						wt.part.WTPart downUsage = ((WTPartUsageLink) puo.getLink()).getUsedBy();
						commonParents.add(downUsage);
					}
					
				}
			}
			
		}
		//find a common parents
		if(!commonParents.isEmpty() && cpc.isComputeCommonParent()){
			WTPart commonParent = null; 
			// A single candidate is taken as is, without calling the service.
			if(commonParents.size()==1){
				commonParent = (WTPart)commonParents.get(0);
			}else{
				 commonParent = WTAssociativityHelper.service.getCommonParent(commonParents, ncSH);
			}  
			
			// When there is no common parent, the command's common-parent identifier is not set.
			if(commonParent!=null){
				cpc.setCommonParentTII(TypeIdentifierUtility.getTypeInstanceIdentifier(commonParent));
			}
		}
		//set the array
		if (otherSideArrayList != null && !otherSideArrayList.isEmpty()) {
			cpc.setOtherSidePaths((AssociationIdentifier[])otherSideArrayList.toArray(new AssociationIdentifier[otherSideArrayList.size()]));
		}
		// The result is null because the outputs travel on the command's own fields.
		cpc.setResult(null);
		  
		}catch(WTException w){ w.printStackTrace(); throw new CommandException(w);
		}catch(Exception e){ e.printStackTrace(); throw new CommandException(e);
		}
		return command;
	}
	
	  /**
	   * Follows the sub paths down to the last one.
	   * @param po
	   * @return
	   */
	  private PathOccurrence getRoot(PathOccurrence po){
		  // Follows getSubPath until it returns null and keeps the last non-null link. A po with
		  // no sub path is returned itself, and for po -> A -> B the result is B.
		  PathOccurrence root=po,ho=po;
		  while((ho=(PathOccurrence)ho.getSubPath())!=null){
			  root=ho;
		  }

	    return root;
	  }
	  
	  /**
	   * Returns null for a path with no context, and the whole path when its root context matches
	   * the given tail. Otherwise it inverts the path and drops its context step by step until the
	   * tail matches or no context is left, then inverts it back.
	   */
	  private AssociationIdentifier getTrimmedSectionOfPath(AssociationIdentifier pathAI, TypeInstanceIdentifier fullPathTII){
			if(pathAI.getContext()==null){
				return null;
			}
			if( pathAI.getRootContext().isEquivalentTypeInstanceIdentifier(fullPathTII) ){
				return pathAI;
			}
			AssociationIdentifier pathToRoot = pathAI.getInverse();
			while (pathToRoot.getContext()!=null && !pathToRoot.getTail().isEquivalentTypeInstanceIdentifier(fullPathTII)){
				pathToRoot = (AssociationIdentifier)pathToRoot.getContext();
			}
			return pathToRoot.getInverse();
			
	  }

}
