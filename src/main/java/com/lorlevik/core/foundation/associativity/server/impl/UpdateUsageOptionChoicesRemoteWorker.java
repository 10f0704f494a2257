/*
 * Propagates option choices from upstream usages to downstream usages for many paths in one remote
 * call, then passes matched upstream and downstream path identifiers to
 * BOMOptionHelper.propagateOptionsFromEBomToMBom. The caller's map picks one of two routes.
 * Without an equivalence link, the given paths are processed one by one. With equivalence links,
 * only consumable links are kept and the downstream part's child occurrence paths are collected.
 * Occurrences and consumption links for those paths are then loaded in one batch, and the per-path
 * pass runs once for each kept pair of old and new upstream parts. When both an old and a new
 * upstream part are given, choices the new upstream usage no longer has are deleted from the
 * downstream usage before propagation.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.BOMOptionHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.associativity.ConsumptionLink;
import wt.associativity.EquivalenceLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.occurrence.PathOccurrence;
import wt.occurrence.UsesOccurrence;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

/**
 * {@code UpdateUsageOptionChoicesRemoteWorker} is remote worker to optimize bulk propagation of changes from one usage object into set of other usage
 * objects by delegating individual per path processing into BOMServerHelper for entire list of usage objects passed in.
 * 
 */
public class UpdateUsageOptionChoicesRemoteWorker extends RemoteWorker {

    /**
     * Shared by every worker instance; the static block turns any lookup failure into
     * ExceptionInInitializerError, so the class fails to load instead of running with a null
     * logger.
     */
    private static final Logger log;

    static {
        try {
            log = LogR.getLogger(UpdateUsageOptionChoicesRemoteWorker.class.getName());
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public UpdateUsageOptionChoicesRemoteWorker() {
        super();
    }

    /**
     * Reads the parameter map and returns either a single Object[2] or, on the equivalence-link
     * route, an Object[][] of such pairs. In each pair, slot 0 holds a non-empty propagation
     * result map and slot 1 holds a status string. Missing or unusable parameters are reported
     * through slot 1 rather than thrown.
     */
    @Override
    public Object doWork(Object obj) throws Exception {
        Object[] result = new Object[2];
        HashMap paramsIn = (HashMap) obj;
        AssociationIdentifier[] pathsIdArray = (AssociationIdentifier[]) paramsIn.get("PATHS_AI_ARRAY");
        NavigationCriteriaHolder upstreamNCHolder = (NavigationCriteriaHolder) paramsIn.get("UPSTREAM_NAVIGATION_CRITERIA_HOLDER");
        NavigationCriteriaHolder downstreamNCHolder = (NavigationCriteriaHolder) paramsIn.get("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER");
        TypeInstanceIdentifier downstreamPartTII = (TypeInstanceIdentifier) paramsIn.get("DOWNSTREAM_PART");
        // EQUIVALENCE_LINK may hold one identifier or an array, and both are normalized to an
        // array. A value of any other type leaves the array null, which sends the call down the
        // path-list route.
        Object equivalenceLinkTIICon = paramsIn.get("EQUIVALENCE_LINK");
        TypeInstanceIdentifier[] equivalenceLinkTIIArray = null;

        if (equivalenceLinkTIICon != null) {
            if (equivalenceLinkTIICon instanceof TypeInstanceIdentifier) {
                TypeInstanceIdentifier singleTII = (TypeInstanceIdentifier) equivalenceLinkTIICon;
                equivalenceLinkTIIArray = new TypeInstanceIdentifier[1];
                equivalenceLinkTIIArray[0] = singleTII;
            } else if (equivalenceLinkTIICon instanceof TypeInstanceIdentifier[]) {
                equivalenceLinkTIIArray = (TypeInstanceIdentifier[]) equivalenceLinkTIICon;
            }
        }

        // Upstream criteria are required on both routes, so this check comes before the route is
        // chosen.
        if (upstreamNCHolder == null) {
            log.warn("in UpdateUsageOptionChoicesRemoteWorker...Missing upstream config spec parameter");
            result[1] = "EXECUTION_FAILED_NO_RIGHT_PARAMS_PASSED";
            return result;
        }

        NCServerHolder upstreamNCServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(upstreamNCHolder);
        NCServerHolder downstreamNCServerHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(downstreamNCHolder);

        // Path-list route: the old and new upstream parts are passed as null, so no choices are
        // deleted and only propagation happens.
        if (equivalenceLinkTIIArray == null) {
            if (pathsIdArray == null) {
                log.warn("in UpdateUsageOptionChoicesRemoteWorker...Missing equivalence link parameter");
                result[1] = "EXECUTION_FAILED_NO_RIGHT_PARAMS_PASSED";
                return result;
            }
            return updateUsageOptionChoices(pathsIdArray, upstreamNCServerHolder, downstreamNCServerHolder, null, null);
        }

        // The downstream part is the source of the paths to update on this route, so without it
        // there is nothing to process.
        if (downstreamPartTII == null) {
            log.warn("in UpdateUsageOptionChoicesRemoteWorker... Missing downstream tii parameter");
            result[1] = "EXECUTION_FAILED_NO_RIGHT_PARAMS_PASSED";
            return result;
        }

        // Both arrays are read by the same index as the equivalence link array, so they must have
        // the same order and at least as many entries.
        TypeInstanceIdentifier[] actualUpstreamParts = (TypeInstanceIdentifier[]) paramsIn.get("ACTUAL_UPSTREAM_PART_TII");
        TypeInstanceIdentifier[] newUpstreamParts = (TypeInstanceIdentifier[]) paramsIn.get("NEW_UPSTREAM_PART_TII");

        List newUpstreamPartTIIs = new ArrayList(newUpstreamParts.length);
        List actualUpstreamPartTIIs = new ArrayList(actualUpstreamParts.length);

        boolean found = false;

        // The loop below uses index j into both the refreshed array and the upstream part arrays,
        // so refresh must return objects in input order. Example: with three links where only
        // index 1 is consumable, each list ends up holding just element 1 of its array.
        Persistable[] persistorArray = ServerCommandDelegateUtility.refresh(equivalenceLinkTIIArray);
        EquivalenceLink objInfoLink = null;
        for (int j = 0; j < persistorArray.length; j++) {
            objInfoLink = (EquivalenceLink) persistorArray[j];
            if (objInfoLink.getIsConsumable()) {
                found = true;
                newUpstreamPartTIIs.add(newUpstreamParts[j]);
                actualUpstreamPartTIIs.add(actualUpstreamParts[j]);
            }
        }

        // No consumable link means no occurrence can exist on the upstream side.
        if (!found) {
            result[1] = "EQUIVALENCELINK_NOT_OCCURRENCEABLE";
            return result;
        }

        // Gather path identifiers from the downstream part
        AssociationIdentifier[] pathsIdArrayNew_temp = BOMServerHelper.getChildOccurenceLinks(downstreamPartTII, downstreamNCHolder);

        // A null or empty result means the downstream part has no occurrence paths whose choices
        // could be updated.
        if (pathsIdArrayNew_temp == null || pathsIdArrayNew_temp.length == 0) {
            result[1] = "NO_OCCURRENCE_LINK_TO_UPDATE";
            return result;
        }

        // One result pair comes back per consumable link, in the order the links were given.
        return this.callPerformance_updateUsageOptionChoices(pathsIdArrayNew_temp, upstreamNCServerHolder, downstreamNCServerHolder, actualUpstreamPartTIIs, newUpstreamPartTIIs);
    }

    /**
     * Per-path route. Each path is resolved on its own: its occurrence is built and its
     * consumption links are queried one path at a time. A path with no link or with more than one
     * link only sets a flag and is skipped, and all successful pairs are propagated together at
     * the end.
     */
    private Object updateUsageOptionChoices(AssociationIdentifier[] pathsIdArray, NCServerHolder upstreamNCServerHolder, NCServerHolder downstreamNCServerHolder,
            TypeInstanceIdentifier actualUpstreamParts, TypeInstanceIdentifier newUpstreamParts) throws Exception {
        Object object = null;
        TypeInstanceIdentifier currentTII = null;
        WTPart part = null;
        boolean occurrenceLinkNotFound = false;
        boolean multipleOccurrenceLinksFound = false;
        // containers to propagate list of upstream and downstream path identifiers
        List upstreamAIList = new ArrayList();
        List downstreamAIList = new ArrayList();
        List links = new ArrayList();
        List linksNew = new ArrayList();

        // The usage links under the old and new upstream parts are loaded once, before the loop.
        // Every path's component-id lookup scans these lists, and element 0 of each query row is
        // taken to be the usage link.
        if (null != actualUpstreamParts && null != newUpstreamParts) {
            WTPart partObj = (WTPart) ServerCommandDelegateUtility.refresh(actualUpstreamParts);
            log.debug("actualUpstreamPart Iteration: " + partObj.getIterationInfo().getIdentifier().getValue());
            WTPart partObjNew = (WTPart) ServerCommandDelegateUtility.refresh(newUpstreamParts);
            log.debug("newUpstreamPart Iteration: " + partObjNew.getIterationInfo().getIdentifier().getValue());

            QueryResult qr = WTAssociativityHelper.service.getPartsFromPart(partObj, upstreamNCServerHolder, false);
            QueryResult qrNew = WTAssociativityHelper.service.getPartsFromPart(partObjNew, upstreamNCServerHolder, false);

            while (qr.hasMoreElements()) {
                Object[] newObj = (Object[]) qr.nextElement();
                WTPartUsageLink link = (WTPartUsageLink) newObj[0];
                links.add(link);
            }

            while (qrNew.hasMoreElements()) {
                Object[] newObj = (Object[]) qrNew.nextElement();
                WTPartUsageLink link = (WTPartUsageLink) newObj[0];
                linksNew.add(link);
            }
        }

        // An occurrence array of null leaves the path occurrence null, so that path is later
        // counted as having no occurrence link.
        for (int i = 0; i < pathsIdArray.length; i++) {
            PartUsesOccurrence[] occurrenceArray = BOMServerHelper.getPartUsesOccurrencesArray(pathsIdArray[i]);

            // The root part is refreshed only when the root context differs from the previous
            // path's. Paths grouped by root therefore share one refresh, while alternating roots
            // refresh again each time.
            if ((currentTII == null) || !pathsIdArray[i].getRootContext().isEquivalentTypeInstanceIdentifier(currentTII)) {
                part = (WTPart) ServerCommandDelegateUtility.refresh(pathsIdArray[i].getRootContext());
                currentTII = pathsIdArray[i].getRootContext();
            }

            PartPathOccurrence partPathOccurrence = null;

            if (occurrenceArray != null) {
                try {
                    // If the occurrence cannot be built, only this path is skipped; the flag
                    // records it for the final status.
                    partPathOccurrence = (PartPathOccurrence) WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class, PartUsesOccurrence.class,
                            occurrenceArray, part.getMaster());
                } catch (WTException e) {
                    occurrenceLinkNotFound = true;
                    continue;
                }
            }

            ConsumptionLink occurrenceLink = null;
            WTCollection ocurrencelinks = null;

            // Consumption links are looked up only when the upstream criteria contain config
            // specs; otherwise the path is treated as having no link.
            if (partPathOccurrence != null && NCServerHolder.doesNavigationCriteriaContainConfigSpecs(upstreamNCServerHolder)) {
                ocurrencelinks = WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(partPathOccurrence, upstreamNCServerHolder);
            }

            if (null == ocurrencelinks || ocurrencelinks.isEmpty()) {
                log.debug("Occurrence link not found, exiting... ");

                occurrenceLinkNotFound = true;

            } else {
                // An ambiguous match is not resolved. The path is left out of propagation and
                // reported only when nothing propagated and no link was missing.
                if (ocurrencelinks.size() > 1) {
                    log.debug("Got more than one upstream occurrence link, expecting only one, skipping the path...");
                    multipleOccurrenceLinksFound = true;
                } else {

                    occurrenceLink = (ConsumptionLink) ocurrencelinks.persistableIterator().next();
                    PartPathOccurrence occLinkUpstream = (PartPathOccurrence) occurrenceLink.getUpstream();
                    PartPathOccurrence occLinkDownstream = (PartPathOccurrence) occurrenceLink.getDownstream();
                    // Remove downstream options that no longer exist upstream
                    if (occLinkUpstream.getSubPath() == null && actualUpstreamParts != null && newUpstreamParts != null) {
                        UsesOccurrence upstreamObj = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(occLinkUpstream, upstreamNCServerHolder);
                        // The first uses occurrence of this downstream path provides the
                        // downstream usage link whose choices may be deleted.
                        PartUsesOccurrence occur = occurrenceArray[0];
                        WTPartUsageLink firstLink = (WTPartUsageLink) upstreamObj.getLink();
                        WTPartUsageLink secondLink = (WTPartUsageLink) occur.getLink();

                        String componentId = firstLink.getComponentId();
                        Iterator allLinks = links.iterator();
                        Iterator allLinksNew = linksNew.iterator();
                        WTPartUsageLink oldLink = null;
                        WTPartUsageLink newLink = null;
                        while (allLinks.hasNext()) {
                            WTPartUsageLink usageLink = (WTPartUsageLink) allLinks.next();
                            if (componentId.equals(usageLink.getComponentId())) {
                                oldLink = usageLink;
                                break;
                            }
                        }
                        while (allLinksNew.hasNext()) {
                            WTPartUsageLink usageLink = (WTPartUsageLink) allLinksNew.next();
                            if (componentId.equals(usageLink.getComponentId())) {
                                newLink = usageLink;
                                break;
                            }
                        }

                        // Choices on the old usage are compared with those on the new usage only
                        // when the old usage has any, and the comparison removes choices from the
                        // downstream usage link.
                        Vector oldOptionLinks = BOMOptionHelper.findChoiceMappableChoiceLinksFromChoiceMappable(oldLink);
                        if (!oldOptionLinks.isEmpty()) {
                            Vector newOptionLinks = BOMOptionHelper.findChoiceMappableChoiceLinksFromChoiceMappable(newLink);
                            BOMOptionHelper.compareUpstreamsAndDeleteOptionsFromDownstreamChoiceMappable(oldOptionLinks, newOptionLinks, secondLink);
                        }

                    }
                    // Identifiers are added to both lists in pairs, so index k of the upstream
                    // list belongs with index k of the downstream list.
                    AssociationIdentifier upstreamAI = BOMServerHelper.buildAIFromPathOccurrence(occLinkUpstream, upstreamNCServerHolder);

                    AssociationIdentifier downstreamAI = BOMServerHelper.buildAIFromPathOccurrence(occLinkDownstream, downstreamNCServerHolder);

                    upstreamAIList.add(upstreamAI);
                    downstreamAIList.add(downstreamAI);
                }
            }
        }

        Object[] result = new Object[2];
        Map propagationResultMap = null;

        // All pairs are sent in one call; with no pairs, propagation is skipped and the status
        // below decides the result.
        if (!upstreamAIList.isEmpty() && !downstreamAIList.isEmpty()) {
            propagationResultMap = BOMOptionHelper.propagateOptionsFromEBomToMBom(upstreamAIList, downstreamAIList, true);
        }
        // A non-empty map wins over every flag, and a missing link is reported before multiple
        // links. Example: three paths where one lacks a link, one has two, and one propagates with
        // a non-empty map return only the map. With an empty path array, the result is SUCCESS.
        if (propagationResultMap != null && !propagationResultMap.isEmpty()) {
            result[0] = propagationResultMap;
            return result;
        } else if (occurrenceLinkNotFound) {
            result[1] = "OCC_LINK_NOT_FOUND";
            return result;
        } else if (multipleOccurrenceLinksFound) {
            result[1] = "MULTIPLE_OCC_LINK_FOUND";
            return result;
        } else {
            result[1] = "SUCCESS";
            return result;
        }

    }

    /**
     * Same per-path logic as the single-path route, but it uses occurrences and consumption links
     * prepared once by the caller. Index i of each array lines up with pathsIdArray. It runs once
     * per upstream part pair, so the usage-link queries and the propagation repeat for each pair
     * while the occurrence data is shared.
     */
    private Object[] updateUsageOptionChoices_performance(AssociationIdentifier[] pathsIdArray, PartUsesOccurrence[][] occurrenceArrays, PartPathOccurrence[] partPathOccurrences,
            Map<PathOccurrence, List<ConsumptionLink>> links, NCServerHolder upstreamNCServerHolder, NCServerHolder downstreamNCServerHolder, TypeInstanceIdentifier actualUpstreamParts,
            TypeInstanceIdentifier newUpstreamParts) throws Exception {
        boolean occurrenceLinkNotFound = false;
        boolean multipleOccurrenceLinksFound = false;
        // containers to propagate list of upstream and downstream path identifiers
        List upstreamAIList = new ArrayList();
        List downstreamAIList = new ArrayList();
        List linksOld = new ArrayList();
        List linksNew = new ArrayList();

        if (null != actualUpstreamParts && null != newUpstreamParts) {
            WTPart partObj = (WTPart) ServerCommandDelegateUtility.refresh(actualUpstreamParts);
            log.debug("actualUpstreamPart Iteration: " + partObj.getIterationInfo().getIdentifier().getValue());
            WTPart partObjNew = (WTPart) ServerCommandDelegateUtility.refresh(newUpstreamParts);
            log.debug("newUpstreamPart Iteration: " + partObjNew.getIterationInfo().getIdentifier().getValue());

            QueryResult qr = WTAssociativityHelper.service.getPartsFromPart(partObj, upstreamNCServerHolder, false);
            QueryResult qrNew = WTAssociativityHelper.service.getPartsFromPart(partObjNew, upstreamNCServerHolder, false);

            while (qr.hasMoreElements()) {
                Object[] newObj = (Object[]) qr.nextElement();
                WTPartUsageLink link = (WTPartUsageLink) newObj[0];
                linksOld.add(link);
            }

            while (qrNew.hasMoreElements()) {
                Object[] newObj = (Object[]) qrNew.nextElement();
                WTPartUsageLink link = (WTPartUsageLink) newObj[0];
                linksNew.add(link);
            }
        }

        for (int i = 0; i < pathsIdArray.length; i++) {
            // Slots left null by the preload loop make this path count as having no occurrence
            // link.
            PartUsesOccurrence[] occurrenceArray = occurrenceArrays[i];
            PartPathOccurrence partPathOccurrence = partPathOccurrences[i];
            List occurrenceLinks = null;

            if (partPathOccurrence != null) {
                // The lookup uses the same occurrence object that was placed in the batch query,
                // so the map's keys are expected to match these instances.
                occurrenceLinks = links.get(partPathOccurrence);
            }

            if (occurrenceLinks == null || occurrenceLinks.isEmpty()) {
                log.debug("Occurrence link not found, exiting... ");
                occurrenceLinkNotFound = true;
            } else if (occurrenceLinks.size() > 1) {
                log.debug("Got more than one upstream occurrence link, expecting only one, skipping the path...");
                multipleOccurrenceLinksFound = true;
            } else {
                ConsumptionLink occurrenceLink = (ConsumptionLink) occurrenceLinks.get(0);
                PartPathOccurrence occLinkUpstream = (PartPathOccurrence) occurrenceLink.getUpstream();
                PartPathOccurrence occLinkDownstream = (PartPathOccurrence) occurrenceLink.getDownstream();
                // Remove downstream options that no longer exist upstream
                if (occLinkUpstream.getSubPath() == null && actualUpstreamParts != null && newUpstreamParts != null) {
                    UsesOccurrence upstreamObj = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(occLinkUpstream, upstreamNCServerHolder);
                    PartUsesOccurrence occur = occurrenceArray[0];
                    WTPartUsageLink firstLink = (WTPartUsageLink) upstreamObj.getLink();
                    WTPartUsageLink secondLink = (WTPartUsageLink) occur.getLink();

                    String componentId = firstLink.getComponentId();
                    Iterator allLinksOld = linksOld.iterator();
                    Iterator allLinksNew = linksNew.iterator();
                    WTPartUsageLink oldLink = null;
                    WTPartUsageLink newLink = null;
                    while (allLinksOld.hasNext()) {
                        WTPartUsageLink usageLink = (WTPartUsageLink) allLinksOld.next();
                        if (componentId.equals(usageLink.getComponentId())) {
                            oldLink = usageLink;
                            break;
                        }
                    }
                    while (allLinksNew.hasNext()) {
                        WTPartUsageLink usageLink = (WTPartUsageLink) allLinksNew.next();
                        if (componentId.equals(usageLink.getComponentId())) {
                            newLink = usageLink;
                            break;
                        }
                    }

                    // With no matching old usage link, an empty vector is used, so no choices are
                    // deleted for this path.
                    Vector oldOptionLinks = new Vector();
                    if (oldLink != null) {
                        oldOptionLinks = BOMOptionHelper.findChoiceMappableChoiceLinksFromChoiceMappable(oldLink);
                    }
                    if (!oldOptionLinks.isEmpty()) {
                        Vector newOptionLinks = BOMOptionHelper.findChoiceMappableChoiceLinksFromChoiceMappable(newLink);
                        BOMOptionHelper.compareUpstreamsAndDeleteOptionsFromDownstreamChoiceMappable(oldOptionLinks, newOptionLinks, secondLink);
                    }

                }

                // Identifiers are added to both lists in pairs, so index k of the upstream list
                // belongs with index k of the downstream list.
                AssociationIdentifier upstreamAI = BOMServerHelper.buildAIFromPathOccurrence(occLinkUpstream, upstreamNCServerHolder);

                AssociationIdentifier downstreamAI = BOMServerHelper.buildAIFromPathOccurrence(occLinkDownstream, downstreamNCServerHolder);

                upstreamAIList.add(upstreamAI);
                downstreamAIList.add(downstreamAI);
            }
        }

        Object[] result = new Object[2];
        Map propagationResultMap = null;

        // All pairs collected for this upstream part pair are sent in one call; with none,
        // propagation is skipped.
        if (!upstreamAIList.isEmpty() && !downstreamAIList.isEmpty()) {
            propagationResultMap = BOMOptionHelper.propagateOptionsFromEBomToMBom(upstreamAIList, downstreamAIList, true);
        }
        // Same precedence as the single-path route: a non-empty map first, then a missing link,
        // then multiple links, then SUCCESS.
        if (propagationResultMap != null && !propagationResultMap.isEmpty()) {
            result[0] = propagationResultMap;
            return result;
        } else if (occurrenceLinkNotFound) {
            result[1] = "OCC_LINK_NOT_FOUND";
            return result;
        } else if (multipleOccurrenceLinksFound) {
            result[1] = "MULTIPLE_OCC_LINK_FOUND";
            return result;
        } else {
            result[1] = "SUCCESS";
            return result;
        }

    }

    /**
     * Batch route. It refreshes each distinct root part once and builds every path occurrence. It
     * then fetches consumption links for all occurrences in one service call and runs the per-path
     * pass once per upstream part pair.
     */
    private Object callPerformance_updateUsageOptionChoices(AssociationIdentifier[] pathsIdArray, NCServerHolder upstreamNCServerHolder, NCServerHolder downstreamNCServerHolder,
            List<TypeInstanceIdentifier> actualUpstreamParts, List<TypeInstanceIdentifier> newUpstreamParts) throws Exception {
        // The parts are keyed by root identifier, so the loop below can build occurrences without
        // refreshing each path's part.
        Map paths_to_partsMap = getPartTIIToPartMap(pathsIdArray);

        List pathOccurrences = new ArrayList(pathsIdArray.length);

        // For performance, we pre-load all of the occurrences that we will
        // need and do a batch call to get all of the consumption links that
        // depend on these occurrences.
        PartUsesOccurrence[][] occurrenceArrays = new PartUsesOccurrence[pathsIdArray.length][];

        PartPathOccurrence[] partPathOccurrences = new PartPathOccurrence[pathsIdArray.length];
        for (int i = 0; i < pathsIdArray.length; i++) {
            AssociationIdentifier pathId = pathsIdArray[i];
            PartUsesOccurrence[] occurrenceArray = BOMServerHelper.getPartUsesOccurrencesArray(pathId);

            PartPathOccurrence partPathOccurrence = null;
            if (occurrenceArray != null) {
                try {
                    // The HashMap lookup relies on the identifier's equals and hashCode matching
                    // the key stored from the same root context.
                    WTPart part = (WTPart) paths_to_partsMap.get(pathId.getRootContext());

                    partPathOccurrence = (PartPathOccurrence) WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class, PartUsesOccurrence.class, occurrenceArray,
                            part.getMaster());
                } catch (WTException e) {
                    // On failure, both slots for index i stay null, so this path is reported as
                    // having no occurrence link in every pair's pass.
                    continue;
                }
            }

            occurrenceArrays[i] = occurrenceArray;
            partPathOccurrences[i] = partPathOccurrence;

            if (partPathOccurrence != null) {
                pathOccurrences.add(partPathOccurrence);
            }
        }

        // When there are no occurrences or no config specs, the map stays empty and every path
        // counts as having no link.
        Map occurrenceLinks = new HashMap();
        if (!pathOccurrences.isEmpty() && NCServerHolder.doesNavigationCriteriaContainConfigSpecs(upstreamNCServerHolder)) {
            PathOccurrence[] occurrenceArray = (PathOccurrence[]) pathOccurrences.toArray(new PathOccurrence[pathOccurrences.size()]);

            occurrenceLinks = WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(occurrenceArray, upstreamNCServerHolder);
        }

        // The two lists were filled in step by doWork, so index i pairs an old upstream part with
        // its new one.
        Object[][] returnObjects = new Object[actualUpstreamParts.size()][];
        for (int i = 0; i < actualUpstreamParts.size(); i++) {
            returnObjects[i] = updateUsageOptionChoices_performance(pathsIdArray, occurrenceArrays, partPathOccurrences, occurrenceLinks, upstreamNCServerHolder, downstreamNCServerHolder,
                    actualUpstreamParts.get(i), newUpstreamParts.get(i));

        }

        return returnObjects;
    }

    /**
     * Root identifiers are collected in a HashSet so each distinct part is refreshed once.
     * Example: five paths under two roots give one refresh of two parts. The map is built by
     * index, so refresh must return parts in input order.
     */
    private Map<TypeInstanceIdentifier, Persistable> getPartTIIToPartMap(AssociationIdentifier[] pathsIdArray) throws CommandException {
        Set partTIISet = new HashSet();
        for (AssociationIdentifier pathId : pathsIdArray) {
            partTIISet.add(pathId.getRootContext());
        }
        TypeInstanceIdentifier[] partTIIArray = (TypeInstanceIdentifier[]) partTIISet.toArray(new TypeInstanceIdentifier[partTIISet.size()]);
        Persistable[] persistors = ServerCommandDelegateUtility.refresh(partTIIArray);

        Map paths_to_partsMap = new HashMap();
        for (int i = 0; i < partTIIArray.length; i++) {
            paths_to_partsMap.put(partTIIArray[i], persistors[i]);
        }
        return paths_to_partsMap;
    }
}
