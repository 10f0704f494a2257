/*
 * Runs a create-and-paste of downstream parent parts inside one database transaction. It refuses
 * the request when any selected upstream part already has a downstream, and it flags inputs whose
 * equivalent part already exists in the target view. It then runs the inherited BOM transformation
 * and checks out each result. It rewrites the cut paths and the destination path so they point at
 * the checked-out parents, moves the cut paths under the new destination and optionally checks the
 * parts back in. The user-input type instances are mutated along the way and read again by later
 * steps, so the order of these steps matters.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.BOMTransformationCommand;
import com.lorlevik.core.foundation.associativity.common.CreateDownstreamParentPartAndPasteCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceHelper;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.associativity.EquivalenceLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartEffectivityConfigSpec;
import wt.part.WTPartMaster;
import wt.part.WTPartStandardConfigSpec;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTRuntimeException;
import wt.vc.config.ConfigSpec;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewReference;

/**
 * @desc CreateDownstreamParentPartAndPasteCommandDelegate is the command delegate of CreateDownstreamParentPartAndPasteCommand
 *       CreateDownstreamParentPartAndPasteCommand transform, checkOut and paste the cloned/unchecked out instance under a destination node.
 * */
public class CreateDownstreamParentPartAndPasteCommandDelegate extends BOMTransformationCommandDelegate implements Serializable {

    /**
     * Resource bundle name used with key "17" to build the error raised when downstream parts
     * already exist.
     */
    private static final String RESOURCE = "com.lorlevik.core.foundation.associativity.server.impl.implResource";

    /**
     * Used in doExecution to wrap the command returned by the transformation, so its checked-out
     * object set can be read and filled.
     */
    protected CreateDownstreamParentPartAndPasteCommandDelegate(CreateDownstreamParentPartAndPasteCommand command) {
        super(command);
    }

    public CreateDownstreamParentPartAndPasteCommandDelegate() {
        super();
    }

    /**
     * Every step runs in one transaction; any exception, including the "already exists"
     * WTException, is wrapped in a WTRuntimeException and the transaction is rolled back.
     */
    @Override
    protected Command doExecution(Command command) {
        CreateDownstreamParentPartAndPasteCommand cloneDownstreamParentAndTransformPasteCommand = (CreateDownstreamParentPartAndPasteCommand) command;

        TypeInstance[] userInputTIList = cloneDownstreamParentAndTransformPasteCommand.getUserInputTIList();
        AssociationIdentifier[] cutPathsTIIList = cloneDownstreamParentAndTransformPasteCommand.getCutPathsTIIList();
        TypeInstanceIdentifier destinationParentPathTII = cloneDownstreamParentAndTransformPasteCommand.getDestinationParentPathTII();
        NavigationCriteriaHolder downstreamNavigationCriteriaHolder = cloneDownstreamParentAndTransformPasteCommand.getDownstreamNavigationCriteriaHolder();
        NavigationCriteriaHolder[] upStreamNavigationCriteriaHolders = cloneDownstreamParentAndTransformPasteCommand.getUpstreamNavigationCriteriaHolderList();
        
        // Because tx is set to null only after commit, the finally block rolls back exactly when
        // commit was not reached.
        Transaction tx = new Transaction();

        try {
            tx.start();

            List<String> existingNames = new ArrayList<String>();

            // existingNames is filled by the check and becomes the message arguments, so every
            // reported part appears in the error text.
            if(isDownStreamAlreadyExisting(userInputTIList, existingNames, downstreamNavigationCriteriaHolder)) {
                String[] existingNamesArray = existingNames.toArray(new String[existingNames.size()]);
                throw new WTException(RESOURCE, "17", existingNamesArray);
            }

            // Must run before the transformation, because it writes a duplicate-links flag into
            // the input instances that the transformation then reads.
            setDuplicateEquivalentLinksIfNeeded(userInputTIList, upStreamNavigationCriteriaHolders, downstreamNavigationCriteriaHolder);

            // The inherited transformation creates the downstream parents; its result list holds
            // the transformed instances that are checked out below.
            Command returnedCommand = super.doExecution(cloneDownstreamParentAndTransformPasteCommand);
            TypeInstance[] transformInstObjects = ((BOMTransformationCommand) returnedCommand).getResultList();
            // The delegate's checked-out set is handed to the path update, which adds each
            // checked-out part to it, and the same set is later passed to check-in.
            CreateDownstreamParentPartAndPasteCommandDelegate delegateForTransformCommand = new CreateDownstreamParentPartAndPasteCommandDelegate((CreateDownstreamParentPartAndPasteCommand) returnedCommand);
            // Returns the updated cut paths followed by the updated destination path as the last
            // entry.
            List<TypeInstanceIdentifier> newPaths = doCheckOutTrimAndUpdatePaths(transformInstObjects, userInputTIList, cutPathsTIIList, destinationParentPathTII, delegateForTransformCommand.getCheckedOutObjects(), ((BOMTransformationCommand) returnedCommand).getUpstreamUsageLinkToDownstreamsInfoMap());
            // With n cut paths the update must give n + 1 entries, for example 3 cut paths need 4,
            // or the destination would be taken from the wrong slot.
            if(newPaths.size() < cutPathsTIIList.length + 1) {
                LOGGER.error("Error while updating path in method doCheckOutTrimAndUpdatePaths. Expecting " + (cutPathsTIIList.length + 1) + " number of paths but returned only " + newPaths.size() + " paths");
                throw new Exception("Error while updating path after tranformation of parent. Check logs");
            }
            // All entries but the last are the rewritten cut paths; they are cast back to
            // AssociationIdentifier for the move.
            AssociationIdentifier[] newCutPathAIs = new AssociationIdentifier[newPaths.size() - 1];
            for(int k = 0; k < newPaths.size() - 1; k++) {
                newCutPathAIs[k] = (AssociationIdentifier) newPaths.get(k);
            }

            // Moves the rewritten cut paths under the new destination; the result map may be null,
            // in which case no usage-option message is set.
            Map map = BOMTransformationHelper.doMove(newCutPathAIs, newPaths.get(newPaths.size() - 1), downstreamNavigationCriteriaHolder);
            if(map != null) {
                ArrayList<WTPartMaster> partsLosingUsage = (ArrayList<WTPartMaster>) (map.get("PARTS_LOSING_USAGE_OPTION_INFO_KEY"));
                List<Persistable> splitUsageDHList = null;
                if(partsLosingUsage != null && !partsLosingUsage.isEmpty()) {
                    // Builds "Name (Number), " for each part, then drops the trailing two
                    // characters, so parts A/1 and B/2 give "A (1), B (2)".
                    String partLosingUsageOptionInfo = "";
                    for(WTPartMaster iter : partsLosingUsage) {
                        partLosingUsageOptionInfo += iter.getName() + " (" + iter.getNumber() + "), ";
                    }
                    cloneDownstreamParentAndTransformPasteCommand.setPartNamesLosingUsageOptionInfo(partLosingUsageOptionInfo.substring(0, partLosingUsageOptionInfo.length() - 2));
                }
            }

            // Check-in depends on the inherited flag and uses the set filled during checkout, so
            // only parts checked out here are checked in.
            if(automaticCheckInForPartsCheckedOut) {
                BOMTransformationHelper.doCheckIn(delegateForTransformCommand.getCheckedOutObjects());
            }

            tx.commit();
            tx = null;
        } catch (Exception exception) {
            throw new WTRuntimeException(exception);
        } finally {
            if(tx != null) {
                tx.rollback();
            }
        }
        // The original command is returned, carrying the usage-option message set on it above, not
        // the command returned by the transformation.
        return cloneDownstreamParentAndTransformPasteCommand;
    }

    /**
     * Description: doCheckOutTrimAndUpdatePaths checkout and prune transformedMovedInstObjects and updates the paths.
     * 
     * @param transformedMovedInstObjects
     * @param upStreamPartsAndVersionsList
     * @param cutPathsTIIList
     * @param destinationParentPathTII
     * @param checkedOutObjects
     * @param upstreamUsageLinkToUpstreamPartIdCopyMap
     * @return List<TypeInstanceIdentifier>
     * @throws Exception
     */
    private List<TypeInstanceIdentifier> doCheckOutTrimAndUpdatePaths(TypeInstance[] transformedMovedInstObjects, TypeInstance[] upStreamPartsAndVersionsList, AssociationIdentifier[] cutPathsTIIList, TypeInstanceIdentifier destinationParentPathTII, Set<TypeInstanceIdentifier> checkedOutObjects, HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>> upstreamUsageLinkToUpstreamPartIdCopyMap) throws Exception {
        // Holds one checked-out identifier per transformed instance, in result order; it is passed
        // to the path update as the replacement values.
        TypeInstanceIdentifier[] checkedOutParentTIIs = new TypeInstanceIdentifier[transformedMovedInstObjects.length];
        for(int k = 0; k < transformedMovedInstObjects.length; k++) {
            AttributeContainerSpec attributeContainerSpec = new AttributeContainerSpec();
            // The helper also updates the usage-link map with the checked-out part's links, so
            // that map must be passed on to the path updates below.
            TypeInstance checkedOutTI = BOMTransformationHelper.checkOutPartAndUpdateMapWithCheckedOutPartUsageLinks(transformedMovedInstObjects[k], attributeContainerSpec, upstreamUsageLinkToUpstreamPartIdCopyMap);
            // Adding to the shared set is what later lets doExecution check these parts back in.
            checkedOutObjects.add((TypeInstanceIdentifier) checkedOutTI.getIdentifier());
            checkedOutParentTIIs[k] = (TypeInstanceIdentifier) checkedOutTI.getIdentifier();

        }

        // The upstream part identifiers, trimmed and in input order, are the old values that the
        // path update looks for and replaces.
        TypeInstanceIdentifier[] upstreamPartTIIs = new TypeInstanceIdentifier[upStreamPartsAndVersionsList.length];
        for(int k = 0; k < upStreamPartsAndVersionsList.length; k++) {
            upstreamPartTIIs[k] = MetaDataHelper.trimTII((TypeInstanceIdentifier) upStreamPartsAndVersionsList[k].get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI));
        }
        /* Preserve current list of AIs.*/
        TypeInstanceIdentifier[] cloneOfCutPaths = new TypeInstanceIdentifier[cutPathsTIIList.length];
        // The helper gets a separate array, so the caller's cutPathsTIIList keeps its original
        // elements in its slots.
        for(int k = 0; k < cutPathsTIIList.length; k++) {
            cloneOfCutPaths[k] = cutPathsTIIList[k];
        }
        /* Actual replacing of old parent with new transformed Parent */
        List<TypeInstanceIdentifier> updatedNewPathList = BOMTransformationHelper.updatePathWithNewValues(cloneOfCutPaths, upstreamPartTIIs, checkedOutParentTIIs, upstreamUsageLinkToUpstreamPartIdCopyMap);
        // The destination is updated on its own and appended last, which is the position
        // doExecution reads it from.
        TypeInstanceIdentifier[] classificationNodeTIIs = new TypeInstanceIdentifier[] { destinationParentPathTII };
        updatedNewPathList.addAll(BOMTransformationHelper.updatePathWithNewValues(classificationNodeTIIs, upstreamPartTIIs, checkedOutParentTIIs, upstreamUsageLinkToUpstreamPartIdCopyMap));
        return updatedNewPathList;
    }

    /**
     * Description : setDuplicateEquivalentLinks sets attribute values as duplicateEquivalentLink=>false in case of downstream
     * instance already has links for source instance for given downstream configuration.
     * 
     * @param upStreamPartsAndVersionsList
     * @param upstreamNavigationCriteriaHolders
     * @param navigationCriteriaHolder
     * @throws WTException
     */
    private void setDuplicateEquivalentLinksIfNeeded(TypeInstance[] upStreamPartsAndVersionsList, NavigationCriteriaHolder[] upstreamNavigationCriteriaHolders, NavigationCriteriaHolder navigationCriteriaHolder) throws WTException {
        // No downstream view in the criteria means nothing is flagged and the inputs stay
        // unchanged.
        String configViewName = getViewForConfigSpec(navigationCriteriaHolder);
        if(configViewName != null) {
            ArrayList<TypeInstanceIdentifier> partIdentifiersList = new ArrayList<TypeInstanceIdentifier>();
            View downStreamConfigView = ViewHelper.service.getView(configViewName);
            // Each upstream part is handled once; later inputs naming the same part are skipped
            // and get no flag.
            for(int Iter = 0; Iter < upStreamPartsAndVersionsList.length; Iter++) {
                TypeInstanceIdentifier partIdentifer = (TypeInstanceIdentifier) upStreamPartsAndVersionsList[Iter].get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI);
                if(!partIdentifiersList.contains(partIdentifer)) {
                    WTPart part = (WTPart) ServerCommandDelegateUtility.refresh(partIdentifer);
                    partIdentifiersList.add(partIdentifer);
                    // Parts already in the downstream view are not looked up; only parts from
                    // another view can have an equivalent there.
                    if(!(part.getView()).equals(downStreamConfigView)) {
                        // The upstream criteria array is indexed in parallel with the inputs, so
                        // it must have at least as many entries.
                        String upstreamViewName = getViewForConfigSpec(upstreamNavigationCriteriaHolders[Iter]);
                        View upstreamView = ViewHelper.service.getView(upstreamViewName);
                        ViewReference[][] viewReferences = new ViewReference[1][1];
                        viewReferences[0][0] = ViewReference.newViewReference(downStreamConfigView);
                        ViewReference[][] upstreamsViewReferences = new ViewReference[1][1];
                        upstreamsViewReferences[0][0] = ViewReference.newViewReference(upstreamView);
                        
                        // Asks for equivalents of the single part, limited to one downstream view
                        // and one upstream view and to WTPart types; row [0][0] holds that part's
                        // hits.
                        QueryResult[][] queryResultsArray = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(
                        WTAssociativityHelper.service.findEquivalent(new ObjectReference[] { ObjectReference.newObjectReference(part) }, viewReferences, upstreamsViewReferences, true, false, TypeFilter.includeAll(WTPart.class)));
                        // When nothing is found for this part, the input is left without the flag.
                        if(queryResultsArray == null || queryResultsArray.length == 0 || queryResultsArray[0] == null || !queryResultsArray[0][0].hasMoreElements()) {
                            continue;
                        }
                        while(queryResultsArray[0][0].hasMoreElements()) {
                            WTPart nextPart = (WTPart) queryResultsArray[0][0].nextElement();
                            // Any equivalent other than the part itself sets the duplicate-links
                            // attribute of this input to false; repeated hits write the same value
                            // again.
                            if(!nextPart.equals(part)) {
                                AttributeIdentifier duplicateEquivalentLinksAI = TypeInstanceHelper.acquireNewAttributeIdentifier(upStreamPartsAndVersionsList[Iter], AssociativityHelper.EQUIVALENCE_LINK_DUPLICATE_LINKS_ATI);
                                upStreamPartsAndVersionsList[Iter].put(duplicateEquivalentLinksAI, new Boolean(false));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects names of parts whose downstream already exists in the criteria's view and returns
     * true if any was found.
     */
    private boolean isDownStreamAlreadyExisting(TypeInstance[] upStreamPartsAndVersionsList, List<String> existingNames, NavigationCriteriaHolder navigationCriteriaHolder) throws WTException {
        boolean downStreamAlreadyExist = false;
        String configViewName = getViewForConfigSpec(navigationCriteriaHolder);
        // The server holder scopes the equivalence search below to the downstream navigation
        // criteria.
        NCServerHolder downStreamServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(navigationCriteriaHolder);
        if(configViewName != null) {
            ArrayList<TypeInstanceIdentifier> partIdentifiersList = new ArrayList<TypeInstanceIdentifier>();
            View downStreamConfigView = ViewHelper.service.getView(configViewName);
            // As in the flagging method, each upstream part is checked once and parts already in
            // the target view are skipped.
            for(int Iter = 0; Iter < upStreamPartsAndVersionsList.length; Iter++) {
                TypeInstanceIdentifier partIdentifer = (TypeInstanceIdentifier) upStreamPartsAndVersionsList[Iter].get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI);
                if(!partIdentifiersList.contains(partIdentifer)) {
                    WTPart part = (WTPart) ServerCommandDelegateUtility.refresh(partIdentifer);
                    partIdentifiersList.add(partIdentifer);
                    if ((part.getView()).equals(downStreamConfigView)) continue;

                    // Look up existing downstream equivalence links of the part
                    ViewReference[][] viewReferences = new ViewReference[1][1];
                    // The view slot stays null when the view lookup gave nothing, which leaves the
                    // search without a downstream view limit.
                    if (downStreamConfigView != null) viewReferences[0][0] = ViewReference.newViewReference(downStreamConfigView);
                    QueryResult[] downStreamQueryResult = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[] { ObjectReference.newObjectReference(part) }, downStreamServerHolder,
                            (ViewReference[][]) null, viewReferences, false, 1, true, true, TypeFilter.includeAll(WTPart.class)));
                    if(downStreamQueryResult != null && downStreamQueryResult.length > 0 && downStreamQueryResult[0] != null) {
                        /*
                         * A link whose upstream differs from its downstream means a downstream already exists.
                         */
                        while(downStreamQueryResult[0].hasMoreElements()) {
                            EquivalenceLink equivalenceLink = (EquivalenceLink) downStreamQueryResult[0].nextElement();
                            if(!equivalenceLink.getUpstream().equals(equivalenceLink.getDownstream())) {
                                // This branch reports only this part and returns at once, so later
                                // inputs are not checked and their names are not collected.
                                existingNames.add(getNameNumberVersion(part));
                                return true;
                            }
                        }
                    }

                    // Check for a successor version in the downstream view and variations
                    AssociationIdentifier downStreamEquivalencePathAI = (AssociationIdentifier) upStreamPartsAndVersionsList[Iter].getAttributeIdentifiers(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI)[0];
                    // Re-centring on the path's tail gives an instance view of the downstream
                    // side, from which the target variations and view name are read.
                    TypeInstance downTypeInst = (TypeInstance) upStreamPartsAndVersionsList[Iter].cloneWithNewCenter(downStreamEquivalencePathAI.getTail());
                    String vari1Str = ((String) (downTypeInst.get(AssociativityHelper.PART_VARIATION1_ATI)));
                    String vari2Str = ((String) (downTypeInst.get(AssociativityHelper.PART_VARIATION2_ATI)));
                    // The product arena is the name of the view reached from the downstream
                    // equivalence, used to find the matching View below.
                    String downStreamProductArena = ((String) (downTypeInst.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.concatenate(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_VIEW_KEY_ATI))));
                    // Builds the input's path to its upstream part and copies out that part's
                    // instance, so an object reference to the upstream part can be made.
                    AssociationIdentifier newUpStreamEquivPathAI = AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier(
                            (TypeInstanceIdentifier) upStreamPartsAndVersionsList[Iter].getIdentifier(), (TypeInstanceIdentifier) upStreamPartsAndVersionsList[Iter].get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI));
                    TypeInstance upTypeInst = (TypeInstance) upStreamPartsAndVersionsList[Iter].extractCopy(newUpStreamEquivPathAI, false, false);
                    ObjectReference upStreamPartObjRef = TypeInstanceUtility.getObjectReference(upTypeInst);
                    Variation1 vari1 = Variation1.toVariation1(vari1Str);
                    Variation2 vari2 = Variation2.toVariation2(vari2Str);
                    ViewReference productArenaRef = null;
                    // Linear search of all views by name; when no name matches, productArenaRef
                    // stays null and is passed on as null.
                    for(View productArena : ViewHelper.service.getAllViews()) {
                        if((productArena.getName()).equals(downStreamProductArena)) {
                            productArenaRef = ViewReference.newViewReference(productArena);
                            break;
                        }
                    }
                    // Unlike the link check, this branch keeps looping, so every input with a
                    // successor version adds its name.
                    if(BOMTransformationHelper.getSuccessorVersionInViewVariations(upStreamPartObjRef, productArenaRef, vari1, vari2) != null) {
                        downStreamAlreadyExist = true;
                        // The name reported is that of the upstream part, not of the successor
                        // version found.
                        WTPart nextPart = (WTPart) ServerCommandDelegateUtility.refresh(upTypeInst);
                        existingNames.add(getNameNumberVersion(nextPart));
                    }
                }
            }

        }
        // Returns false when the view name is null, because no input was examined.
        return downStreamAlreadyExist;
    }

    /**
     * Returns the name of the first view found in the criteria's config specs, or null when none
     * of them gives a view.
     */
    private String getViewForConfigSpec(NavigationCriteriaHolder navigationCriteriaHolder) throws WTException {
        String viewStr = null;
        View view = null;
        NCServerHolder downStreamServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(navigationCriteriaHolder);
        List<ConfigSpec> downStreamConfigSpecList = (List<ConfigSpec>) (List) downStreamServerHolder.getNavigationCriteria().getConfigSpecs();
        for(ConfigSpec configSpec : downStreamConfigSpecList) {
            // Standard and effectivity specs give their own view; other spec types are ignored.
            if(configSpec instanceof WTPartStandardConfigSpec) {
                view = ((WTPartStandardConfigSpec) configSpec).getView();
            }
            else if(configSpec instanceof WTPartEffectivityConfigSpec) {
                view = ((WTPartEffectivityConfigSpec) configSpec).getView();
            }
            else if(configSpec instanceof WTPartConfigSpec) {
                // For a combined spec the effectivity view overrides the standard view when both
                // are present.
                if(((WTPartConfigSpec) configSpec).getStandard() != null) {
                    view = ((WTPartConfigSpec) configSpec).getStandard().getView();
                }
                if(((WTPartConfigSpec) configSpec).getEffectivity() != null) {
                    view = ((WTPartConfigSpec) configSpec).getEffectivity().getView();
                }
            }
            // The loop stops at the first spec that yields a view, so spec order decides which
            // view wins.
            if(view != null) {
                viewStr = view.getName();
                break;
            }
        }
        return viewStr;
    }

    /**
     * Formats a part as "name, number, version.iteration", for example "Bracket, 0001, A.3"; used
     * as an error-message argument.
     */
    private String getNameNumberVersion(WTPart part) {
        String comma = ", ";
        String dot = ".";
        String name = part.getName();
        String number = part.getNumber();
        String version = part.getVersionIdentifier().getValue();
        String iteration = part.getIterationIdentifier().getValue();
        StringBuilder sb = new StringBuilder(64);
        sb.append(name).append(comma).append(number).append(comma).append(version).append(dot).append(iteration);
        return sb.toString();

    }

    /**
     * Logger creation failing in the static block raises ExceptionInInitializerError, so the class
     * fails to load instead of running without a logger.
     */
    private static final Logger LOGGER;
    static {
        try {
            LOGGER = LogR.getLogger(CreateDownstreamParentPartAndPasteCommandDelegate.class.getName());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
