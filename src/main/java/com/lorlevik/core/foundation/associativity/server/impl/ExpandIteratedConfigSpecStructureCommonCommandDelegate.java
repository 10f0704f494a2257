/*
 * Expands a set of already-shown structure elements one level along part equivalence associations,
 * and builds child iteration, master and link elements for each related object found.
 * doSpecificExpand refreshes the parents and asks computeResult for equivalence links and
 * pre-filtered iterations; computeResult gets them from getEquivalent. doSpecificExpand then walks
 * the links twice. The first pass collects the objects on the far side and resolves which
 * iterations the config specs and the navigation criteria select. The second pass tags each link
 * with that choice and wires the new elements onto their parent. ResultHolder carries the query
 * results between these steps, and isQueryingRelatedParts is instance state that turns on a cap on
 * how many related objects are returned.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.AssociativityProperties;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.ExpandIteratedConfigSpecStructureCommonCommand;
import com.lorlevik.core.foundation.associativity.util.AssociativityLogger;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.LinkedObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.foundation.struct.server.ExpandSpecificStructureCommandDelegate;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import wt.associativity.IteratedNavigationCriteriaHelper;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.session.SessionMgr;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.config.ConfigHelper;
import wt.vc.views.ViewReference;

/**
 * Replaces the parent class's expansion with doSpecificExpand; the instance also holds the
 * related-parts flag that the expansion reads.
 */
public class ExpandIteratedConfigSpecStructureCommonCommandDelegate extends ExpandSpecificStructureCommandDelegate {

    /**
     * Resource bundle name passed to WTMessage for the partial-expansion message, entry "18",
     * whose single argument is the configured maximum.
     */
    public final static String RESOURCE = "com.lorlevik.core.foundation.associativity.server.impl.implResource";
    /**
     * Turns on the cap on related objects in the second link pass; doSpecificExpand sets it to
     * false before anything else, and the setter is the only other writer shown.
     */
    private boolean isQueryingRelatedParts = false;

    /**
     * Returns whatever doSpecificExpand returns: null when no equivalence links were found, and an
     * empty list when there were no parent elements.
     */
    protected List<ObjectElement> performSpecificExpand(final ExpandSpecificStructureCommand command) throws CommandException {
        // override the parent class behavior, only call doSpecificExpand
        return doSpecificExpand(command);
    }

    public List<ObjectElement> doSpecificExpand(ExpandSpecificStructureCommand command) throws CommandException {
        // The cast assumes the iterated-config-spec command type; any other command fails here
        // with a ClassCastException, outside the try block and so not wrapped.
        ExpandIteratedConfigSpecStructureCommonCommand expandCommand = (ExpandIteratedConfigSpecStructureCommonCommand) command;
        setQueryingRelatedParts(false);
        int relatedCount = 0;
        ArrayList<ObjectElement> arrayList = new ArrayList<>();
        // The command context may be absent; computeResult checks it for null before reading
        // navigation criteria holders from it.
        Properties properties = (Properties) MethodContext.getContext().get("commandContext");
        try {
            Map objectTIByTII = expandCommand.getObjectTIByTII();
            ObjectElement[] resultElements = expandCommand.getResultObjectElement();
            // No parents means nothing to expand, so an empty list is returned before any server
            // query.
            if (resultElements.length == 0) {
                return new ArrayList<ObjectElement>();
            }
            // Each result element must be a StructureElement; its identifier goes to the same
            // index, so identifiers, refreshed parents and result elements share one index space.
            TypeInstanceIdentifier[] identifiers = new TypeInstanceIdentifier[resultElements.length];
            int index = 0;
            while (index < resultElements.length) {
                identifiers[index] = (TypeInstanceIdentifier) ((StructureElement) resultElements[index]).getObjectTypeInstance().getIdentifier();
                ++index;
            }
            // parentList keeps the refreshed parents in that same order, so indexOf on a link end
            // maps straight back to the result element that asked for expansion.
            Persistable[] parents = ServerCommandDelegateUtility.refresh(identifiers);
            WTArrayList parentList = new WTArrayList(Arrays.asList(parents));
            ObjectReference[] references = null;
            StructureDefinition structureDefinition = expandCommand.getStructureDefinition();
            QueryResult linkResult = null;
            // Maps a master to an iteration and is consulted when a link's B end is a master
            // rather than an iteration; it starts empty, and only computeResult gets it before it
            // is read.
            WTKeyedHashMap earliestMi = new WTKeyedHashMap();
            NCServerHolder ncServerHolder = null;
            WTCollection iteratedResult = new WTArrayList();
            QueryResult masterResult = null;
            // Only association types descended from the object-to-object link type go through
            // computeResult; for any other type linkResult stays null and the method returns null
            // below.
            if (structureDefinition.getAssociationTypeId().isDescendedFrom(AssociativityHelper.OBJECT_OBJECT_LINK_TYPE_ID)) {
                ResultHolder resultHolder = this.computeResult(structureDefinition, properties, earliestMi, parentList, references, identifiers);
                if (resultHolder != null) {
                    linkResult = resultHolder.query_result;
                    ncServerHolder = resultHolder.nc_server_holder;
                    iteratedResult = resultHolder.iterated_result;
                    masterResult = resultHolder.master_result;
                }
            }
            // No links, or a structure definition that makes computeResult return null, ends the
            // expansion with null rather than an empty list.
            if (linkResult == null || linkResult.size() == 0) {
                return null;
            }
            // computeResult hands back a holder only when one came from the command context;
            // otherwise the parent class builds one from the command.
            if (ncServerHolder == null) {
                ncServerHolder = this.getNCServerHolder(expandCommand);
            }
            // First pass: for each compatible link, find the parent end and add the opposite end
            // to linkedObjects, so that their iterations can be resolved in bulk.
            ObjectVector linkedObjects = new ObjectVector();
            while (linkResult.hasMoreElements()) {
                ObjectToObjectLink link = (ObjectToObjectLink) linkResult.nextElement();
                if (!this.isLinkCompatible(link, structureDefinition)) continue;
                // The link is read from the parent's side when its A end is a parent; otherwise
                // the B end is the parent, either directly or through earliestMi when it is a
                // master. Example: an A end not in parentList and a B end equal to the parent at
                // index 2 give parentIndex 2, and the A end is collected.
                Iterated parent = (Iterated) link.getRoleAObject();
                boolean parentIsRoleA = true;
                int parentIndex;
                if (parentList.contains(parent)) {
                    parentIndex = parentList.indexOf(parent);
                } else {
                    parentIsRoleA = false;
                    if (link.getRoleBObject() instanceof Iterated) {
                        parentIndex = parentList.indexOf((Iterated) link.getRoleBObject());
                    } else {
                        parentIndex = parentList.indexOf((Iterated) earliestMi.get((Mastered) link.getRoleBObject()));
                    }
                }
                ObjectElement objectElement = expandCommand.getResultObjectElement()[parentIndex];
                // This count is provisional; every element is reset to zero before the second pass
                // recounts only the children it accepts.
                objectElement.setHasChildren(objectElement.getHasChildren() + 1);
                if (parentIsRoleA) {
                    linkedObjects.addElement(link.getRoleBObject());
                    continue;
                }
                linkedObjects.addElement(link.getRoleAObject());
            }
            // Only iterated linked objects contribute masters, and the hash set drops duplicates
            // when several linked iterations share one master.
            WTHashSet masters = new WTHashSet();
            QueryResult linkedQR = new QueryResult(linkedObjects);
            linkedQR.reset();
            while (linkedQR.hasMoreElements()) {
                Object linked = linkedQR.nextElement();
                if (!(linked instanceof Iterated)) continue;
                masters.add(((Iterated) linked).getMaster());
            }
            // masterQR feeds the config spec filter; linkedQR is rewound so the whole of it can be
            // copied for the navigation criteria call.
            QueryResult masterQR = new QueryResult();
            masterQR.append(new ObjectVector(new Vector(masters.persistableCollection())));
            linkedQR.reset();
            // The results from computeResult are kept only when both are present and the iterated
            // collection is non-empty. Otherwise the config spec result is recomputed from the
            // masters, and the criteria result from the linked objects; if linkedQR is empty,
            // iteratedResult keeps its earlier value.
            if (masterResult == null || iteratedResult == null || iteratedResult.size() == 0) {
                masterResult = ConfigHelper.service.filteredIterationsOf(masterQR, ncServerHolder.getNavigationCriteria().getConfigSpecs());
                if (linkedQR.size() > 0) {
                    iteratedResult = IteratedNavigationCriteriaHelper.service.processInternal(new WTArrayList(linkedQR), ncServerHolder);
                }
            }
            // Two lookups keyed by master: configIterationByMaster from the config spec result and
            // criteriaIterationByMaster from the navigation criteria result. If a result holds
            // several iterations of one master, the last one read wins.
            WTKeyedHashMap configIterationByMaster = new WTKeyedHashMap();
            WTKeyedHashMap criteriaIterationByMaster = new WTKeyedHashMap();
            Iterator iterator = iteratedResult.persistableIterator();
            while (iterator.hasNext()) {
                Iterated iterated = (Iterated) iterator.next();
                criteriaIterationByMaster.put(iterated.getMaster(), iterated);
            }
            while (masterResult.hasMoreElements()) {
                Iterated iterated = (Iterated) masterResult.nextElement();
                configIterationByMaster.put(iterated.getMaster(), iterated);
            }
            // Clears the provisional counts, so hasChildren ends up counting only children that
            // pass the second pass's checks.
            ObjectElement[] currentElements = expandCommand.getResultObjectElement();
            for (ObjectElement element : currentElements) {
                element.setHasChildren(0);
            }
            // Second pass over the same links, rewound because the first pass read the result to
            // its end.
            linkResult.reset();
            while (linkResult.hasMoreElements()) {
                ObjectToObjectLink link = (ObjectToObjectLink) linkResult.nextElement();
                // Same parent resolution as the first pass, but parent is also reassigned when it
                // is the B end, because its master is needed below.
                Iterated parent = (Iterated) link.getRoleAObject();
                boolean parentIsRoleA = true;
                int parentIndex;
                if (parentList.contains(parent)) {
                    parentIndex = parentList.indexOf(parent);
                } else {
                    parentIsRoleA = false;
                    if (link.getRoleBObject() instanceof Iterated) {
                        parent = (Iterated) link.getRoleBObject();
                        parentIndex = parentList.indexOf(parent);
                    } else {
                        parent = (Iterated) earliestMi.get((Mastered) link.getRoleBObject());
                        parentIndex = parentList.indexOf(parent);
                    }
                }
                if (!this.isLinkCompatible(link, structureDefinition)) continue;
                Persistable child = parentIsRoleA ? link.getRoleBObject() : link.getRoleAObject();
                // Non-iterated far ends are skipped here, so they get neither a latest-link value
                // nor an element.
                if (!(child instanceof Iterated)) continue;
                Mastered childMaster = ((Iterated) child).getMaster();
                TypeInstance parentTypeInstance = ((StructureElement) expandCommand.getResultObjectElement()[parentIndex]).getObjectTypeInstance();
                // The latest-link attribute type is the parent-to-association attribute merged
                // with LATEST_LINK_ATI; its identifier is built below from the parent identifier
                // and this link.
                AttributeTypeIdentifier latestLinkATI = structureDefinition.getParentToAssociationATI().merge(AssociativityHelper.LATEST_LINK_ATI);
                TypeInstanceIdentifier parentIdentifier = (TypeInstanceIdentifier) parentTypeInstance.getIdentifier();
                AttributeTypeIdentifier parentToAssociationATI = structureDefinition.getParentToAssociationATI();
                TypeIdentifier context = parentToAssociationATI.getContext();
                // When the association's tail type descends from the mastered type, the parent
                // identifier becomes an association identifier from the parent iteration to its
                // master. That master reference is stored in the parent's type instance and marked
                // UNCHANGED.
                if (context instanceof AssociationTypeIdentifier && ((AssociationTypeIdentifier) context).getTail().isDescendedFrom(StructureConstants.getConstants().MASTERED_TYPE_ID)) {
                    parentIdentifier = (TypeInstanceIdentifier) ((AssociationTypeIdentifier) parentToAssociationATI.getContext()).newAssociationIdentifier(TypeIdentifierUtility.getTypeInstanceIdentifier(parent), TypeIdentifierUtility.getTypeInstanceIdentifier(parent.getMaster()));
                    parentTypeInstance.put((AttributeIdentifier) parentIdentifier, TypeIdentifierUtility.getTypeInstanceIdentifier(parent.getMaster()));
                    parentTypeInstance.setState((AttributeIdentifier) parentIdentifier, State.UNCHANGED);
                }
                // The identifier is specific to this parent and link pair, so each link gets its
                // own latest-link value on the parent's type instance.
                AttributeIdentifier latestLinkAI = latestLinkATI.newAttributeIdentifier((TypeInstanceIdentifier) structureDefinition.getParentToAssociationATI().newAssociationIdentifier(parentIdentifier, TypeIdentifierUtility.getTypeInstanceIdentifier(link)));
                Persistable configIteration = null;
                Persistable criteriaIteration = null;
                // Either lookup stays null when that result held no iteration of the child's
                // master.
                if (configIterationByMaster.get(childMaster) != null) {
                    configIteration = (Persistable) configIterationByMaster.get(childMaster);
                }
                if (criteriaIterationByMaster.get(childMaster) != null) {
                    criteriaIteration = (Persistable) criteriaIterationByMaster.get(childMaster);
                }
                // 2: child is the config spec iteration, 1: child is the navigation criteria iteration, 0: neither
                AttributeIdentifier latestLinkValueAI;
                // The config spec check comes first, so a child that both selections picked is
                // tagged 2. Example: child B.1 of master M, config spec pick B.2 and criteria pick
                // B.1 give the value 1.
                if (configIteration != null && configIteration.equals(child)) {
                    latestLinkValueAI = parentTypeInstance.put(latestLinkAI, new Integer(2));
                } else if (criteriaIteration != null && criteriaIteration.equals(child)) {
                    latestLinkValueAI = parentTypeInstance.put(latestLinkAI, new Integer(1));
                } else {
                    latestLinkValueAI = parentTypeInstance.put(latestLinkAI, new Integer(0));
                }
                // The value is written before the actual-child check below, so links whose child
                // is rejected there still carry a latest-link value.
                parentTypeInstance.setState(latestLinkValueAI, State.UNCHANGED);
                // Only children accepted by isActualChildCompatible are counted and turned into
                // elements.
                if (!(child instanceof Iterated) || !this.isActualChildCompatible(child, expandCommand.getStructureDefinition())) continue;
                ObjectElement parentElement = expandCommand.getResultObjectElement()[parentIndex];
                parentElement.setHasChildren(parentElement.getHasChildren() + 1);
                // Each accepted child gets three new elements, for the iteration, its master and
                // the link, each initialised from objectTIByTII.
                MasteredStructureElement masteredStructureElement = new MasteredStructureElement();
                IteratedStructureObjectElement iteratedStructureObjectElement = new IteratedStructureObjectElement();
                IteratedLinkElement iteratedLinkElement = new IteratedLinkElement();
                Iterated childIteration = (Iterated) child;
                Mastered mastered = (Mastered) childMaster;
                this.initializeStructureElement(iteratedStructureObjectElement, objectTIByTII, childIteration);
                this.initializeStructureElement(masteredStructureElement, objectTIByTII, mastered);
                this.initializeStructureElement(iteratedLinkElement, objectTIByTII, link);
                // The link points to the child iteration and back to the parent element. The
                // iteration points to its master and up to the link, and each reference is paired
                // with its attribute type identifier from the structure definition.
                iteratedLinkElement.setChildElement(iteratedStructureObjectElement);
                iteratedLinkElement.setChildElementATI(structureDefinition.getAssociationToActualChildATI());
                iteratedLinkElement.setParentElement(resultElements[parentIndex]);
                iteratedLinkElement.setParentElementATI(structureDefinition.getAssociationToParentATI());
                iteratedStructureObjectElement.setMasterElement(masteredStructureElement);
                iteratedStructureObjectElement.setMasterElementATI(structureDefinition.getIterationToMasterATI());
                iteratedStructureObjectElement.setUpstreamLink(iteratedLinkElement);
                iteratedStructureObjectElement.setUpstreamLinkATI(structureDefinition.getChildToAssociationATI());
                iteratedStructureObjectElement.setUpsteamStructureDefinition(structureDefinition);
                // Only the iteration element is returned; its master and link elements are reached
                // through it.
                arrayList.add(iteratedStructureObjectElement);
                // The parent's downstream set and map are created on first use; the cast needs
                // every parent element to be a LinkedObjectElement.
                if (((LinkedObjectElement) resultElements[parentIndex]).getDownstreamLinks() == null) {
                    ((LinkedObjectElement) resultElements[parentIndex]).setDownstreamLinks(new HashSet());
                }
                if (((LinkedObjectElement) resultElements[parentIndex]).getDownstreamStructureDefinitionsByLinkElement() == null) {
                    ((LinkedObjectElement) resultElements[parentIndex]).setDownstreamStructureDefinitionsByLinkElement(new HashMap());
                }
                ((LinkedObjectElement) resultElements[parentIndex]).getDownstreamLinks().add(iteratedLinkElement);
                ((LinkedObjectElement) resultElements[parentIndex]).getDownstreamStructureDefinitionsByLinkElement().put(iteratedLinkElement, structureDefinition);
                // when querying related parts, stop once the configured maximum is reached
                if (!this.isQueryingRelatedParts() || AssociativityProperties.maximumNumberOfRelatedObjectsForPartialExpansion == -1) continue;
                // relatedCount counts accepted children across all parents. When it reaches the
                // maximum the loop stops and later links are left unprocessed; a maximum of -1
                // means no cap.
                if (++relatedCount != AssociativityProperties.maximumNumberOfRelatedObjectsForPartialExpansion) continue;
                break;
            }
            // When the cap was reached, only the first result element is flagged as partially
            // expanded, with the maximum in the message; a maximum of 50, for example, puts "50"
            // into message 18.
            if (relatedCount == AssociativityProperties.maximumNumberOfRelatedObjectsForPartialExpansion && command.getResultObjectElement() != null && command.getResultObjectElement().length > 0) {
                command.getResultObjectElement()[0].setPartiallyExpanded(true);
                String[] messageArgs = new String[1];
                messageArgs[0] = new Integer(AssociativityProperties.maximumNumberOfRelatedObjectsForPartialExpansion).toString();
                String string = WTMessage.getLocalizedMessage(RESOURCE, "18", messageArgs, command.getLocale());
                command.getResultObjectElement()[0].setPartiallyExpandedMessage(string);
            }
            return arrayList;
        }
        catch (Exception e) {
            // Every failure, including a CommandException from the steps above, is printed and
            // rewrapped in a new CommandException.
            e.printStackTrace();
            throw new CommandException(e);
        }
    }

    /**
     * For separating/isolating down/upstream behavior. Creates the content of the result object based on which direction is activated.
     *
     * @exception WTException
     */
    protected ResultHolder computeResult(StructureDefinition sd, Properties commandContext, WTKeyedHashMap earliestMi,
            WTArrayList allDownstreamModelItems, ObjectReference[] cadComps, TypeInstanceIdentifier[] iis) throws WTException {

        AssociativityLogger.debug("In (SIS) ExpandIteratedConfigSpecStructureCommonCommandDelegate.computeResult()");

        // Stays null when the parent-to-association attribute is neither the upstream nor the
        // downstream equivalence attribute, and doSpecificExpand then returns null.
        ResultHolder result = null;

        // find if we should show 'All Context Equivalent'..
        WTUser user = (WTUser) SessionMgr.getPrincipal();
        // A per-user preference turns on all-context equivalents; a missing value, or anything
        // that is not a Boolean, leaves it false.
        boolean displayAllContextEquivalent = false;
        String prefEquivalence = "com/lorlevik/windchill/mpml/explorer/DisplayAllContextEquivalentPart";
        Object objPref = AssociativityPreferenceHelper.getPreference(user, prefEquivalence);
        if (objPref != null && objPref instanceof Boolean) {
            displayAllContextEquivalent = (Boolean) objPref;
        }

        // only a holder taken from the command context is handed on in the result
        NCServerHolder ncServerHolder = null;

        // The upstream branch uses the side tree's navigation criteria from the command context;
        // without them an empty holder drives the query and the returned holder stays null.
        if (sd.getParentToAssociationATI().equals(AssociativityHelper.PART_TO_UPSTREAM_EQUIVALENCE_ATI)) {
            NCServerHolder equivalenceHolder;
            if (commandContext != null && commandContext.containsKey("SIDE_TREE_NAVIGATION_CRITERIA_HOLDER")) {

                NavigationCriteriaHolder sideNC = (NavigationCriteriaHolder) commandContext.get("SIDE_TREE_NAVIGATION_CRITERIA_HOLDER");
                equivalenceHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(sideNC);
                ncServerHolder = equivalenceHolder;
            } else {
                equivalenceHolder = new NCServerHolder(null, null);
            }

            HashMap<Integer, QueryResult> equivalent = getEquivalent(equivalenceHolder, TypeIdentifierUtility.getObjectReferences(iis), displayAllContextEquivalent, true);

            // Keys map onto ResultHolder thus: -1, the all-context equivalents, becomes the link
            // result, 0 the iterated result and 2 the master result.
            result = new ResultHolder(equivalent.get(new Integer(-1)), new WTArrayList(equivalent.get(new Integer(0))), equivalent.get(new Integer(2)), ncServerHolder);

        } else if (sd.getParentToAssociationATI().equals(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI)) {
            NCServerHolder equivalenceHolder;
            // Mirrors the upstream branch, but reads the main tree's holder and passes isUpstream
            // as false.
            if (commandContext != null && commandContext.containsKey("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER")) {

                NavigationCriteriaHolder mainNC = (NavigationCriteriaHolder) commandContext.get("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER");
                equivalenceHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(mainNC);
                ncServerHolder = equivalenceHolder;
            } else {
                equivalenceHolder = new NCServerHolder(null, null);
            }

            HashMap<Integer, QueryResult> equivalent = getEquivalent(equivalenceHolder, TypeIdentifierUtility.getObjectReferences(iis), displayAllContextEquivalent, false);

            result = new ResultHolder(equivalent.get(new Integer(-1)), new WTArrayList(equivalent.get(new Integer(0))), equivalent.get(new Integer(2)), ncServerHolder);
        }
        return result;
    }

    /**
     * Collects the equivalents of the given references: key -1 holds the all context equivalents,
     * keys 0 and 2 the equivalence results found per reference.
     *
     * @return the equivalent
     */
    private HashMap<Integer, QueryResult> getEquivalent(NCServerHolder ncServerHolder, ObjectReference[] cadCompObjs, boolean displayAllContextEquivalent, boolean isUpstream) throws CommandException {
        // Once built, the map holds entries for -1, 0 and 2, each starting as an empty
        // QueryResult, so callers can read any of the three keys.
        HashMap<Integer, QueryResult> qrEquivalentsMap = null;

        try {
            qrEquivalentsMap = new HashMap<Integer, QueryResult>();
            // Delta types 0 and 2 are both the types requested from findEquivalence and the keys
            // the per-reference results are filed under.
            HashSet<Integer> deltaTypes = new HashSet<Integer>();
            deltaTypes.add(new Integer(0));
            deltaTypes.add(new Integer(2));

            for (Integer deltaIt : deltaTypes) {
                qrEquivalentsMap.put(deltaIt, new QueryResult());
            }
            qrEquivalentsMap.put(new Integer(-1), new QueryResult());

            // null is passed when all context equivalents are displayed
            ViewReference[] viewRefs = WTAssociativityHelper.convertViewsToViewReferences(displayAllContextEquivalent ? null
                    : IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(ncServerHolder));

            // Gives every reference its own row of the same views; for example, 3 references and 2
            // views give a 3 by 2 array with identical rows. It stays null if there are no
            // references or no views.
            ViewReference[][] allContextViewRefs = null;

            if (cadCompObjs != null && cadCompObjs.length > 0 && viewRefs != null && viewRefs.length > 0) {
                allContextViewRefs = new ViewReference[cadCompObjs.length][viewRefs.length];
                for (int vquery = 0; vquery < cadCompObjs.length; vquery++) {
                    for (int viewi = 0; viewi < viewRefs.length; viewi++) {
                        allContextViewRefs[vquery][viewi] = viewRefs[viewi];
                    }
                }
            }

            // all context equivalents
            QueryResult[] allContextCompatibles = WTAssociativityHelper.service.findAndFilterEquivalent(cadCompObjs, ncServerHolder, (ViewReference[][]) null, allContextViewRefs, false, -1, false, isUpstream,
                    TypeFilter.includeAll(WTPart.class));
            // Converted from references to persistables; every result is then appended into the
            // single -1 entry, so results for all parents are merged with no record of their
            // source.
            QueryResult[] allContextEquivalents = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(allContextCompatibles);

            for (QueryResult aceQR : allContextEquivalents) {
                qrEquivalentsMap.get(new Integer(-1)).append(aceQR.getObjectVectorIfc());
            }

            // get the delta compatibles
            for (ObjectReference objReference : cadCompObjs) {
                // Queried one reference at a time; a delta type missing from the returned map adds
                // nothing, and each present one is converted and appended under its key.
                Map<Integer, QueryResult> deltaEquivalentsMap = WTAssociativityHelper.service.findEquivalence(objReference, ncServerHolder, null, viewRefs, true, deltaTypes, isUpstream,
                        TypeFilter.includeAll(WTPart.class));

                for (Integer delta : deltaTypes) {
                    if (deltaEquivalentsMap.containsKey(delta)) {
                        QueryResult convertedQR = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(deltaEquivalentsMap.get(delta));
                        qrEquivalentsMap.get(delta).append(convertedQR.getObjectVectorIfc());
                    }
                }
            }
            return qrEquivalentsMap;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure anywhere ends in a CommandException, so the caller never receives a partly
            // filled map.
            throw new CommandException(e);
        }
    }
    
    /**
     * Carrier for computeResult's output, with final fields: the link query, the iterated and
     * master results that let doSpecificExpand skip recomputation, and the navigation criteria
     * holder, which may be null.
     */
    protected class ResultHolder {

        public final QueryResult query_result;
        public final WTCollection iterated_result;
        public final QueryResult master_result;
        public final NCServerHolder nc_server_holder;

        public ResultHolder(QueryResult query_result, WTCollection iterated_result, QueryResult master_result, NCServerHolder nc_server_holder) {
            super();
            this.query_result = query_result;
            this.iterated_result = iterated_result;
            this.master_result = master_result;
            this.nc_server_holder = nc_server_holder;
        }

        /**
         * This form leaves the other three fields null, so doSpecificExpand recomputes the
         * iterations and falls back to the parent class's holder.
         */
        public ResultHolder(QueryResult query_result) {
            super();
            this.query_result = query_result;
            this.iterated_result = null;
            this.master_result = null;
            this.nc_server_holder = null;
        }
    }

    public boolean isQueryingRelatedParts() {
        return isQueryingRelatedParts;
    }

    /**
     * A value of true turns on the related-object cap only until the next doSpecificExpand call,
     * which clears it first.
     */
    public void setQueryingRelatedParts(boolean isQueryingRelatedParts) {
        this.isQueryingRelatedParts = isQueryingRelatedParts;
    }

}
