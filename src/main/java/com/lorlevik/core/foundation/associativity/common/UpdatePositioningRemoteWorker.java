/*
 * Pushes positioning (transformation matrix) data across consumption links by calling the
 * associativity service, and reports the outcome as a status string. doWork reads its inputs from
 * a HashMap and picks one of two modes. Without an equivalence link, it turns each given path into
 * a path occurrence, finds its consumption link, and propagates the matrices. With equivalence
 * links, it first requires one of them to be consumable. It then walks down from the downstream
 * part, collecting per parent the paths to the nearest children that have a consumable equivalence
 * link, checks out those parents, propagates in one batch, and checks the working copies back in.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.server.impl.BOMServerHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.associativity.ConsumptionLink;
import wt.associativity.EquivalenceLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.log4j.LogR;
import wt.occurrence.PathOccurrence;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartStandardConfigSpec;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.views.View;
import wt.vc.views.ViewReference;
import wt.vc.wip.CheckoutLink;
import wt.vc.wip.WorkInProgressHelper;

public class UpdatePositioningRemoteWorker extends RemoteWorker {

	/**
	 * Resolved once in the static block; a failure there becomes an ExceptionInInitializerError,
	 * so the class cannot be loaded without a logger.
	 */
	private static final Logger log;

	static {
		try {
			log = LogR.getLogger(UpdatePositioningRemoteWorker.class.getName());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	public UpdatePositioningRemoteWorker() {
		super();
	}
	
	@SuppressWarnings("deprecation")
	public Object doWork(Object param) throws Exception {
		log.debug("in UpdatePositioningRemoteWorker");
		// The parameter must be a HashMap keyed by the string constants below, or the cast throws;
		// missing keys simply read as null.
		HashMap setupMap = (HashMap) param;
		AssociationIdentifier[] upstreamPaths = (AssociationIdentifier[]) setupMap.get("PATHS_AI_ARRAY");
		NavigationCriteriaHolder upstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) setupMap.get("UPSTREAM_NAVIGATION_CRITERIA_HOLDER");
		NavigationCriteriaHolder downstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) setupMap.get("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER");
		TypeInstanceIdentifier downstreamTII = (TypeInstanceIdentifier) setupMap.get("DOWNSTREAM_PART");
		
		TypeInstanceIdentifier[] downstreamOccurrenceLinks = null;
		// EQUIVALENCE_LINK may hold one identifier or an array of them; a value of any other type
		// leaves downstreamOccurrenceLinks null, which sends the call into the path-based mode
		// below.
		Object occurrenceLinkParameterObj = setupMap.get("EQUIVALENCE_LINK");
		if(occurrenceLinkParameterObj != null) {
			if(occurrenceLinkParameterObj instanceof TypeInstanceIdentifier) {
				downstreamOccurrenceLinks = new TypeInstanceIdentifier[1];
				downstreamOccurrenceLinks[0] = (TypeInstanceIdentifier)occurrenceLinkParameterObj;
			}
			else if (occurrenceLinkParameterObj instanceof TypeInstanceIdentifier[]) {
				downstreamOccurrenceLinks = (TypeInstanceIdentifier[]) occurrenceLinkParameterObj;
			}
		}

		// Only the upstream criteria are required in both modes; the downstream holder is
		// converted even when it is null.
		if (upstreamNavigationCriteriaHolder == null) {
			log.warn("in UpdatePositioningRemoteWorker...Missing upstream config spec parameter");
			return "EXECUTION_FAILED_NO_RIGHT_PARAMS_PASSED";
		}
		NCServerHolder upstreamNCServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(upstreamNavigationCriteriaHolder);
		NCServerHolder downstreamNCServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(downstreamNavigationCriteriaHolder);
		
		// The mode is chosen by whether equivalence links were passed, not by whether paths were
		// passed.
		if(downstreamOccurrenceLinks == null) {
			if(upstreamPaths == null) {
				log.warn("in UpdatePositioningRemoteWorker...Missing equivalence link parameter");
				return "EXECUTION_FAILED_NO_RIGHT_PARAMS_PASSED";
			}else{
				List<AssociationIdentifier> upstreamPathList = Arrays.asList(upstreamPaths);
				List<ConsumptionLink> occurrenceLinks = new ArrayList<ConsumptionLink>();
				boolean isSomeOccurrenceLinkNotFound = 
					getOccurrenceLinksFromDownstreamPaths(upstreamPathList,	upstreamNCServerHolder, occurrenceLinks);
				
				// Links that were found are still propagated when others were missing, so
				// OCC_LINK_NOT_FOUND can come back after a partial update.
				if(!(occurrenceLinks.isEmpty())){
					updatePositioningInformation(occurrenceLinks, upstreamNCServerHolder, downstreamNCServerHolder);
				}
				
				if (isSomeOccurrenceLinkNotFound) {
					return "OCC_LINK_NOT_FOUND";
				}
				else{
					return "SUCCESS";
				}
			}
		}else{
			if (downstreamTII == null) {
				log.warn("in UpdatePositioningRemoteWorker...Missing downstream tii parameter");
				return "EXECUTION_FAILED_NO_RIGHT_PARAMS_PASSED";
			}
			else{
				// Verify at least one of the equivalence links has isConsumable == true
				Persistable containingEquivalenceLinks[] = 
						ServerCommandDelegateUtility.refresh(downstreamOccurrenceLinks);
				// A single consumable link is enough to proceed; each refreshed object is cast to
				// EquivalenceLink, so the identifiers must name equivalence links.
				boolean allowedToBeOccurrenceLink=false;
				for(Persistable equivalenceLink: containingEquivalenceLinks){
					if(((EquivalenceLink) equivalenceLink).getIsConsumable()){
						allowedToBeOccurrenceLink=true;
						break;
					}
				}
				if(allowedToBeOccurrenceLink==false){
					return "EQUIVALENCELINK_NOT_OCCURRENCEABLE";
				}
				
				// ScopeRule- traverse all children having isConsumable as true on it 
				Map<TypeInstanceIdentifier, List<AssociationIdentifier>> parentToChildUpstreamPathsMap = 
						new HashMap<TypeInstanceIdentifier,List<AssociationIdentifier>>();
				Map<TypeInstanceIdentifier, Boolean> isDownstreamEquivalenceLinkedMap = 
						new HashMap<TypeInstanceIdentifier, Boolean>();
				
				
				// The view stays null unless the first upstream config spec is a WTPartConfigSpec
				// whose standard spec is active and non-null; with a null view the equivalence
				// query runs with empty view rows.
				View view = null;
				
				ConfigSpec configSpec = (ConfigSpec) upstreamNCServerHolder.getNavigationCriteria().getConfigSpecs().get(0);
				if (configSpec instanceof WTPartConfigSpec && ((WTPartConfigSpec) configSpec).isStandardActive()) {
					WTPartStandardConfigSpec wtPartConfigSpec = ((WTPartConfigSpec) configSpec).getStandard();
					if (wtPartConfigSpec != null) {
						view = wtPartConfigSpec.getView();
					}
				}
				// The walk starts with no path prefix; both maps are filled in place and shared by
				// every recursive call.
				collectDownstreamPathsForChildPartsHavingOccurrenceableEquivalenceLink(
						downstreamTII, null, view, upstreamNCServerHolder,
						downstreamNavigationCriteriaHolder,	isDownstreamEquivalenceLinkedMap, parentToChildUpstreamPathsMap );
				
				// An empty map means no consumable child was reached anywhere below the downstream
				// part, so nothing is checked out.
				boolean isValidToUpdatePositionInfo = !(parentToChildUpstreamPathsMap.isEmpty());
				if(isValidToUpdatePositionInfo){
					return (checkOutParentPartAndSynchronizePositioningMatrixMulti(parentToChildUpstreamPathsMap,
										upstreamNCServerHolder, downstreamNCServerHolder));
				}else{
					return "NO_OCCURRENCE_LINK_TO_UPDATE";
				}
			}
		}
	}
	
	// Collects, per parent, the paths down to the nearest children that have a consumable equivalence link.
	private void collectDownstreamPathsForChildPartsHavingOccurrenceableEquivalenceLink(
			TypeInstanceIdentifier rootContext,
			AssociationIdentifier upstreamPathOfRootContext,
			View view,
			NCServerHolder upstreamNCServerHolder,
			NavigationCriteriaHolder downStreamNCInfo,
			Map<TypeInstanceIdentifier, Boolean> isDownstreamEquivalenceLinkedMap,
			Map<TypeInstanceIdentifier, List<AssociationIdentifier>> parentToChildUpstreamPathsMap) throws Exception{

		//Create Downstream Paths.
		AssociationIdentifier[] allPaths = BOMServerHelper.getChildOccurenceLinks(rootContext, downStreamNCInfo );	
		
		//For all children of root context , get Multi at One go, 
		//  to check all their EquivalenceLink(s).
		// If at least one is consumable, add root context to upstreamPathMap
		if(allPaths != null && allPaths.length != 0){
			// The consumable flag of a part is cached in isDownstreamEquivalenceLinkedMap, so a
			// part reached through several paths is queried only once per doWork call; only
			// uncached tails go into this batch.
			List<TypeInstanceIdentifier> notVisitedDownstreamPathEnds = 
								new ArrayList<TypeInstanceIdentifier>(allPaths.length);
			
			for(int index = 0; index < allPaths.length; index++){
				TypeInstanceIdentifier endPoint = allPaths[index].getTail();
				Boolean isEquivalenceLinkedPath = isDownstreamEquivalenceLinkedMap.get(endPoint);
				if(isEquivalenceLinkedPath==null){
					notVisitedDownstreamPathEnds.add(endPoint);
				}			
			}

			if(!(notVisitedDownstreamPathEnds.isEmpty())){
				TypeInstanceIdentifier nonVisitedDownstreamPathEnds[] =
				         notVisitedDownstreamPathEnds.toArray(new TypeInstanceIdentifier[notVisitedDownstreamPathEnds.size()]);;
				Persistable[] nonVisitedDownstreamPathEndPoints = 
						ServerCommandDelegateUtility.refresh(nonVisitedDownstreamPathEnds);
				ObjectReference[] refs = new ObjectReference[nonVisitedDownstreamPathEndPoints.length];
				// Each endpoint gets a one-element view row, left null when no view was found.
				ViewReference[][] viewRef = new ViewReference[nonVisitedDownstreamPathEndPoints.length][1];
				for(int i=0;i<nonVisitedDownstreamPathEndPoints.length;i++) {
					refs[i] = ObjectReference.newObjectReference(nonVisitedDownstreamPathEndPoints[i]);
					if(view!=null){
						viewRef[i][0] = ViewReference.newViewReference(view);
					}
				}
				
				// A single batched equivalence query covers all uncached endpoints; the code reads
				// result i as belonging to endpoint i.
				QueryResult[] queryResults = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.
						findAndFilterEquivalent(refs, upstreamNCServerHolder, (ViewReference[][]) null, viewRef, false, -1, false, false,TypeFilter.includeAll(new Class[]{WTPart.class}))); 
				
				boolean[] isConsumableLink = new boolean[nonVisitedDownstreamPathEnds.length];
				for (int i = 0; i < nonVisitedDownstreamPathEnds.length ; i++) {
					boolean foundConsuableLink = false;
					// A missing, null or too-short result counts as no consumable link for that
					// endpoint, rather than an error.
					if (queryResults!=null  && queryResults.length>i && queryResults[i]!=null) {
						QueryResult containingEquivalenceLinks = queryResults[i];
						while (containingEquivalenceLinks.hasMoreElements()) {
							EquivalenceLink el = (EquivalenceLink) containingEquivalenceLinks.nextElement();
							if (el.getIsConsumable()) {
								foundConsuableLink=true;
								break;					
							}
						}
					}
					isConsumableLink[i]=foundConsuableLink;	
				}
				// Every queried endpoint is cached, true or false, so the lookup below finds a
				// value for each child of this call.
				for(int i = 0; i < nonVisitedDownstreamPathEnds.length; i++){
					isDownstreamEquivalenceLinkedMap.put(nonVisitedDownstreamPathEnds[i], isConsumableLink[i]);
				}								
			}
			
			//Traverse all children
			for (AssociationIdentifier downstreamAI : allPaths) {
				AssociationIdentifier upstreamPathUntilChildOfRootContext = upstreamPathOfRootContext;
				TypeInstanceIdentifier child = downstreamAI.getTail();
				
				AssociationIdentifier upstreamAIUntilChild = null;
				// The path is built cumulatively: at the top level it is just the hop, deeper it
				// is the prefix plus the hop. For A→B→C where only C is consumable, recursion into
				// B carries A→B, and C is recorded under key B with path A→B→C.
				if(upstreamPathUntilChildOfRootContext == null){
					upstreamAIUntilChild = downstreamAI;
				}else{
					upstreamAIUntilChild = (AssociationIdentifier)upstreamPathUntilChildOfRootContext.concatenate(downstreamAI);
				}
				
				
				// A consumable child ends the descent on that branch and records the full path
				// under the current parent; otherwise the walk continues below the child.
				if(isDownstreamEquivalenceLinkedMap.get(child)){
					List<AssociationIdentifier> upstreamAIList = parentToChildUpstreamPathsMap.get(rootContext);
					if(upstreamAIList ==  null){
						upstreamAIList = new ArrayList<AssociationIdentifier>();
						parentToChildUpstreamPathsMap.put(rootContext, upstreamAIList);
					}
					upstreamAIList.add(upstreamAIUntilChild);
				}else{
					collectDownstreamPathsForChildPartsHavingOccurrenceableEquivalenceLink(
							(TypeInstanceIdentifier) downstreamAI.getTail(),upstreamAIUntilChild,view,
							upstreamNCServerHolder, downStreamNCInfo, isDownstreamEquivalenceLinkedMap, parentToChildUpstreamPathsMap);
				}
			}
		}
	}
	
	/**
	 * Path by path, builds the path occurrence from the path's uses occurrences and its root's
	 * master, then looks up the consumption links and keeps the first. Found links are appended to
	 * the caller's list. Returns true if any single path yields no link. The root part is
	 * refreshed only when a path's root differs from the previous path's, so paths sharing a root
	 * save refreshes only when they are adjacent.
	 */
	private boolean  getOccurrenceLinksFromDownstreamPaths(
			List<AssociationIdentifier> upstreamPathList, 
			NCServerHolder upstreamNCServerHolder, List<ConsumptionLink> occurrenceLinks) throws WTException {
		
				boolean isSomeOccurrenceLinkNotFound = false;
		
				PartPathOccurrence pathOccurrence = null;
		
				TypeInstanceIdentifier previousRootContext = null;
				WTPart root = null;
				
				for(AssociationIdentifier upstreamPathAI: upstreamPathList){
					
			    		
						// Reset per path so a path occurrence from the previous iteration is never
						// reused.
						pathOccurrence = null;
			
					    // get the uses occurrences of the path
					    PartUsesOccurrence[] occurrences =  
					    	BOMServerHelper.getPartUsesOccurrencesArray(upstreamPathAI);
					   
					    // get root
					    if (previousRootContext==null||!(upstreamPathAI.getRootContext().isEquivalentTypeInstanceIdentifier(previousRootContext))) {
					    	root = (WTPart)ServerCommandDelegateUtility.refresh(upstreamPathAI.getRootContext());
					    	previousRootContext = upstreamPathAI.getRootContext();
					    }
					    
					    if(occurrences !=  null){
							try {
								pathOccurrence =
									(PartPathOccurrence)  
											WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(
													 (Class) PartPathOccurrence.class,		
													 (Class) PartUsesOccurrence.class, 	
													 occurrences,
													 root.getMaster());
							} catch (WTException e) {
				    			// A path whose occurrence cannot be built is counted as not found
				    			// and skipped.
				    			isSomeOccurrenceLinkNotFound = true;
								continue;
							}
					    }
					    
					    WTCollection allDownstreamOccurrenceLinks = null;
					     
					    // Without config specs in the upstream criteria no lookup happens, and the
					    // path is counted as not found.
					    if (pathOccurrence != null && NCServerHolder.doesNavigationCriteriaContainConfigSpecs(upstreamNCServerHolder)) { 
				    		allDownstreamOccurrenceLinks = WTAssociativityHelper.service.
	    							findAllConsumptionLinkFromDownstream(pathOccurrence, upstreamNCServerHolder);  
					    }
					    
				    	// assuming we get one ...validate
				    	if(allDownstreamOccurrenceLinks == null || allDownstreamOccurrenceLinks.isEmpty()) {
				    		isSomeOccurrenceLinkNotFound = true;
				    	} else {
				    		if (allDownstreamOccurrenceLinks.size() > 1)
				    			log.warn("Got more than one upstream occurrence link, expecting only one, taking the first one...");
				    		// With several links, the one kept is whichever the collection's
				    		// iterator returns first.
				    		occurrenceLinks.add((ConsumptionLink)allDownstreamOccurrenceLinks.persistableIterator().next());
				    	}  
			    }		

			    return isSomeOccurrenceLinkNotFound;
			}
		
	@SuppressWarnings({ "unused", "unchecked" })
	private String checkOutParentPartAndSynchronizePositioningMatrixMulti(
			Map<TypeInstanceIdentifier, List<AssociationIdentifier>> parentToChildUpstreamPaths,
			NCServerHolder upstreamNCServerHolder,
			NCServerHolder downstreamNCServerHolder) throws Exception {
		
		List<ConsumptionLink> occurrenceLinks =  new ArrayList<ConsumptionLink>();
		List<AssociationIdentifier> totalUpstreamPaths = new ArrayList<AssociationIdentifier>();
		Set<TypeInstanceIdentifier> parentLocalContext = parentToChildUpstreamPaths.keySet();
		
		for(TypeInstanceIdentifier parentContext : parentLocalContext){
			totalUpstreamPaths.addAll(parentToChildUpstreamPaths.get(parentContext));
		}
		boolean isSomeOccurrenceLinkNotFound = getOccurrenceLinksFromDownstreamPathsMulti(
				totalUpstreamPaths,upstreamNCServerHolder, occurrenceLinks);
		
		boolean isSomeOccurrenceLinkNotUpdated = false;
		WTCollection checkOutLinks = new WTHashSet();
		
		if(!(occurrenceLinks.isEmpty())){
			
			// The parents are the map keys, i.e. the direct parents of the consumable children,
			// not the top-level downstream part.
			Persistable[] parentParts = ServerCommandDelegateUtility.refresh(
										parentLocalContext.toArray(new TypeInstanceIdentifier[parentLocalContext.size()]));
			
			WTCollection partsNotCheckedOut = new WTArrayList();
			for (Persistable p : parentParts) {
				WTPart part = (WTPart) p;
				// A part already checked out is not checked out again; if it is also locked, the
				// failure status is set but propagation still runs.
				if (!WorkInProgressHelper.isCheckedOut(part)) {
					partsNotCheckedOut.add(part);
				}else if(part.isLocked()){
					isSomeOccurrenceLinkNotUpdated = true;
				}
			}
			// Check out if not check out.
			try {
				if (!partsNotCheckedOut.isEmpty()) {
					String note = "Check out by MPM Explorer";
					Iterator checkoutIterator = WorkInProgressHelper.service.checkout(
							partsNotCheckedOut, WorkInProgressHelper.service.getCheckoutFolder(), note)
							.persistableIterator();
					while (checkoutIterator.hasNext()) {
						CheckoutLink rev = (CheckoutLink) checkoutIterator.next();
						checkOutLinks.add(rev.getWorkingCopy());
					}
				}				
				// Propagation shares the try with checkout, so a WTException from either sets the
				// failure flag instead of escaping.
				updatePositioningInformation(occurrenceLinks, upstreamNCServerHolder,
						downstreamNCServerHolder);
			} catch (WTException e) {
				e.printStackTrace();
				isSomeOccurrenceLinkNotUpdated = true;
			} 
		}
		// Working copies created here are checked in even when propagation failed; the check-in
		// note is the same text as the checkout note.
		if (!checkOutLinks.isEmpty()) {
			String checkIn = "Check out by MPM Explorer";
			WorkInProgressHelper.service.checkin(checkOutLinks, checkIn);
		}
		if(isSomeOccurrenceLinkNotUpdated){
			return "CHECKOUT_FAILED_FOR_SOME_PARENT_PARTS";
		}
		
		if (isSomeOccurrenceLinkNotFound) {
			return "OCC_LINK_NOT_FOUND";
		}
		else{
			return "SUCCESS";
		}
	}
	
		/**
		 * Batched form of getOccurrenceLinksFromDownstreamPaths. Roots are refreshed once for all
		 * distinct root contexts. Paths whose occurrences are null or whose path occurrence fails
		 * to build are skipped silently, and all remaining paths go to one consumption-link query.
		 * Unlike the single-path form, it reports not found only when no link at all is found, not
		 * when some paths miss.
		 */
		private boolean getOccurrenceLinksFromDownstreamPathsMulti(
								List<AssociationIdentifier> upstreamPathList,
								NCServerHolder upstreamNCServerHolder,
								List<ConsumptionLink> occurrenceLinks) throws WTException {
			
			boolean isSomeOccurrenceLinkNotFound = false;
			
			//Create a map of root part TII to root part
			Map<TypeInstanceIdentifier, Persistable> rootParts = 
						getPartTIIToPartMap(upstreamPathList);
			List<PathOccurrence> pathOccurrences = new ArrayList<PathOccurrence>(upstreamPathList.size());
			List<ConsumptionLink> allDownstreamOccurrenceLinks=new ArrayList<ConsumptionLink>();
			// for each upstream path....
			for (AssociationIdentifier upstreamPathAI : upstreamPathList) {
				PartPathOccurrence pathOccurrence = null;
				// get the uses occurrences of the path
				PartUsesOccurrence[] occurrences = BOMServerHelper
						.getPartUsesOccurrencesArray(upstreamPathAI);
				WTPart root;
				
					if (occurrences != null) {
						try {
							// get root
							root=(WTPart) rootParts.get(upstreamPathAI.getRootContext());
							pathOccurrence = (PartPathOccurrence) WTAssociativityHelper
									.buildPathOccurrenceFromUsesOccurrences(
											(Class) PartPathOccurrence.class,
											(Class) PartUsesOccurrence.class, occurrences,
											root.getMaster());
						} catch (WTException e) {
							continue;
						}
					}
			
					if (pathOccurrence != null) {
					pathOccurrences.add(pathOccurrence);
					}
			}
			if (!pathOccurrences.isEmpty()
					&& NCServerHolder
							.doesNavigationCriteriaContainConfigSpecs(upstreamNCServerHolder)) {
				Map<PathOccurrence, List<ConsumptionLink>> allDownStreamOcurrenceMap = 
					WTAssociativityHelper
						.service.findAllConsumptionLinkFromDownstream(pathOccurrences.toArray(
								new PathOccurrence[pathOccurrences.size()]), upstreamNCServerHolder);
				for(Map.Entry<PathOccurrence, List<ConsumptionLink>> occurrenceLinkEntry :  allDownStreamOcurrenceMap.entrySet()){
					PathOccurrence pathOccurrence = occurrenceLinkEntry.getKey();
					List<ConsumptionLink> allDownstreamOccurrences = occurrenceLinkEntry.getValue();
					if ((allDownstreamOccurrences == null)||allDownstreamOccurrences.isEmpty()) {
						// Path occurrences with no consumption link are skipped and do not by
						// themselves change the returned flag.
						continue;
					} else {
						if (allDownstreamOccurrences.size() > 1) {
							log
									.warn("Got more than one upstream occurrence link for path: "+pathOccurrence
											+", expecting only one, taking the first one...");
						}
						// Only the first link in each list is kept.
						allDownstreamOccurrenceLinks.add(allDownstreamOccurrences.get(0));

					}
				}
			}
			
			isSomeOccurrenceLinkNotFound = allDownstreamOccurrenceLinks.isEmpty();
			
			occurrenceLinks.addAll(allDownstreamOccurrenceLinks);
			return isSomeOccurrenceLinkNotFound;
		}
		
	/**
	 * Thin wrapper: matrices are propagated from the first criteria holder to the second for every
	 * given link.
	 */
	private void updatePositioningInformation(List<ConsumptionLink> occurenceLinks,
			NCServerHolder fromNCHolder,
			NCServerHolder toNCDeployHolder) throws WTException {
		WTAssociativityHelper.service.propagateTransformationMatrix(
				occurenceLinks, fromNCHolder, toNCDeployHolder);
	}


	/**
	 * Collects the distinct root contexts in a HashSet and refreshes them in one call. It then
	 * pairs identifiers and parts by index, so it relies on refresh returning one object per
	 * identifier in input order.
	 */
	private Map<TypeInstanceIdentifier, Persistable> getPartTIIToPartMap(
			List<AssociationIdentifier> upstreamPaths)
			throws CommandException {
		Set<TypeInstanceIdentifier> rootParts = new HashSet<TypeInstanceIdentifier>();
		for (AssociationIdentifier ai : upstreamPaths) {
			rootParts.add(ai.getRootContext());
		}
		TypeInstanceIdentifier[] allTIIS = rootParts
				.toArray(new TypeInstanceIdentifier[rootParts.size()]);
		Persistable[] allParts = ServerCommandDelegateUtility.refresh(allTIIS);
		
		
		Map<TypeInstanceIdentifier, Persistable> tiiToPartMap 
							= new HashMap<TypeInstanceIdentifier, Persistable>();
		for(int x=0; x<allTIIS.length; x++){
			tiiToPartMap.put(allTIIS[x], allParts[x]);
		}
		return tiiToPartMap;
	}
}
