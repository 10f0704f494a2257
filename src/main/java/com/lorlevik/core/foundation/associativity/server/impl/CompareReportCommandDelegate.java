package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.BOMCompareComponent;
import com.lorlevik.core.foundation.associativity.common.BOMCompareList;
import com.lorlevik.core.foundation.associativity.common.CompareReportCommand;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import wt.associativity.CollectorHelper;
import wt.associativity.IteratedNavigationCriteriaHelper;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.aum.AlternateUnitOfMeasure;
import wt.aum.AlternateUnitOfMeasureHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.filter.FilteredStatus;
import wt.navigation.cs.CSCollectedFromObj;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.config.ConfigHelper;
import wt.vc.config.LatestConfigSpec;
import wt.vc.views.ViewReference;

public class CompareReportCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable {

	private static final long serialVersionUID = -2995923587471721721L;
	
	/* The following 2 structure members are used for building the tree of left parent side and 
	   the tree of right parent side structure.  They map a parent part to a list of that part's children. 
	   Each Persistable array contains 2 persistables, the 1st is the link, the 2nd is the child.
	*/
	private HashMap<Persistable, ArrayList<Persistable[]>> upstream_parent_to_children_map = null;
	private HashMap<Persistable, ArrayList<Persistable[]>> downstream_parent_to_children_map = null;

	protected Command doExecution(Command cmd) throws CommandException {
		try{
			/* clear the maps for each execution */
			upstream_parent_to_children_map = null;
			downstream_parent_to_children_map = null;
			
			CompareReportCommand mycmd = ((CompareReportCommand) cmd);
			TypeInstanceIdentifier[] leftSide = mycmd.getLeftSide();
			WTPart[] left_parts = null;
			
			if(leftSide!=null)
			{
				// Each refreshed object is cast to WTPart, so any input that is not a part throws
				// a ClassCastException, which the catch below prints and rethrows.
				Persistable[] left = ServerCommandDelegateUtility.refresh(leftSide);
				left_parts = new WTPart[leftSide.length];
				for(int i=0; i<left.length; i++)
				{
					left_parts[i] = ((WTPart)left[i]);
				}
			}
			
			TypeInstanceIdentifier[] rightSide = mycmd.getRightSide();
			WTPart[] right_parts = null;
			
			if(rightSide!=null)
			{
				Persistable[] right = ServerCommandDelegateUtility.refresh(rightSide);
				right_parts = new WTPart[rightSide.length];
				for(int i=0; i<right.length; i++)
				{
					right_parts[i] = ((WTPart)right[i]);
				}
			}
			
			NCServerHolder left_nch = NavigationCriteriaHolderServerHelper.getNCServerHolder(mycmd.getLeftNavigationCriteriaHolder());
			
			NCServerHolder right_nch = NavigationCriteriaHolderServerHelper.getNCServerHolder(mycmd.getRightNavigationCriteriaHolder());

			BOMCompareList leftRootsList = new BOMCompareList();
			
			// Locale for generating component display identifier
			Locale locale = mycmd.getLocale();
   		
			/*******************************************
			 * Build the left side of the tree
			 *******************************************/
			if(left_parts!=null)
			{
				for(int i=0; i<left_parts.length; i++)
				{
					ObjectIdentifier oi = left_parts[i].getPersistInfo().getObjectIdentifier();
					TypeInstanceIdentifier tii = TypeIdentifierUtility.getTypeInstanceIdentifier(left_parts[i]); 
					
					/* Assume the part is the root of its own assembly in this case
					 */
					BOMCompareComponent root = new BOMCompareComponent(oi.getStringValue(), 1, left_parts[i].getDefaultUnit(), left_parts[i].getDefaultUnit(), tii);
					root.setRoot(true);  // since this is a starting root
					root.setFullAIFromGivenContext(null);
					root.setComponentDisplayIdentifier(left_parts[i].getDisplayIdentifier().getLocalizedMessage(locale));
					root.setIsComponentPhantom(left_parts[i].isPhantom());
					root.setIsComponentHideInStructure(left_parts[i].getHidePartInStructure());
					leftRootsList.add(root);
					
					/*******************************************
					 * Build the rest of the tree below the root, don't reverse order
					 *******************************************/
					BOMCompareList tempChildList = buildList(left_parts[i], left_nch, right_nch, false, locale);
					root.setChildren(tempChildList);
					
					/* Right side structure */
	   			ViewReference[] leftViews = WTAssociativityHelper.convertViewsToViewReferences(IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(right_nch));
	   			ViewReference[][] allViews = (ViewReference[][]) null;
					if(leftViews!=null && leftViews.length>0)
					{
						allViews = new ViewReference[1][leftViews.length];  // get arrays of views
						for(int j=0; j<leftViews.length; j++)
						{
							allViews[0][j] = leftViews[j];
						}
					}
					ObjectReference[] parent_ors = new ObjectReference[1];  
					parent_ors[0] = ObjectReference.newObjectReference(left_parts[i]);
					
					/* Get Allocations from both sides of the comparison tree.
					 * The left side allocations are in general full AI's or in other words have a full structure above each 
					 * component in the AI.  On the right side when we match again the right part we don't have full structure
					 * in the AI if the right part exists as a root in the right tree (and wasn't already matched to a part
					 * in the left tree.  We still compare to the rest of the right tree to find parts that are allocated
					 * from child parts of the structure but we do not resolve the ai on the right side.  We leave the right
					 * side alloc ai as is (not a full ai. 
					 */
				  QueryResult[] positiveResults = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(parent_ors, right_nch, (ViewReference[][]) null, allViews, true, 2, false, true,TypeFilter.includeAll(new Class[]{WTPart.class})));
				  // encoming other end are all the matched right side objects
					WTArrayList positiveOtherEndList = new WTArrayList();
					if(positiveResults!=null && positiveResults.length>0 && positiveResults[0]!=null)
					{
						positiveOtherEndList.addAll(positiveResults[0]);
					}
					// Right roots with the same master as this left root count as matches even
					// when the equivalence search does not return them.
					if(right_parts!=null)
					{
						for(int j=0; j<right_parts.length; j++)
						{
							if(left_parts[i].getMaster().equals(right_parts[j].getMaster()))
							{
								positiveOtherEndList.add(right_parts[j]);
							}
						}
					}
					Iterator<WTPart> positives = positiveOtherEndList.persistableIterator();		
					
					BOMCompareList allocationList = new BOMCompareList();
					
					while(positives.hasNext())
					{
						WTPart encompassedPart = positives.next();
						TypeInstanceIdentifier tii2 = TypeIdentifierUtility.getTypeInstanceIdentifier(encompassedPart);
						ObjectIdentifier oi2 = (ObjectIdentifier) encompassedPart.getPersistInfo().getObjectIdentifier();
						BOMCompareComponent allocationComp = new BOMCompareComponent(oi2.getStringValue());
						allocationComp.setRoot(true);
						allocationComp.setTypeInstanceIdentifier(tii2);
						allocationComp.setDefaultUnit(encompassedPart.getDefaultUnit());
						allocationList.add(allocationComp);
					}
					root.setAllocations(allocationList);
				}
			}
	 		
			/*******************************************
			 * Right Side
			 * The root is the right_parts array that was passed in.
			 *******************************************/
			BOMCompareList rightRootsList = new BOMCompareList();
			
			/*******************************************
			 * Build the right side of the tree
			 *******************************************/
			if(right_parts!=null){
				for(int i=0; i<right_parts.length; i++)
				{
					ObjectIdentifier oi = right_parts[i].getPersistInfo().getObjectIdentifier();
					TypeInstanceIdentifier tii = TypeIdentifierUtility.getTypeInstanceIdentifier(right_parts[i]); 
					BOMCompareComponent root = new BOMCompareComponent(oi.getStringValue(), 1, right_parts[i].getDefaultUnit(), right_parts[i].getDefaultUnit(), tii);
					root.setRoot(true);  // since this is a starting root
					root.setFullAIFromGivenContext(null);
					root.setComponentDisplayIdentifier(right_parts[i].getDisplayIdentifier().getLocalizedMessage(locale));
					root.setIsComponentPhantom(right_parts[i].isPhantom());
					root.setIsComponentHideInStructure(right_parts[i].getHidePartInStructure());
					rightRootsList.add(root);
					
					/*******************************************
					 * Build the rest of the tree below the root (with order reversed)
					 *******************************************/
					BOMCompareList tempChildList = buildList(right_parts[i], right_nch, left_nch, true, locale);
					root.setChildren(tempChildList);
					
	   			/* Left side structure */
	   			ViewReference[] leftViews = WTAssociativityHelper.convertViewsToViewReferences(IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(left_nch));
	   			ViewReference[][] allViews = (ViewReference[][]) null;
					if(leftViews!=null && leftViews.length>0)
					{
						allViews = new ViewReference[1][leftViews.length];  // get arrays of views
						for(int j=0; j<leftViews.length; j++)
						{
							allViews[0][j] = leftViews[j];
						}
					}
					
					ObjectReference[] parent_ors = new ObjectReference[1];  
					parent_ors[0] = ObjectReference.newObjectReference(right_parts[i]);
					
					/* Get Allocations from both sides of the comparison tree.
					 * The left side allocations are in general full AI's or in other words have a full structure above each 
					 * component in the AI.  On the right side when we match again the right part we don't have full structure
					 * in the AI if the right part exists as a root in the right tree (and wasn't already matched to a part
					 * in the left tree.  We still compare to the rest of the right tree to find parts that are allocated
					 * from child parts of the structure but we do not resolve the ai on the right side.  We leave the right
					 * side alloc ai as is (not a full ai. 
					 */
				  QueryResult[] positiveResults = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(parent_ors, left_nch, (ViewReference[][]) null, allViews, true, 2, false, false, TypeFilter.includeAll(new Class[]{WTPart.class})));
				  // encoming other end are all the matched left side objects
					WTArrayList positiveOtherEndList = new WTArrayList();
					if(positiveResults!=null && positiveResults.length>0 && positiveResults[0]!=null)
					{
						positiveOtherEndList.addAll(positiveResults[0]);
					}
					if(left_parts!=null)
					{
						for(int j=0; j<left_parts.length; j++)
						{
							if(right_parts[i].getMaster().equals(left_parts[j].getMaster()))
							{
								positiveOtherEndList.add(left_parts[j]);
							}
						}
					}
					Iterator<WTPart> positives = positiveOtherEndList.persistableIterator();		
					
					BOMCompareList allocationList = new BOMCompareList();
					
					while(positives.hasNext())
					{
						WTPart encompassedPart = positives.next();
						TypeInstanceIdentifier tii2 = TypeIdentifierUtility.getTypeInstanceIdentifier(encompassedPart);
						ObjectIdentifier oi2 = (ObjectIdentifier) encompassedPart.getPersistInfo().getObjectIdentifier();
						BOMCompareComponent allocationComp = new BOMCompareComponent(oi2.getStringValue());
						allocationComp.setRoot(true);
						allocationComp.setTypeInstanceIdentifier(tii2);
						allocationComp.setDefaultUnit(encompassedPart.getDefaultUnit());
						allocationList.add(allocationComp);
					}
					root.setAllocations(allocationList);				
				}
			}
						
			ArrayList listResults = new ArrayList();
			listResults.add(leftRootsList);
			listResults.add(rightRootsList);
			
			mycmd.setLeftResult(leftRootsList);
			mycmd.setRightResult(rightRootsList);
			mycmd.setListResult(listResults);
				
		} catch (WTException wte) {
			wte.printStackTrace();
			throw new CommandException(wte);
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 		throw new CommandException(e);
		}
		return cmd;
	}
	
	/**
	 * This entry point starts a path with no parent association identifier.
	 */
	public BOMCompareList buildList(WTPart currentPart, NCServerHolder left_nch, NCServerHolder right_nch, boolean reverseOrder, Locale locale) throws Exception
	{
		return buildList(currentPart, left_nch, right_nch, null, reverseOrder, locale);
	}
		
	/**
	 * Recursively builds the compare tree below the given part, navigating with left_nch, and attaches
	 * to each child the equivalent parts found with right_nch.
	 * @param currentPart
	 * @param left_nch
	 * @param right_nch
	 * @param parentPart_full_AI
	 * @param reverseOrder
	 * @param locale
	 * @throws Exception
	 */
	public BOMCompareList buildList(WTPart currentPart, NCServerHolder left_nch, NCServerHolder right_nch, AssociationIdentifier parentPart_full_AI, boolean reverseOrder, Locale locale) throws Exception
	{
  	// Each call collects from this part down to its leaves, but parents already in the map are
  	// skipped, so repeated calls only query parts not yet seen.
  	populateParentToChildrenMap(currentPart, left_nch, reverseOrder);
  	ArrayList<Persistable[]> children = getChildrenFromMap(currentPart, reverseOrder);
		
  	BOMCompareList resultList = new BOMCompareList();
		List<ObjectReference> objectRefsToFindEquivalents = new ArrayList<ObjectReference>();
			
		// getChildrenFromMap returns null only for a part that was never collected. A collected
		// leaf gets an empty list and falls through to the loop.
		if(children==null){  // the current part passed in is a leaf
			return resultList;
		}
		for(Persistable[] iter : children){
			WTPartUsageLink link = (WTPartUsageLink) iter[0];
			WTPart wtpart = null;
			Persistable object = iter[1];
			if(object instanceof Iterated){
				wtpart = (WTPart) iter[1];
			}else{
				continue;
			}

			objectRefsToFindEquivalents.add(ObjectReference.newObjectReference(wtpart));
			
			AssociationIdentifier partial_child_ai = getAIFromParent(currentPart, link, wtpart);  // this ai for this part does not include full structure from the root, but only above this part in current iteration
			AssociationIdentifier full_child_ai; 
			// With a parent identifier, the child's path from the root is the parent's path merged
			// with the one-level path, so any component can be located from its root.
			if(parentPart_full_AI!=null)
				full_child_ai = (AssociationIdentifier) parentPart_full_AI.merge(partial_child_ai);  // we need the full path for every component in the tree incase we compare in reverse 
			else
				full_child_ai = partial_child_ai;

			TypeInstanceIdentifier tii = TypeIdentifierUtility.getTypeInstanceIdentifier(wtpart);
			ObjectIdentifier oi = (ObjectIdentifier) ((Persistable)wtpart).getPersistInfo().getObjectIdentifier();
			// Get quantity value and unit of measure
			Quantity link_qty = link.getQuantity();
			double derivedAmount;
			QuantityUnit derivedUnit;
			QuantityUnit defaultUnit = wtpart.getDefaultUnit();

			// Quantity in default units; if it cannot be resolved, -1 and the default unit are used
			Quantity derivedQty = resolveQuantity(wtpart, link_qty);
			if (null == derivedQty) {
			    // Default
			    derivedAmount = -1D;
			    derivedUnit = defaultUnit;
			} else {
			    // Set the values of derivedQty
			    derivedAmount = derivedQty.getAmount();
			    derivedUnit = derivedQty.getUnit();
			}

			BOMCompareComponent bcc = new BOMCompareComponent(oi.getStringValue(), derivedAmount, derivedUnit, defaultUnit, tii);
			bcc.setUsageID(((Persistable)link).getPersistInfo().getObjectIdentifier().getStringValue());
			bcc.setFullAIFromGivenContext(full_child_ai);
			bcc.setComponentDisplayIdentifier(wtpart.getDisplayIdentifier().getLocalizedMessage(locale));
			bcc.setIsComponentPhantom(wtpart.isPhantom());
			// The recursive call reuses the per-side map filled by the first populate call, so
			// later levels mostly hit the map instead of querying again.
			bcc.setIsComponentHideInStructure(wtpart.getHidePartInStructure());
			BOMCompareList had12thsChildList = buildList(wtpart, left_nch, right_nch, full_child_ai, reverseOrder, locale);
			if(!(had12thsChildList.isEmpty())){
				bcc.setChildren(had12thsChildList);
			}
			resultList.add(bcc);
		}
		
		// Returning early here skips the equivalence query when no child is a part iteration.
		if(objectRefsToFindEquivalents.size()==0)
			return resultList;
		
		ViewReference[] leftViews = WTAssociativityHelper.convertViewsToViewReferences(IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(right_nch));
		ViewReference[][] allViews = (ViewReference[][]) null;
		// Every reference gets the same row of views, one row per reference.
		if(leftViews!=null && leftViews.length>0)
		{
			allViews = new ViewReference[objectRefsToFindEquivalents.size()][leftViews.length];  // get arrays of views
			for(int i=0; i<objectRefsToFindEquivalents.size(); i++)
			{
				for(int j=0; j<leftViews.length; j++)
				{
					allViews[i][j] = leftViews[j];
				}
			}
		}
	  // encoming other end are all the matched other side objects
		QueryResult[] positiveResults = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(objectRefsToFindEquivalents.toArray(new ObjectReference[0]), right_nch, (ViewReference[][]) null, allViews, true, 2, false, !reverseOrder,TypeFilter.includeAll(new Class[]{WTPart.class})));
			
		for(int i=0; i<positiveResults.length; i++)
		{
			QueryResult ithresult = positiveResults[i];
			WTArrayList positiveOtherEndList = new WTArrayList();
			// A reference with no match is skipped, so its component keeps no allocations.
			if(ithresult!=null)
			{
				positiveOtherEndList.addAll(ithresult);
			}
			else
			{
				continue;
			}
			Iterator<WTPart> positives = positiveOtherEndList.persistableIterator();		
			
			BOMCompareList allocationList = new BOMCompareList();
			
			while(positives.hasNext())
			{
				WTPart encompassedPart = positives.next();
				TypeInstanceIdentifier tii = TypeIdentifierUtility.getTypeInstanceIdentifier(encompassedPart);
				ObjectIdentifier oi = (ObjectIdentifier) encompassedPart.getPersistInfo().getObjectIdentifier();
				BOMCompareComponent allocationComp = new BOMCompareComponent(oi.getStringValue());
				allocationComp.setTypeInstanceIdentifier(tii);
				allocationComp.setDefaultUnit(encompassedPart.getDefaultUnit());
				allocationList.add(allocationComp);
			}
			// Empty allocation lists are not set, which leaves the component's allocations at
			// their default.
			if(allocationList.size() > 0){
				// Index i of the query result is matched to index i of resultList, which holds
				// only because each child reference was added in the same order as its component
				// and skipped children were skipped in both lists.
				resultList.get(i).setAllocations(allocationList);
			}
		}
		return resultList;
	}
	
	/**
	 * The path has three steps: parent part to link, link to the used master, and master to child
	 * iteration. They are merged in that order.
	 */
	private AssociationIdentifier getAIFromParent(WTPart parent, WTPartUsageLink link, WTPart child) throws Exception {
		WTReference ref = link.getRoleBObjectRef();

	    TypeInstanceIdentifier linkTypeInstanceIdentifier = TypeIdentifierUtility.getTypeInstanceIdentifier(link);
	    TypeInstanceIdentifier partUsageMasterTI = TypeIdentifierUtility.getTypeInstanceIdentifier(ref);
	    TypeInstanceIdentifier parentPartTI = TypeIdentifierUtility.getTypeInstanceIdentifier(parent);
	    TypeInstanceIdentifier childPartTI = TypeIdentifierUtility.getTypeInstanceIdentifier(child);
	    
	    AssociationIdentifier parent_to_link_ai = OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI.newAssociationIdentifier(parentPartTI, linkTypeInstanceIdentifier);
	    AssociationIdentifier link_to_child_ai = OccurrenceHelper.getConstants().LINK_TO_CHILD_ATI.newAssociationIdentifier(linkTypeInstanceIdentifier, partUsageMasterTI);
	    AssociationIdentifier usageMaster_to_childPart = OccurrenceHelper.getConstants().MASTER_TO_ITERATION_ATI.newAssociationIdentifier(partUsageMasterTI, childPartTI);
 
	    AssociationIdentifier ai = (AssociationIdentifier) parent_to_link_ai.merge(link_to_child_ai);
	    ai = (AssociationIdentifier) ai.merge(usageMaster_to_childPart);

	    return ai;
	}
	
  /**
   * Resolves quantity from link that are specified in terms of alternate units of measure into default units.
   * 
   * @param cpart
   *            - part whose default unit and alternate units are used
   * @param fromQuantity
   *            - quantity to resolve
   * @returns Quantity - Quantity specified in default units of measure or null
   *          for invalid state.
   */
  private Quantity resolveQuantity(WTPart cpart, Quantity fromQuantity) throws WTException {

    QuantityUnit rootQtyUnit = cpart.getDefaultUnit();

    double qtyAmount = fromQuantity.getAmount();
    QuantityUnit qtyUnit = fromQuantity.getUnit();

    // No conversion is needed when the link already uses the part's default unit.
    if (qtyUnit.equals(rootQtyUnit)) {
      return Quantity.newQuantity(qtyAmount, qtyUnit);
    }

    QueryResult queryResult = AlternateUnitOfMeasureHelper.service.getAlternateUnitOfMeasures(cpart.getMaster());
    while (queryResult.hasMoreElements()) {
      AlternateUnitOfMeasure alternateUnitOfMeasure = (AlternateUnitOfMeasure) queryResult
          .nextElement();
      if (alternateUnitOfMeasure.getUnit().equals(qtyUnit)) {
        // Converts quantity in alternate units to quantity default units of
        // measure
        qtyAmount = qtyAmount * alternateUnitOfMeasure.getDenominator()
            / alternateUnitOfMeasure.getNumerator();
        return Quantity.newQuantity(qtyAmount, rootQtyUnit);
      }
    }
    // Null is returned when the link unit is neither the default unit nor one of the part's
    // alternate units, and the caller then records -1.
    return null;
  }

	/**
	 * reverseOrder picks the upstream map for the right-side build and the downstream map for the
	 * left-side build. The two are kept apart because each side is navigated with different
	 * criteria.
	 */
	private void populateParentToChildrenMap(WTPart parent, NCServerHolder left_nch, boolean reverseOrder) throws Exception {
		
		if(reverseOrder)
		{
			if(upstream_parent_to_children_map == null)
			{
				upstream_parent_to_children_map = new HashMap<Persistable, ArrayList<Persistable[]>> ();
			}
			List<Persistable> new_parts = new ArrayList<Persistable>();
			new_parts.add(parent);

			populateParentToChildrenMap(upstream_parent_to_children_map, new_parts, left_nch);
		}
		else
		{
			if(downstream_parent_to_children_map == null)
			{
				downstream_parent_to_children_map = new HashMap<Persistable, ArrayList<Persistable[]>> ();
			}
			List<Persistable> new_parts = new ArrayList<Persistable>();
			new_parts.add(parent);

			populateParentToChildrenMap(downstream_parent_to_children_map, new_parts, left_nch);
		}

	}

	private void populateParentToChildrenMap(HashMap<Persistable, ArrayList<Persistable[]>> par_to_chld_map, List<Persistable> parts, NCServerHolder left_nch) throws Exception {
		
		HashMap<Persistable, ArrayList<Persistable[]>> simpleParentToChildMap = getPartsFromPart(parts, left_nch, false);	
    par_to_chld_map.putAll(simpleParentToChildMap);
		
    List<Persistable> new_parts = new ArrayList<Persistable>();
    for(ArrayList<Persistable[]> childList : simpleParentToChildMap.values())
    {
    	if(childList==null)
    		continue;
    	for(Persistable[] childEntry : childList)
    	{
    		Persistable childPart = childEntry[1];
    		// A child already in the map is not queued again, which stops the recursion on shared
    		// subassemblies and on cycles. Duplicates within one round can still be queued, and
    		// they are then collected twice.
    		if(par_to_chld_map.containsKey(childPart))
    		{
    			// do nothing, as we've already got this one supposedly
    		}
    		else
    		{
    			new_parts.add(childPart);
    		}
    	}
		}
		// Recursion goes breadth-first, one collector call per level, and ends when a level adds
		// no new parents.
		if(!new_parts.isEmpty()){
			populateParentToChildrenMap(par_to_chld_map, new_parts, left_nch);
		}
		
	}
    		
	public HashMap<Persistable, ArrayList<Persistable[]>> getPartsFromPart(List<Persistable> parts, NCServerHolder left_nch, boolean returnLinks) throws wt.util.WTException{
		CollectorHelper collectHelper = new CollectorHelper();
		collectHelper.setNCServerHolder(left_nch);
		// The collection definition name is passed exactly as written, spelling included.
		collectHelper.setCollectionDefinitionName("WTPART_OCCURENCE");
		collectHelper.setParentList(parts);
		collectHelper.callCollector();
		
		HashMap<Persistable, ArrayList<Persistable[]>> resultsMap = new HashMap<Persistable, ArrayList<Persistable[]>>();
		
		for(int j=0; j<parts.size(); j++)
		{
			Persistable parent = parts.get(j);
			// Every requested parent gets an entry, even an empty list, so containsKey marks it as
			// visited and getChildrenFromMap returns an empty list rather than null for a
			// collected leaf.
			Map map = collectHelper.retrieveCollectedDataWithProperChildMap(parent,false);
			ArrayList<Persistable[]> plist = new ArrayList<Persistable[]>();
			if(map!=null && map.size()>0)
			{
				for(CSCollectedFromObj objs : (Set<CSCollectedFromObj>) map.keySet())
				{   			    			
					if(objs.getNavigatedGraph()==null)
					{
						continue;
					}
					FilteredStatus status = objs.getNavigatedGraph().getFilteredStatus(objs.getCollectedObject());
					// Children that the navigation filter marks as FILTERED are left out of the
					// tree.
					if(status == FilteredStatus.FILTERED)
					{
						continue;
					}
				
					Persistable child = getProperChild(objs,left_nch);  			    			
					// Because instanceof is false for null, this also skips a null child.
					if(!(child instanceof Persistable))
					{
						continue;
					}
					
					// One pair is added for each link, so a child used through several usage links
					// appears once per link.
					for(Persistable link: (Collection<Persistable>) (Collection) objs.getLinks()){  			    				    				
						Persistable[] pair = new Persistable[2];
						pair[0] = link;  // express the parent-child relationship in pairs for forward or reverse comparison
						pair[1] = child;
						plist.add(pair);
					}
				}
				resultsMap.put(parent, plist);
			}
			else
			{
				resultsMap.put(parent, plist);
			}
		}
		return resultsMap;
	}
	
	private Persistable getProperChild (CSCollectedFromObj obj, NCServerHolder left_nch) throws WTException {
		Persistable child = (Persistable)obj.getCollectedObject();
		
		/* Resolve unresolved iteration to latest if flag is set
		*/
		if(child instanceof Mastered && left_nch.getNavigationCriteria().isUseDefaultForUnresolved())
		{
			Mastered master = (Mastered) child;
			QueryResult qr2 = ConfigHelper.service.filteredIterationsOf(master, new LatestConfigSpec());
			if(qr2!=null && qr2.size()==1)
			{
				Object resolvedObj = qr2.nextElement();
				if(resolvedObj instanceof Persistable)
				{
					child = (Persistable) resolvedObj;
				}
			}
		}
		return child;  // return whatever it was no matter what
	}
		
	/**
	 * This returns null if the chosen map was never created, so populateParentToChildrenMap must
	 * run first for the same reverseOrder.
	 */
	private ArrayList<Persistable[]> getChildrenFromMap(WTPart part, boolean reverseOrder) {
		if(reverseOrder)
			return upstream_parent_to_children_map.get(part);
		else
		{
			return downstream_parent_to_children_map.get(part);
		}
	}
			
}
