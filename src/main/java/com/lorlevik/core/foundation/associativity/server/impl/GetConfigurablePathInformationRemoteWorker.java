/*
 * Works out whether choice options on an upstream part structure would be lost when carried
 * downstream, and returns flags that drive the caller's warning. doWork reads paths, parts and
 * criteria from the input map and marks whether the downstream parent is of dynamic generic type.
 * It stops early with the warning suppressed if the root has no option set or the propagation
 * preference is off. Otherwise it checks whether any upstream path has a choice link on a usage
 * link or a dynamic parent part, using getParentPartToUsageLinkMap to pair parts with the usage
 * links above them. It then flags each upstream part whose child usage links carry choices.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCIteratedInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;
import com.lorlevik.windchill.option.model.ChoiceMappableChoiceLink;
import com.lorlevik.windchill.option.model.OptionSet;
import com.lorlevik.windchill.option.service.OptionHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.generic.GenericType;
import wt.inf.container.WTContainerRef;
import wt.log4j.LogR;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.session.SessionMgr;

public class GetConfigurablePathInformationRemoteWorker extends RemoteWorker {

    /**
     * The logger is obtained under the GetInitialEquivalenceLinksDataRemoteWorker name, so this
     * class's debug output is controlled by that category.
     */
    private static final Logger logger = LogR.getLogger(GetInitialEquivalenceLinksDataRemoteWorker.class.getName());

    @Override
    public Object doWork(Object p_object) throws Exception {
        logger.debug("in  GetConfigurablePathInformationDataRemoteWorker");

        // The input map supplies the upstream path identifiers, the upstream part identifiers, the
        // downstream parent part identifier, and navigation criteria holders indexed like the
        // upstream parts.
        HashMap configurablePathInformationMap = (HashMap) p_object;
        HashMap configurableData = new HashMap();

        AssociationIdentifier upstreamPathAIs[] = (AssociationIdentifier[]) configurablePathInformationMap.get("UPSTREAM_PATH_AIS");

        Boolean hasValidOptions = false;

        TypeInstanceIdentifier[] upstreamTIIs = (TypeInstanceIdentifier[]) configurablePathInformationMap.get("UPSTREAM_PART_TIIS");
        TypeInstanceIdentifier downstreamParentTii = (TypeInstanceIdentifier) configurablePathInformationMap.get("DOWNSTREAM_PARENT_PART_TII");
        NavigationCriteriaHolder navCriteria[] = (NavigationCriteriaHolder[]) configurablePathInformationMap.get("UPSTREAM_NAVIGATION_CRITERIA_HOLDERS");

        // Only the master generic type attribute is requested, with descriptors and constraints
        // off. The parent counts as configurable when that value equals the string of the DYNAMIC
        // generic type. Without a downstream parent this key is not set.
        if (downstreamParentTii != null) {
            TypeInstance part = TypeInstanceUtility.newTypeInstance(downstreamParentTii);
            AttributeContainerSpec cs = new AttributeContainerSpec();
            cs.setNextOperation(null);
            cs.setIncludeDescriptorsDefault(false);
            cs.setIncludeConstraintsDefault(false);
            cs.putEntry(AssociativityHelper.PART_TO_PART_MASTER_GENERIC_TYPE_ATI);

            part = AssociativityHelper.updateTypeInstance(part, cs, null);
            String partGenericType = (String) part.get(AssociativityHelper.PART_TO_PART_MASTER_GENERIC_TYPE_ATI);
            configurableData.put("IS_DOWNSTREAM_PARENT_PART_CONFIGURABLE", GenericType.DYNAMIC.toString().equals(partGenericType));
        }

        OptionSet optionSet = null;
        TypeInstanceIdentifier rootTii;
        WTReference rootTiiReference = null;

        // The root is the root context of the first path when one is given, and the first upstream
        // part otherwise. An iterated identifier is resolved to a version reference and any other
        // to an object reference before the assigned option set is looked up.
        if (upstreamTIIs != null && upstreamTIIs.length > 0) {
            if (upstreamPathAIs != null && upstreamPathAIs[0] != null) {
                rootTii = upstreamPathAIs[0].getRootContext();
            } else {
                rootTii = upstreamTIIs[0];
            }
            if (rootTii.getInstanceIdentifier() instanceof WCIteratedInstanceIdentifier) {
                rootTiiReference = ServerCommandDelegateUtility.getVersionReference(rootTii);
            } else {
                rootTiiReference = ServerCommandDelegateUtility.getObjectReference(rootTii);
            }
            // With no option set assigned to the root, the warning is suppressed and the remaining
            // flags are not computed.
            optionSet = OptionHelper.service.getAssignedOptionSet(rootTiiReference, null).getOptionSet();
            if (optionSet == null) {
                configurableData.put("DO_NOT_DISPLAY_WARNING_MESSAGE_FOR_LOSS_OF_OPTIONS", Boolean.TRUE);
                return configurableData;
            }
            WTPart part = (WTPart) rootTiiReference.getObject();
            WTContainerRef container = part.getContainerReference();
            Boolean shouldPropagateOptionSet = false;
            WTPrincipal principal = SessionMgr.getPrincipal();
            // The preference is read only when the session principal is a WTUser; for any other
            // principal the flag stays false and the method returns early.
            if (principal instanceof WTUser) {
                shouldPropagateOptionSet = (Boolean) AssociativityPreferenceHelper.getPreference(container,
                        "com/lorlevik/windchill/mpml/explorer/PropagateOptionsForBomTransformation", (WTUser) principal);
            }
            if (!shouldPropagateOptionSet) {
                configurableData.put("DO_NOT_DISPLAY_WARNING_MESSAGE_FOR_LOSS_OF_OPTIONS", Boolean.TRUE);
                return configurableData;
            }
        }

        // Requires a non-empty upstreamTIIs, because only then is optionSet assigned above and the
        // loop further down reads its length.
        boolean selectableItemChoiceFilteringCapable = optionSet.isSupportItemChoiceFiltering();

        // Scans the paths in order. For each dynamic parent part it first looks for a choice link
        // on the usage link above it, then, if the option set supports item choice filtering, on
        // the parent part itself. The first hit sets hasValidOptions and stops both loops. The
        // flag is stored only when paths were supplied.
        if (upstreamPathAIs != null) {
            boolean found = false;
            for (int i = 0; i < upstreamPathAIs.length; i++) {
                Map<TypeInstanceIdentifier, TypeInstanceIdentifier> parentPartToUsageMap = getParentPartToUsageLinkMap(upstreamPathAIs[i]);
                for (Map.Entry<TypeInstanceIdentifier, TypeInstanceIdentifier> entry : parentPartToUsageMap.entrySet()) {
                    WTPart parentPart = (WTPart) ServerCommandDelegateUtility.refresh(entry.getKey());
                    if (GenericType.DYNAMIC.toString().equals(parentPart.getGenericType().toString())) {
                        WTPartUsageLink link = (WTPartUsageLink) ServerCommandDelegateUtility.refresh(entry.getValue());
                        QueryResult qRsOfPartForce = PersistenceHelper.manager.navigate(link, "choiceMaster",
                                ChoiceMappableChoiceLink.class, false);
                        if (qRsOfPartForce.hasMoreElements()) {
                            hasValidOptions = true;
                            found = true;
                            // This break leaves only the entry loop; found lets the path loop stop
                            // as well.
                            break;
                        } else if (selectableItemChoiceFilteringCapable) {
                            qRsOfPartForce = PersistenceHelper.manager.navigate(parentPart, "choiceMaster",
                                                ChoiceMappableChoiceLink.class, false);
                            if (qRsOfPartForce.hasMoreElements()) {
                                hasValidOptions = true;
                                found = true;
                                break;
                            }

                        }
                    }
                }
                if (found) {
                    break;
                }
            }
            configurableData.put("HAS_OPTIONS_ON_ANY_UPSTREAM_PATH", hasValidOptions);
        }

        Map upstreamPartToConfigurableChildPathMap = new HashMap();
        boolean foundValidOptions = false;
        // Records one flag per upstream part. It is TRUE when the part is of dynamic generic type
        // and at least one usage link returned for it under its own criteria, taken from slot 0 of
        // each result row, carries a choice link; otherwise it is FALSE. navCriteria is read by
        // the same index, so it must be parallel to upstreamTIIs.
        for (int i = 0; i < upstreamTIIs.length; i++) {
            WTPart part = (WTPart) ServerCommandDelegateUtility.refresh(upstreamTIIs[i]);
            if (GenericType.DYNAMIC.toString().equals(part.getGenericType().toString())) {
                NCServerHolder nc = NavigationCriteriaHolderServerHelper.getNCServerHolder(navCriteria[i]);
                QueryResult usageLinks = WTAssociativityHelper.service.getPartsFromPart(part, nc, false);
                while (usageLinks.hasMoreElements()) {
                    WTPartUsageLink link = (WTPartUsageLink) ((Object[]) usageLinks.nextElement())[0];
                    QueryResult optionsForce = PersistenceHelper.manager.navigate(link, "choiceMaster",
                            ChoiceMappableChoiceLink.class, false);
                    if (optionsForce.hasMoreElements()) {
                        foundValidOptions = true;
                        upstreamPartToConfigurableChildPathMap.put(upstreamTIIs[i], Boolean.TRUE);
                        break;
                    }
                }
                // The flag is reset so the next part starts clean, and continue skips the FALSE
                // put. For parts P1, dynamic with a choice-linked usage, and P2, not dynamic, the
                // map becomes {P1: TRUE, P2: FALSE}.
                if (foundValidOptions) {
                    foundValidOptions = false;
                    continue;
                }

            }
            upstreamPartToConfigurableChildPathMap.put(upstreamTIIs[i], Boolean.FALSE);
        }
        configurableData.put("PART_TO_CONFIGURABLE_CHILD_PATH_FLAG_MAP", upstreamPartToConfigurableChildPathMap);
        // Reaching the end means an option set exists and propagation is enabled, so the warning
        // is not suppressed.
        configurableData.put("DO_NOT_DISPLAY_WARNING_MESSAGE_FOR_LOSS_OF_OPTIONS", Boolean.FALSE);
        return configurableData;
    }

    /**
     * Traverses the inverted AssociationIdentifier of a path and returns a map of each parent part in the path to the
     * usage link found above it.
     *
     * @param upstreamTII the upstream path identifier
     *
     * @return the parent part to usage link map
     */
    private static Map<TypeInstanceIdentifier, TypeInstanceIdentifier> getParentPartToUsageLinkMap(TypeInstanceIdentifier upstreamTII) {
        Map<TypeInstanceIdentifier, TypeInstanceIdentifier> parentPartToLinkMap = new HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>();
        AssociationIdentifier currentAssociationIdentifier = null;
        TypeInstanceIdentifier currentPart = null;
        TypeInstanceIdentifier nextTypeInstanceIdentifier = null;

        // The path is inverted first, then walked one association at a time. When a tail is a
        // part, the inner loop climbs through contexts until a tail descends from the usage link
        // type, and maps the part to that link. A part with no such link above it gets no entry, a
        // repeated part keeps the last link found, and an input that is not an association yields
        // an empty map.
        TypeInstanceIdentifier upstreamPathAsTypeInstanceIdentifier = upstreamTII;
        if (upstreamPathAsTypeInstanceIdentifier instanceof AssociationIdentifier) {
            upstreamPathAsTypeInstanceIdentifier = ((AssociationIdentifier) upstreamPathAsTypeInstanceIdentifier).getInverse();
        }
        nextTypeInstanceIdentifier = upstreamPathAsTypeInstanceIdentifier;
        while (nextTypeInstanceIdentifier instanceof AssociationIdentifier) {
            currentAssociationIdentifier = (AssociationIdentifier) nextTypeInstanceIdentifier;
            currentPart = currentAssociationIdentifier.getTail();
            if (currentPart.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
                nextTypeInstanceIdentifier = currentAssociationIdentifier.getContext();
                while (nextTypeInstanceIdentifier instanceof AssociationIdentifier) {
                    currentAssociationIdentifier = (AssociationIdentifier) nextTypeInstanceIdentifier;
                    TypeInstanceIdentifier currentLink = currentAssociationIdentifier.getTail();
                    if (currentLink.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_USAGELINK_TYPE_ID)) {
                        parentPartToLinkMap.put(currentPart, currentLink);
                        break;
                    } else {
                        nextTypeInstanceIdentifier = currentAssociationIdentifier.getContext();
                    }
                }
            }
            // After a match, currentAssociationIdentifier is the link's association, so the walk
            // resumes above the link. When the tail is not a part, the walk simply moves one level
            // up. It ends at the first context that is not an association.
            nextTypeInstanceIdentifier = currentAssociationIdentifier.getContext();
        }

        return parentPartToLinkMap;
    }
}
