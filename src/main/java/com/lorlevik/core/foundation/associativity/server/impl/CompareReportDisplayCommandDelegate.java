/*
 * Builds BOM comparison displays for a CompareReportDisplayCommand on the server by pairing the
 * components of a left and a right BOMCompareList into BOMCompareRow objects. doExecution picks
 * the two lists, then runs a detail comparison, a summary comparison or both, and stores each
 * result on the same command it returns. Detail mode flattens both structures through sumDetails,
 * pairs rows in mergeLists and then strips association identifiers that repeat across rows.
 * Summary mode compares only the selected items, each at quantity 1. mergeLists keeps two
 * ID-to-row maps that must be updated together whenever rows are joined, and it finishes by
 * reconciling units of measure on one-to-one rows.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.BOMCompareComponent;
import com.lorlevik.core.foundation.associativity.common.BOMCompareList;
import com.lorlevik.core.foundation.associativity.common.BOMCompareRow;
import com.lorlevik.core.foundation.associativity.common.CompareReportDisplayCommand;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.aum.AlternateUnitOfMeasure;
import wt.aum.AlternateUnitOfMeasureHelper;
import wt.fc.QueryResult;
import wt.log4j.LogR;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.util.WTException;

/**
 * Declares no instance fields besides the static logger, so each call works only on the command
 * and the lists passed to it.
 */
public class CompareReportDisplayCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable {

    /**
     * Used only by resolveToCommonAlternateUnit, and only when debug logging is enabled.
     */
    private static final Logger logger = LogR.getLogger(CompareReportDisplayCommandDelegate.class.getName());
    
    public CompareReportDisplayCommandDelegate(){

    }

    /**
     * Returns the same command object it received, now carrying the display results. Any
     * exception, including WTException, is printed and rethrown wrapped in a CommandException.
     */
    protected Command doExecution(Command command) throws CommandException {

        try {

            // Any other Command subtype fails this cast with a ClassCastException, which the
            // generic catch below wraps in a CommandException.
            CompareReportDisplayCommand compareCommand = (CompareReportDisplayCommand) command;
            
            BOMCompareList leftList = compareCommand.getLeftList();
            BOMCompareList rightList = compareCommand.getRightList();
            
            // if neither list was set directly, fall back to the lists held in the command's list
            if ((leftList == null) && (rightList == null)) {
                // Element 0 becomes the left list and element 1 the right list. With a one-element
                // list only the left side is set and the right side stays null.
                ArrayList lists = compareCommand.getList();
                if (lists != null && lists.size() > 0) {
                    leftList = (BOMCompareList) lists.get(0);
                }
                if (lists != null && lists.size() > 1) {
                    rightList = (BOMCompareList) lists.get(1);
                }
            }

            
            // The detail and summary flags are checked independently, so one call can fill both
            // the detail display and the summary display.
            if (compareCommand.isDetail()) {
                
                String[] leftIds = compareCommand.getLeftIds();
                String[] rightIds = compareCommand.getRightIds();

                // see if the lefts/rights set are in arraylists - means multiple compare
                ArrayList alln1 = null;
                // Non-null ID lists mean several comparisons in one call. Entry i of each list is
                // a String[] of the IDs selected for the i-th comparison, and both lists are read
                // at the same index, so rightIdList needs at least as many entries as leftIdList.
                ArrayList leftIdList = compareCommand.getLeftIdList();
                ArrayList rightIdList = compareCommand.getRightIdList();
                // If either list is missing, the plain leftIds and rightIds arrays drive a single
                // comparison against the original lists.
                if ((leftIdList == null) || (rightIdList == null)) {
                    // not a multiple compare set
                    ArrayList nato = doDetailCompare(leftIds, rightIds, leftList, rightList);
                    compareCommand.setDetailDisplay(nato);                    
                }
                else {
                    for (int inx = 0; inx < leftIdList.size(); inx++) {
                        String[] leftLine = (String[]) leftIdList.get(inx);
                        String[] rightLine = (String[]) rightIdList.get(inx);
                        // Each pass hands doDetailCompare its own clones of the two lists rather
                        // than leftList and rightList themselves.
                        BOMCompareList leftList2 = leftList.clone();
                        BOMCompareList rightList2 = rightList.clone();
                        ArrayList alln = doDetailCompare(leftLine, rightLine, leftList2, rightList2);
                        if (alln1 == null) {
                            alln1 = new ArrayList();
                        }
                        alln1.add(alln);
                    }
                    // The result is a list of row lists, one per pair of ID arrays and in the same
                    // order. If leftIdList is empty, nothing is built and null is stored.
                    compareCommand.setDetailDisplayList(alln1);
                }
                
            } // is detail
            
            // Summary always uses the single leftIds and rightIds arrays, even when the
            // multiple-compare ID lists are set.
            if (compareCommand.isSummary()) {
                
                ArrayList all = doSummaryCompare(compareCommand.getLeftIds(), compareCommand.getRightIds(), leftList, rightList);
                compareCommand.setSummaryDisplay(all);
                
            } // is summary
                        
        } catch (WTException wte) {
            wte.printStackTrace();
            throw new CommandException(wte);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(e);
        }
        return command;
    }

    
    /**
     * Pairs the components of the two lists into rows and returns the distinct rows: first those
     * reached through leftMap, in key order, then any reached only through rightMap. A component
     * joins a row when its object ID matches a component already on that side, when it is an
     * alternate allocated from the other side, or when the other side already records its ID.
     * Quantities, units and flags of the components are changed in place.
     */
    public ArrayList mergeLists(BOMCompareList leftList, BOMCompareList rightList) throws Exception {
        Set mergedSet = new LinkedHashSet();
        // Each map sends an object ID, whether a lead or an allocated alternate, to its row.
        // Several IDs can share one row, so whenever two rows are joined every affected key must
        // be pointed at the surviving row.
        Map<String,BOMCompareRow> leftMap = new LinkedHashMap();
        Map<String,BOMCompareRow> rightMap = new LinkedHashMap();

        for (int inx = 0; inx < leftList.size(); inx++) {
            BOMCompareComponent comp = leftList.get(inx);
            String ID = comp.getObjectID();
            BOMCompareRow row = new BOMCompareRow();
            BOMCompareList listOnLeft = null;
            BOMCompareList listOnRight = null;
            // First left occurrence of this ID: a new row starts with just this component on its
            // left side. Its right side is created later only if allocations need it.
            if (!leftMap.containsKey(ID)) {
                listOnLeft = new BOMCompareList();
                listOnLeft.add(comp);
                row.setLeftSide(listOnLeft);
                leftMap.put(ID, row);
            }
            else {
                // Repeat of an ID already keyed on the left: reuse that row and either fold this
                // occurrence into the existing component or append it.
                row = (BOMCompareRow) leftMap.get(ID);
                listOnLeft = (BOMCompareList) row.getLeftSide();
                listOnRight = (BOMCompareList) row.getRightSide();
                // When the row's left side holds no component with this ID, the component is
                // appended instead of summed.
                BOMCompareComponent existingComp = listOnLeft.find(ID);
                if (existingComp != null) {
                    // Duplicate occurrences collapse into one component: quantity and unit are
                    // accumulated, child AI paths are added, and context AI, child AI list and
                    // display identifier are taken from the new occurrence only where the existing
                    // component has none.
                    existingComp.sumQty(comp);
                    existingComp.sumUnit(comp);
                    if(existingComp.getFullAIFromGivenContext()==null){
                    	existingComp.setFullAIFromGivenContext(comp.getFullAIFromGivenContext());
                    }
                    if (existingComp.child_ai_list != null) {
                    	existingComp.addChildPath(comp.child_ai_list);
                    }
                    if (existingComp.child_ai_list == null) {
                    	existingComp.child_ai_list = comp.child_ai_list;
                    }
                    if(existingComp.getComponentDisplayIdentifier()==null){
                    	existingComp.setComponentDisplayIdentifier(comp.getComponentDisplayIdentifier());
                    }
                    // The phantom and hide-in-structure flags are overwritten each time, so the
                    // last occurrence in list order wins.
                    existingComp.setIsComponentPhantom(comp.getIsComponentPhantom());
                    existingComp.setIsComponentHideInStructure(comp.getIsComponentHideInStructure());
                }
                else {
                	listOnLeft.add(comp);
                }
            }

            // Check for component allocations on the left side.   If found may need to add 
            // this component to other rows (based on allocation) to the left and 
            // set the alloatcions to the right side.
            int jnx = -1;
            if (comp.hasAllocations()) {
                BOMCompareList leftAlloc = comp.getAllocations();
                // For a new row listOnRight is still null here. For a reused row it is the row's
                // existing right side, and a list is created here only if the row had none.
                if (listOnRight == null) {
                    listOnRight = new BOMCompareList();
                    row.setRightSide(listOnRight);
                }
                for (jnx = 0; jnx < leftAlloc.size(); jnx++) {
                    BOMCompareComponent altComp = leftAlloc.get(jnx);
                    String altID = altComp.getObjectID();
                    // An alternate already on this row's right side only has its unit accumulated
                    // through sumUnit; its quantity is not added.
                    BOMCompareComponent existingAltComp = listOnRight.find(altID);
                    if (existingAltComp != null) {
                        existingAltComp.sumUnit(altComp);
                    }
                    else {
                    	listOnRight.add(altComp);
                    }

                    // if this alternate component also appears as the lead component on the right side,  will have to merge both rows.
                    if (rightMap.containsKey(altID)) {
                        // Within the left pass rightMap holds only alternates allocated by earlier
                        // left components, so a hit means two left components share an alternate.
                        // The current row is passed to altRow.mergeRow, altRow becomes the current
                        // row, and the current ID plus altRow's other left-side IDs that are
                        // already keys are pointed at it.
                        BOMCompareRow altRow = (BOMCompareRow) rightMap.get(altID);
                        altRow.mergeRow(row);
                        row = altRow;
                        leftMap.put(ID, row);
                        BOMCompareList lol = altRow.getLeftSide();
                        for (int emx = 0; emx < lol.size(); emx++) {
                            String altLookup = ((BOMCompareComponent) lol.get(emx)).getObjectID();
                            if (!altLookup.equals(ID)) {
                                if (leftMap.containsKey(altLookup)) {
                                    BOMCompareRow altLookupRow = (BOMCompareRow) leftMap.get(altLookup);
                                    leftMap.put(altLookup, altRow);
                                }
                            }
                        }
                    }
                    else {
                    	// First time this alternate is seen: record it so that a later component
                    	// with the same ID on either side joins this row.
                    	rightMap.put(altID, row);
                    }
                }
            }

            // check the left side to see if there is a part which is a lead on  the right side.
            if (rightMap.containsKey(ID)) {
                // Example: left component A allocates B, so rightMap maps B to A's row. When a
                // later left component B arrives, its row is passed to the A row's mergeRow, and
                // both leftMap and rightMap then map B to the A row.
                BOMCompareRow leadRow = (BOMCompareRow) rightMap.get(ID);
                leadRow.mergeRow(row);
                row = leadRow;
                leftMap.put(ID, row);
                rightMap.put(ID, row);
                // Other IDs on either side of the surviving row that are already map keys are
                // pointed at it, so later lookups by any of those IDs return this row.
                BOMCompareList lol = row.getLeftSide();
                for (int kmx = 0; kmx < lol.size(); kmx++) {
                    String lookMatch = ((BOMCompareComponent) lol.get(kmx)).getObjectID();
                    if (!lookMatch.equals(ID)) {
                        if (leftMap.containsKey(lookMatch)) {
                            BOMCompareRow lookMatchRow = (BOMCompareRow) leftMap.get(lookMatch);
                            leftMap.put(lookMatch, row);
                        }
                    }
                }
                BOMCompareList lor = row.getRightSide();
                for (int kmx = 0; kmx < lor.size(); kmx++) {
                    String lookMatch = ((BOMCompareComponent) lor.get(kmx)).getObjectID();
                    if (!lookMatch.equals(ID)) {
                        if (rightMap.containsKey(lookMatch)) {
                            BOMCompareRow lookMatchRow = (BOMCompareRow) rightMap.get(lookMatch);
                            rightMap.put(lookMatch, row);
                        }
                    }
                }
            }
        }

        // now process rows on the right list
        for (int inx = 0; inx < rightList.size(); inx++) {
            // The right pass mirrors the left one with the sides swapped. Both maps already hold
            // entries from the left pass, so a right component can join a row created for a left
            // component.
            BOMCompareComponent comp = (BOMCompareComponent) rightList.get(inx);
            String ID = comp.getObjectID();
            BOMCompareRow row = new BOMCompareRow();
            BOMCompareList listOnLeft = null;
            BOMCompareList listOnRight = null;

            // An ID that a left component allocated as an alternate is already in rightMap, so a
            // right component with that ID goes to the else branch and lands in that row instead
            // of starting a new one.
            if (!rightMap.containsKey(ID)) {
                listOnRight = new BOMCompareList();
                listOnRight.add(comp);               
                row.setRightSide(listOnRight);
                rightMap.put(ID, row);
            }
            else {
                // When the ID came from a left allocation, find(ID) locates that alternate on the
                // row's right side, and this occurrence's quantity and unit are summed into it.
                row = (BOMCompareRow) rightMap.get(ID);
                listOnLeft = row.getLeftSide();
                listOnRight = (BOMCompareList) row.getRightSide();
                BOMCompareComponent existingComp = listOnRight.find(ID);
                if (existingComp != null) {
                    existingComp.sumQty(comp);
                    existingComp.sumUnit(comp);
                    if(existingComp.getFullAIFromGivenContext()==null){
                    	existingComp.setFullAIFromGivenContext(comp.getFullAIFromGivenContext());
                    }
                    if (existingComp.child_ai_list != null) {
                    	existingComp.addChildPath(comp.child_ai_list);
                    }
                    if (existingComp.child_ai_list == null) {
                    	existingComp.child_ai_list = comp.child_ai_list;
                    }
                    if(existingComp.getComponentDisplayIdentifier()==null){
                    	existingComp.setComponentDisplayIdentifier(comp.getComponentDisplayIdentifier());
                    }
                    existingComp.setIsComponentPhantom(comp.getIsComponentPhantom());
                    existingComp.setIsComponentHideInStructure(comp.getIsComponentHideInStructure());
                }
                else {
                    listOnRight.add(comp);
                }
            }

            // process any allocation under this part in this list.
            int jnx = -1;
            // Right allocations mirror the left ones: alternates go on the left side of this row.
            // An alternate already keyed in leftMap, whether a left lead or an alternate from an
            // earlier right allocation, pulls this row into that row.
            if (comp.hasAllocations()) {
                BOMCompareList rightAlloc =  comp.getAllocations();
                if (listOnLeft == null) {
                    listOnLeft = new BOMCompareList();
                    row.setLeftSide(listOnLeft);
                }
                for (jnx = 0; jnx < rightAlloc.size(); jnx++) {
                    BOMCompareComponent altComp = (BOMCompareComponent) rightAlloc.get(jnx);
                    String altID = altComp.getObjectID();
                    BOMCompareComponent existingAltComp = listOnLeft.find(altID);
                    if (existingAltComp != null) {
                        existingAltComp.sumUnit(altComp);
                    }
                    else {
                    	listOnLeft.add(altComp);
                    }
                    // if this alternate component also appears as the lead component on the left side,  will have to merge both rows.
                    if (leftMap.containsKey(altID)) {
                        BOMCompareRow altRow = (BOMCompareRow) leftMap.get(altID);
                        altRow.mergeRow(row);
                        row = altRow;
                        rightMap.put(ID, row);
                        BOMCompareList lol = altRow.getRightSide();
                        for (int emx = 0; emx < lol.size(); emx++) {
                            String altLookup = ((BOMCompareComponent) lol.get(emx)).getObjectID();
                            if (!altLookup.equals(ID)) {
                                if (rightMap.containsKey(altLookup)) {
                                    BOMCompareRow altLookupRow = (BOMCompareRow) rightMap.get(altLookup);
                                    rightMap.put(altLookup, altRow);
                                }
                            }
                        }
                    }
                    else {
                    	leftMap.put(altID, row);
                    }
                }
            }

            // check the right side to see if there is a part which is a lead on  the left side.
            if (leftMap.containsKey(ID)) {
                // Example: left A and right A each start a row, R1 and R2. Here R2 is passed to
                // R1.mergeRow and both maps then send A to R1, so A ends as a single row.
                BOMCompareRow leadRow = (BOMCompareRow) leftMap.get(ID);
                leadRow.mergeRow(row);
                row = leadRow;
                rightMap.put(ID, row);
                leftMap.put(ID, row);
                BOMCompareList lol = row.getRightSide();
                for (int kmx = 0; kmx < lol.size(); kmx++) {
                    String lookMatch = ((BOMCompareComponent) lol.get(kmx)).getObjectID();
                    if (!lookMatch.equals(ID)) {
                        if (rightMap.containsKey(lookMatch)) {
                            BOMCompareRow lookMatchRow = (BOMCompareRow) rightMap.get(lookMatch);
                            rightMap.put(lookMatch, row);
                        }
                    }
                }
                BOMCompareList lor = row.getLeftSide();
                for (int kmx = 0; kmx < lor.size(); kmx++) {
                    String lookMatch = ((BOMCompareComponent) lor.get(kmx)).getObjectID();
                    if (!lookMatch.equals(ID)) {
                        if (leftMap.containsKey(lookMatch)) {
                            BOMCompareRow lookMatchRow = (BOMCompareRow) leftMap.get(lookMatch);
                            leftMap.put(lookMatch, row);
                        }
                    }
                }
            }

        }

        // Collecting the map values into LinkedHashSets removes repeats of a row referenced by
        // several IDs while keeping map order.
        Set leftSet = new LinkedHashSet(leftMap.values());
        Set rightSet = new LinkedHashSet(rightMap.values());
        mergedSet.addAll(leftSet);
        mergedSet.addAll(rightSet);
        ArrayList all = new ArrayList(mergedSet);

        // for each row, check to see if the unit of measure is different for the 
        // parts on the left and right side components. if so, resolve
        for (int inx = 0; inx < all.size(); inx++) {
            BOMCompareRow row = (BOMCompareRow) all.get(inx);
            BOMCompareList mll = row.getLeftSide();
            BOMCompareList mlr = row.getRightSide();
            // Units are reconciled only for rows with exactly one component on each side. Rows
            // with several components on a side, or with an empty or missing side, keep their own
            // units, and if no common unit is found both quantities stay as they were.
            if ((mll != null && mll.size() ==1) && (mlr != null && mlr.size() == 1)) {
                BOMCompareComponent lComp = (BOMCompareComponent) mll.get(0);
                BOMCompareComponent rComp = (BOMCompareComponent) mlr.get(0);
                if (!lComp.getDefaultUnit().equals(rComp.getDefaultUnit())) {
                    boolean bool = resolveToCommonAlternateUnit (lComp, rComp);
                }
            }
        }
        return all;
    }

    
    /**
     * Compares only the selected components. Each ID found in its list is cloned, marked as root
     * and set to quantity 1 in its default unit. IDs that are not found are skipped, and a null ID
     * array leaves that side empty. Each side is passed through sumList before the two sides are
     * merged.
     */
    public ArrayList doSummaryCompare(String[] leftIds, String[] rightIds, BOMCompareList leftList, BOMCompareList rightList) throws Exception {
    	BOMCompareList leftSummary = new BOMCompareList();
    	if (leftIds != null) {
    		for (int inx = 0; inx < leftIds.length; inx++) {
    			BOMCompareComponent searchWith = leftList.find(leftIds[inx], false);
    			if (searchWith != null) {
    				// The root, quantity and unit changes go on a clone, not on the component held
    				// in the list.
    				BOMCompareComponent searchClone = (BOMCompareComponent) searchWith.clone();
    				searchClone.setRoot(true);
    				searchClone.setQty(1.0d);
    				searchClone.setUnit(searchWith.getDefaultUnit());
    				leftSummary.add(searchClone);
    			}
    		}
    	}
    	BOMCompareList rightSummary = new BOMCompareList();
    	if (rightIds != null) {
    		for (int inx = 0; inx < rightIds.length; inx++) {
    			BOMCompareComponent searchWith = rightList.find(rightIds[inx], false);
    			if (searchWith != null) {
    				BOMCompareComponent searchClone = (BOMCompareComponent) searchWith.clone();
    				searchClone.setRoot(true);
    				searchClone.setQty(1.0d);
    				searchClone.setUnit(searchWith.getDefaultUnit());
    				rightSummary.add(searchClone);
    			}
    		}
    	}
    	
        ArrayList all = mergeLists(leftSummary.sumList(), rightSummary.sumList());
        return all;
    }
    
    /**
     * Flattens each side with sumDetails starting at multiplier 1, pairs the results with
     * mergeLists, then removes association identifiers that repeat across rows. The two new lists
     * serve as the accumulators that sumDetails appends to and returns.
     */
    public ArrayList doDetailCompare(String[] leftIds, String[] rightIds, BOMCompareList leftList, BOMCompareList rightList) throws Exception {   
        BOMCompareList leftSummarizedList = new BOMCompareList();
        BOMCompareList rightSummarizedList = new BOMCompareList();

        leftSummarizedList = sumDetails(leftSummarizedList, leftIds, leftList, 1.0d);
        rightSummarizedList = sumDetails(rightSummarizedList, rightIds, rightList, 1.0d);
            
        ArrayList all = mergeLists(leftSummarizedList, rightSummarizedList);

        all = removeRedundantAIsFromList(all);
        			
        return all;
    }
    
    /**
     * Walks the rows from last to first. For each component on each side, it strips that
     * component's association identifiers from same-side components in every other row. Because
     * later rows go first, an identifier in the left child_ai_list of both row 1 and row 3 stays
     * with row 3: row 3's pass removes it from row 1, so row 1's pass no longer sees it, unless
     * row 1 also lists it in child_ais_for_multiple_instances.
     */
    private ArrayList<BOMCompareRow> removeRedundantAIsFromList(ArrayList<BOMCompareRow> compareList) throws Exception{
		BOMCompareList lol;
		BOMCompareList lor;
		BOMCompareRow row;
		BOMCompareComponent _BOMCompareComponent;
		int inx;

		for(inx = compareList.size()-1; inx >=0; inx--)
		{
		    row = compareList.get(inx);
		    lol = row.getLeftSide();
		    for(int jdx = 0; jdx < lol.size(); jdx++)
		    {
		    	_BOMCompareComponent = lol.get(jdx);
		    	manageRemoveAIForList(_BOMCompareComponent, compareList,inx, true);
		    }

		    lor = row.getRightSide();
		    for(int jdx = 0; jdx < lor.size(); jdx++)
		    {
		    	_BOMCompareComponent = lor.get(jdx);
		    	manageRemoveAIForList(_BOMCompareComponent, compareList,inx, false);
		    }

		}
    
       return compareList;
    }
    
	/**
	 * Each identifier in the component's child_ai_list, and then in
	 * child_ais_for_multiple_instances, is removed from child_ai_list of every component on the
	 * chosen side in all rows except currentRow. Components in the same row, including this one,
	 * keep theirs.
	 */
	private void manageRemoveAIForList(BOMCompareComponent _BOMCompareComponent, ArrayList<BOMCompareRow> compareList,int currentRow, boolean isLeftList) throws Exception {

		AssociationIdentifier ai = null;
		ArrayList _currAIList = null;
		ArrayList _srchAIList = null;

		// _currAIList is the component's own list object, so identifiers removed from it by
		// earlier calls are not passed on again.
		_currAIList = _BOMCompareComponent.child_ai_list;
		_srchAIList = _BOMCompareComponent.child_ais_for_multiple_instances;

		if (_currAIList != null) {
			for (Object aAIOject : _currAIList) {
				ai = (AssociationIdentifier) aAIOject;
				for (int inx = compareList.size() - 1; inx >= 0; inx--) {
					if (inx != currentRow) {
						BOMCompareRow ro = null;
						BOMCompareList ll = null;
						ro = compareList.get(inx);
						if (isLeftList) {
							ll = ro.getLeftSide();
						} else {
							ll = ro.getRightSide();
						}
						for (int knx = 0; knx < ll.size(); knx++) {
							BOMCompareComponent compElem = ll.get(knx);
							// List.remove(Object) drops only the first equal entry, so an
							// identifier listed twice in one component keeps one copy.
							if (compElem.child_ai_list != null && compElem.child_ai_list.contains(ai)) {
								compElem.child_ai_list.remove(ai);
							}
						}
					}
				}

			}
		}

		if (_srchAIList != null) {
			for (Object aAIOject : _srchAIList) {
				ai = (AssociationIdentifier) aAIOject;
				for (int inx = compareList.size() - 1; inx >= 0; inx--) {
					if (inx != currentRow) {
						BOMCompareRow ro = null;
						BOMCompareList ll = null;
						ro = compareList.get(inx);
						if (isLeftList) {
							ll = ro.getLeftSide();
						} else {
							ll = ro.getRightSide();
						}
						for (int knx = 0; knx < ll.size(); knx++) {
							BOMCompareComponent compElem = ll.get(knx);
							if (compElem.child_ai_list != null && compElem.child_ai_list.contains(ai)) {
								compElem.child_ai_list.remove(ai);
							}
						}
					}

				}

			}
		}
	}
    /**
     * Walks the structure depth-first and appends an entry to listToAddTo for each component
     * retrieved under an allocated assembly, with its quantity scaled by the product of usage
     * quantities from the top down. Components without children are not examined further and add
     * nothing. The same accumulator is returned after all recursive calls.
     */
    public BOMCompareList sumDetails(BOMCompareList listToAddTo, String[] idList, BOMCompareList list, double multiplier) throws Exception {
        double lclMult = 1.00d;

        for (int inx = 0; inx < list.size(); inx++) {
            BOMCompareComponent cmp = (BOMCompareComponent) list.get(inx);
            String displayID = cmp.getObjectID();
            // txt is the cumulative quantity down to this component. For example, a top component
            // of quantity 2 called with multiplier 1 gives 2, and its child of quantity 3 then
            // gives 6.
            double txt = multiplier * cmp.getQty();
            
            if (cmp.hasChildren()) {
                BOMCompareList kids = (BOMCompareList) cmp.getChildren();
                // Only components that have both children and allocations produce entries, and
                // each entry carries this component's object ID, not the retrieved child's.
                if (cmp.hasAllocations()) {
                    BOMCompareList alts = (BOMCompareList) kids.sumRetrieve(idList);
                    alts = alts.sumList(1);
                    for (int jnx = 0; jnx < alts.size(); jnx++) {
                        BOMCompareComponent returnCmp = (BOMCompareComponent) alts.get(jnx);
                        // The quantity is txt times the retrieved quantity, so txt 6 with a
                        // retrieved quantity of 4 gives 24. Unit and default unit come from the
                        // retrieved component, while type instance identifier, allocations,
                        // display identifier and context AI come from cmp. The child AI list is
                        // the same list object as the retrieved component's.
                        BOMCompareComponent returnComponent = new BOMCompareComponent(displayID,
                                                                                                 txt * returnCmp.getQty(),
                                                                                                 returnCmp.getUnit(),
                                                                                                 returnCmp.getDefaultUnit(),
                                                                                                 cmp.getTypeInstanceIdentifier());
                        returnComponent.setAllocations(cmp.getAllocations());
                        returnComponent.child_ai_list = returnCmp.child_ai_list;
                        returnComponent.setComponentDisplayIdentifier(cmp.getComponentDisplayIdentifier());
                        returnComponent.setFullAIFromGivenContext(cmp.getFullAIFromGivenContext());
                        listToAddTo.add(returnComponent);
                    }
                }
                // Recursion runs whether or not entries were added, with txt as the next
                // multiplier, so nested allocated assemblies are collected too.
                listToAddTo = sumDetails(listToAddTo, idList, kids, txt);
            }
        }

        return listToAddTo;
    }
    
    /**
     * Returns true at once when default units or current units already match. Otherwise it looks
     * for the left unit among the right part's alternate units and converts the right component;
     * failing that, it looks for the right unit among the left part's alternates and converts the
     * left component. Only the first matching alternate is used, and when neither part offers one
     * the method returns false and changes nothing.
     */
    private boolean resolveToCommonAlternateUnit(BOMCompareComponent lComp, BOMCompareComponent rComp) throws Exception {
        boolean bool = false;
        WTPart part = null;
        TypeInstanceIdentifier AIleft = lComp.getTypeInstanceIdentifier();
        double qtyLeft = lComp.getQty();
        QuantityUnit unitLeft = lComp.getUnit();
        QuantityUnit defaultUnitLeft = lComp.getDefaultUnit();
        
        TypeInstanceIdentifier AIright = rComp.getTypeInstanceIdentifier();
        double qtyRight = rComp.getQty();
        QuantityUnit unitRight = rComp.getUnit();
        QuantityUnit defaultUnitRight = rComp.getDefaultUnit();
        
        if (logger.isDebugEnabled()) {
            logger.debug("----In resolveToCommonAlternateUnit----------------------------------------------------------------------");
            logger.debug("left:");
            logger.debug("   id           : " + lComp.getComponentDisplayIdentifier());
            logger.debug("   quantity     : " + lComp.getQty());
            logger.debug("   default unit : " + lComp.getDefaultUnit());
            logger.debug("   unit         : " + lComp.getUnit());
            logger.debug("right:");
            logger.debug("   id           : " + rComp.getComponentDisplayIdentifier());
            logger.debug("   quantity     : " + rComp.getQty());
            logger.debug("   default unit : " + rComp.getDefaultUnit());
            logger.debug("   unit         : " + rComp.getUnit());
        }

        // mergeLists calls this only when the default units differ, so from there only matching
        // current units can take this branch.
        if ((defaultUnitLeft != null && defaultUnitLeft.equals(defaultUnitRight)) ||
            (unitLeft != null && unitLeft.equals(unitRight))){
        	bool = true;
        }
        else {
            TypeInstanceIdentifier partAIright = AIright;
            // Both parts are loaded from their type instance identifiers before either search, so
            // the left part is fetched even when the right part yields a match.
            part = (WTPart) ServerCommandDelegateUtility.refresh(partAIright);
            TypeInstanceIdentifier partAIleft = AIleft;
            WTPart partLeft = (WTPart) ServerCommandDelegateUtility.refresh(partAIleft);
            QueryResult measuresOnRight = AlternateUnitOfMeasureHelper.service.getAlternateUnitOfMeasures(part.getMaster());
            boolean found = false;
            while (measuresOnRight.hasMoreElements()) {
                AlternateUnitOfMeasure measOfRight = (AlternateUnitOfMeasure) measuresOnRight.nextElement();
                if (measOfRight.getUnit().equals(unitLeft)) {
                    // have found a match for our unit of measure in the right side part.
                    // use the numerator/denominator to adjust the quantity
                    rComp.setQty((qtyRight * measOfRight.getNumerator())/measOfRight.getDenominator());
                    // Worked example: a right quantity of 3 with an alternate of numerator 2 and
                    // denominator 1 becomes 6, expressed in the left unit.
                    rComp.setUnit(unitLeft);
                    bool = true;
                    found = true;
                    break;
                }
            }
            
            // The left part is searched only when none of the right part's alternates matched the
            // left unit.
            if (!found) {
                // no match at the right part.   now look at the left part for a match to the alt unit on the right side.
                QueryResult measuresOnLeft = AlternateUnitOfMeasureHelper.service.getAlternateUnitOfMeasures(partLeft.getMaster());
                while (measuresOnLeft.hasMoreElements()) {
                    AlternateUnitOfMeasure measOfLeft = (AlternateUnitOfMeasure) measuresOnLeft.nextElement();
                    if (measOfLeft.getUnit().equals(unitRight)) {
                        // have found a match for our unit of measure in the left part.
                        // use the numerator/denominator to adjust the quantity
                        lComp.setQty((qtyLeft * measOfLeft.getNumerator())/measOfLeft.getDenominator());
                        lComp.setUnit(unitRight);
                        bool = true;
                        break;
                    }
                }
            }
        }
        // True when the units already agreed or one conversion was applied, false otherwise.
        return bool;
    }
    
}
