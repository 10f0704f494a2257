/*
 * Preserves occurrence-level structure when parts are cut and pasted. One command can gather
 * upstream data for each cut part, create links for the pasted copies, or do both. In the
 * gathering phase, doExecution attaches empty maps and a warning list to the command, and
 * getOccurrenceLinksToPreserve fills them in place. In the creation phase,
 * buildPartUsesOccurrencePathFromUsageLink turns each pasted usage link into a full path
 * identifier under the destination. createOccurrenceLinks then pairs those paths by position with
 * the stored upstreams and saves consumption links. After a bulk save, updatePathInfo swaps
 * temporary uses-occurrence identifiers for persisted ones in the shared maps.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.CommandHelper;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.associativity.common.PreserveOccurrencesCommand;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import wt.associativity.ConsumptionLink;
import wt.associativity.LightWeightPath;
import wt.associativity.WTAssociativityHelper;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

/**
 * Holds no per-call state in fields, so every result travels back only through the command object.
 */
public class PreserveOccurrencesCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable {


    /**
     * Remote worker called once per cut path with the path and a starting_from_tail flag. Its
     * result, when not null, replaces that path in the working array.
     */
    private static final String GET_PERSISTED_PATH_REMOTE_WORKER = "com.lorlevik.core.foundation.associativity.server.impl.GetPersistedPathRemoteWorker";

    /**
     * Accepts only a PreserveOccurrencesCommand. The two flags choose which phases run, gathering
     * first and creation second. The command's source is set as the result either way.
     */
    protected Command doExecution(Command command) throws CommandException {


        try {

            // cast command to the expected type
            if (!(command instanceof PreserveOccurrencesCommand)) {
                throw new IllegalCommandArgumentException("Bad command. Expected: PreserveOccurrencesCommand");
            }
            PreserveOccurrencesCommand preserveCommand = (PreserveOccurrencesCommand) command;

            // get the list of path AssociationIdentifiers from client

            AssociationIdentifier[] pathAIArray = preserveCommand.getSourcePathAIs();
            TypeInstanceIdentifier destinationPathTII = preserveCommand.getDestinationPathTII();
            AssociationIdentifier[] sourcePathAIArrayClone = null;
            // Copies the array element by element because getOccurrenceLinksToPreserve overwrites
            // entries with persisted identifiers. The copy keeps those writes out of the array
            // returned by getSourcePathAIs. A null source array stays null.
            if (pathAIArray != null) {
                sourcePathAIArrayClone = new AssociationIdentifier[pathAIArray.length];
                for (int i = 0; i < pathAIArray.length; i++) {
                    sourcePathAIArrayClone[i] = pathAIArray[i];
                }
            }

            if (preserveCommand.isGetOccurrenceLinksToPreserve()) {

                Vector<String> partsWithWarning = new Vector<String>();
                // Each container is attached to the command before it is filled, so the filled
                // state is what the command carries back.
                preserveCommand.setPartsWithWarning(partsWithWarning);

                HashMap<TypeInstanceIdentifier, ArrayList<LightWeightPath>> allMap = new HashMap<TypeInstanceIdentifier, ArrayList<LightWeightPath>>();
                preserveCommand.setCutPartsAndUpstreamPathAIs(allMap);

                HashMap<TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>> allUpstreamLinksMap = new HashMap<TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>>();
                preserveCommand.setCutPartsAndUpstreamPathOccurrenceTIIs(allUpstreamLinksMap);

                getOccurrenceLinksToPreserve(allMap, partsWithWarning, sourcePathAIArrayClone, destinationPathTII, allUpstreamLinksMap);

            }

            if (preserveCommand.isCreateOccurrenceLinks()) {
                // createOccurrenceLinks reads the upstream maps from the command, not from this
                // call's locals. It therefore uses whatever the gathering phase or the caller
                // stored there, and it does nothing when the upstream map is null or empty.
                HashMap<TypeInstanceIdentifier, List<TypeInstanceIdentifier>> partAndUsageLinks = preserveCommand.getNewlyPastedPartAndUsages();

                HashMap<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>> newlyPastedDownstreamPaths = buildPartUsesOccurrencePathFromUsageLink(
                        partAndUsageLinks, destinationPathTII);

                // Replacements are collected only when at least one cut point produced pasted
                // paths. Otherwise no links are attempted and allReplacements is never set on the
                // command.
                if (newlyPastedDownstreamPaths != null && !newlyPastedDownstreamPaths.isEmpty()) {
                    HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allReplacements = new HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>();
                    preserveCommand.setAllOccurrenceReplacements(allReplacements);

                    createOccurrenceLinks(preserveCommand.getCutPartsAndUpstreamPathAIs(), destinationPathTII, newlyPastedDownstreamPaths, allReplacements,
                            preserveCommand.getCutPartsAndUpstreamPathOccurrenceTIIs());

                }

            }

            // set the result
            command.setResult(preserveCommand.getSource());



        } catch (Exception e) {
            // CommandExceptions, including the type check above, pass through unchanged. Any other
            // exception, such as a WTException from persistence, is wrapped.
            if (e instanceof CommandException) {
                throw(CommandException) e;
            } else {
                throw new CommandException(e);
            }
        }
        return command;
    }

    // This method will compute the AssociationIdentifiers for the copied part occurrences clubbed as per
    // upstream Link Identification and return upstream occurrence AssociationIdentifiers, mapped against
    // cut point part identifiers.
    // This method will also gather the list of parts where part is not present
    public void getOccurrenceLinksToPreserve(HashMap<TypeInstanceIdentifier, ArrayList<LightWeightPath>> allMap, Vector<String> partsWithWarning,
            AssociationIdentifier[] cutParts, TypeInstanceIdentifier destinationPathTII,
            Map<TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>> allUpstreamLinksMap) throws Exception {

        // Keyed by the upstream path as a list of occurrence identifiers, so cut paths that share
        // an equal upstream path are grouped under one key.
        Map<LightWeightPath, List<AssociationIdentifier>> location = new HashMap<LightWeightPath, List<AssociationIdentifier>>();// reverse map

        // Taken before the loop below replaces entries of cutParts. These identifiers are used
        // later to recognise upstreams that start inside the copied selection.
        List<TypeInstanceIdentifier> copiedPartOccurrenceLinks = new ArrayList<TypeInstanceIdentifier>();

        for (int i = 0; i < cutParts.length; i++) {
            AssociationIdentifier ai = cutParts[i];
            TypeInstanceIdentifier copiedOccurrenceLinkTII = PathAssistanceHelper.getOccurrenceLinkTII(ai);
            copiedPartOccurrenceLinks.add(copiedOccurrenceLinkTII);
        }

        // array[i] holds the path occurrence rebuilt for cut path i. It stays null when no
        // persisted identifier or no uses occurrences are found, and then no consumption links are
        // searched for that path.
        PartPathOccurrence[] array = new PartPathOccurrence[cutParts.length];
        for (int i = 0; i < cutParts.length; i++) {
            HashMap<String, Object> rwParams = new HashMap<String, Object>(2);
            rwParams.put("path_ai", cutParts[i]);
            rwParams.put("starting_from_tail", true);
            // The remote worker receives the current path with starting_from_tail set to true.
            AssociationIdentifier persistedSuffixIdentifier = (AssociationIdentifier) RemoteWorkerHandler.handleRemoteWorker(GET_PERSISTED_PATH_REMOTE_WORKER,
                    rwParams);

            if (persistedSuffixIdentifier != null) {
                // From here on cutParts[i] is the persisted identifier, so the cut point taken
                // from its tail and the entries added to location both refer to it.
                cutParts[i] = persistedSuffixIdentifier;
                PartUsesOccurrence[] suffixOccurrences = BOMServerHelper.getPartUsesOccurrencesArray(cutParts[i]);
                if (suffixOccurrences != null) {

                    try {
                        // The parent of the last uses occurrence's usage link supplies the master
                        // that roots the rebuilt path occurrence.
                        WTPartMaster master = ((WTPartUsageLink) suffixOccurrences[suffixOccurrences.length - 1].getLink()).getUsedBy().getMaster();
                        PartPathOccurrence endOccurrence = (PartPathOccurrence) WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(
                                PartPathOccurrence.class, PartUsesOccurrence.class, suffixOccurrences, master);
                        array[i] = endOccurrence;
                    } catch (Exception e) {
                        // A failure records a warning and skips the rest of this cut path, so no
                        // upstream list is added for it.
                        e.printStackTrace();
                        setWarningForPart(partsWithWarning, cutParts[i]);
                        continue;
                    }
                }

            }

            WTCollection consumptionLinks = null;
            if (array[i] != null)
                consumptionLinks = WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(array[i]);
            // A cut path with no path occurrence or no consumption links is warned about, but
            // still receives an empty upstream list below.
            if (consumptionLinks == null || consumptionLinks.isEmpty()) {
                setWarningForPart(partsWithWarning, cutParts[i]);
                consumptionLinks = new wt.fc.collections.WTArrayList(); // an empty list keeps this path's place
            }
            // Cut paths that share a tail share one entry here, and each adds its own inner list
            // in loop order. Index i of that list therefore belongs to the i-th processed
            // occurrence of the part, which createOccurrenceLinks pairs with the i-th pasted path.
            TypeInstanceIdentifier cutPoint = cutParts[i].getTail();
            List<List<TypeInstanceIdentifier>> upstreamLinksListsForThisCutPoint = allUpstreamLinksMap.get(cutPoint);
            if (upstreamLinksListsForThisCutPoint == null) {
                upstreamLinksListsForThisCutPoint = new ArrayList<List<TypeInstanceIdentifier>>();
                allUpstreamLinksMap.put(cutPoint, upstreamLinksListsForThisCutPoint);
            }
            List<TypeInstanceIdentifier> upstreamLinksTIIsForThisCutPoint = new ArrayList<TypeInstanceIdentifier>(consumptionLinks.size());
            for (Iterator iterator = consumptionLinks.persistableIterator(); iterator.hasNext();) {
                ConsumptionLink link = (ConsumptionLink) iterator.next();

                PartPathOccurrence upstream = (PartPathOccurrence) link.getUpstream();
                TypeInstanceIdentifier nextUpstreamPartLinkIdentifier = (TypeInstanceIdentifier) TypeIdentifierUtility.getTypeInstanceIdentifier(upstream);

                LightWeightPath occurrenceLinkIdVector = new LightWeightPath();
                // Flattens the upstream path occurrence into the occurrence identifiers along its
                // path. That sequence serves both as the key in location and as the source of the
                // first-element test below.
                Vector<TypeInstanceIdentifier> identifiersVector = BOMServerHelper.pathToVectorOfOccurrenceTII(upstream, null);
                occurrenceLinkIdVector.addAll(identifiersVector);


                // skip the copied portion which comes as upstream path
                TypeInstanceIdentifier firstPartIdentifier = (TypeInstanceIdentifier) occurrenceLinkIdVector.firstElement();
                // This skips upstreams that begin inside the copied structure, so no link is
                // created to the pasted path from the copied structure itself.
                if (copiedPartOccurrenceLinks.contains(firstPartIdentifier)) {
                    continue;
                }
                // Only upstreams that pass the copied-structure check are recorded, both as
                // path-occurrence identifiers for this cut path and in the reverse map.
                upstreamLinksTIIsForThisCutPoint.add(nextUpstreamPartLinkIdentifier);

                List<AssociationIdentifier> list = location.get(occurrenceLinkIdVector);
                if (list == null) {
                    list = new ArrayList<AssociationIdentifier>();
                    location.put(occurrenceLinkIdVector, list);
                }
                list.add(cutParts[i]);
            }
            upstreamLinksListsForThisCutPoint.add(upstreamLinksTIIsForThisCutPoint);
        }


        // fill the information of cut parts and its upstream paths in order.
        Set<Entry<LightWeightPath, List<AssociationIdentifier>>> set = location.entrySet();
        // Inverts location into allMap. For example, if cut path C with tail T is consumed by
        // upstream paths U1 and U2, allMap[T] ends up holding U1 and U2. The order inside each
        // list follows location's hash iteration order.
        for (Entry<LightWeightPath, List<AssociationIdentifier>> entry : set) {
            List<AssociationIdentifier> list = entry.getValue();
            for (AssociationIdentifier ai : list) {
                TypeInstanceIdentifier cutPartTII = ai.getTail();
                ArrayList<LightWeightPath> vector = new ArrayList<LightWeightPath>();
                // Existing lists are reused, so several cut paths with the same tail accumulate
                // into one list.
                if (allMap.containsKey(cutPartTII))
                    vector = allMap.get(cutPartTII);
                vector.add(entry.getKey());
                allMap.put(cutPartTII, vector);
            }
        }

    }

    /**
     * Adds the name of the path's tail part, but only when the tail's type descends from the part
     * type and it refreshes to a part. Names are deduplicated, so two cut paths ending in
     * same-named parts produce one warning.
     */
    private void setWarningForPart(Vector<String> partsWithWarning, AssociationIdentifier ai) throws Exception {
        // set up the warning message for the part
        TypeInstanceIdentifier partTII = ai.getTail();
        if (partTII.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
            WTPart part = (WTPart) ServerCommandDelegateUtility.refresh(partTII);
            if (part != null) {
                String partName = part.getName();
                if (!partsWithWarning.contains(partName)) {
                    partsWithWarning.add(partName);
                }
            }
        }


    }

    // This method will build the usesOccurrence path, which is usesoccurrence chain not relative
    // to selection made.
    public HashMap<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>> buildPartUsesOccurrencePathFromUsageLink(
            HashMap<TypeInstanceIdentifier, List<TypeInstanceIdentifier>> partAndUsageLinks, TypeInstanceIdentifier destinationPathTII) throws Exception {

        // A null input yields null, which doExecution treats the same as an empty result.
        if (partAndUsageLinks == null) {
            return null;
        }

        // Maps each cut point to the uses occurrences persisted for its pasted usage links.
        HashMap<TypeInstanceIdentifier, Vector<PartUsesOccurrence>> allPartPastedOccurrenceLinks =
                new HashMap<TypeInstanceIdentifier, Vector<PartUsesOccurrence>>();

        Set<Entry<TypeInstanceIdentifier, List<TypeInstanceIdentifier>>> entries = partAndUsageLinks.entrySet();
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            Entry<TypeInstanceIdentifier, List<TypeInstanceIdentifier>> entry = (Entry<TypeInstanceIdentifier, List<TypeInstanceIdentifier>>) iterator
                    .next();
            TypeInstanceIdentifier cutPoint = entry.getKey();

            Vector<PartUsesOccurrence> usesOccs = new Vector<PartUsesOccurrence>();
            List<TypeInstanceIdentifier> vector = entry.getValue();

            // refresh all usage links and get corresponding partUsesOccurrence
            Persistable[] links =
                    ServerCommandDelegateUtility.refresh(vector.toArray(new TypeInstanceIdentifier[vector.size()]));
            for (int i = 0; i < links.length; i++) {
                // Occurrences are populated and persisted per usage link and then concatenated for
                // the cut point. For example, two links returning two occurrences each give that
                // cut point four.
                Vector occs = BOMTransformationHelper.populateAndPersistOccurrencesOnUsage((WTPartUsageLink) links[i]);
                if (occs != null)
                    usesOccs.addAll(occs);

            }

            // Cut points whose links yield no occurrences get no entry, so createOccurrenceLinks
            // skips them later.
            if (usesOccs.isEmpty()) {
                continue;
            }

            allPartPastedOccurrenceLinks.put(cutPoint, usesOccs);

        }

        // build the map with path Occurrence AssociationIdentifiers for the parts pasted

        HashMap<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>> newlyPastedDownstreamPaths = new HashMap<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>>();

        // The pasted parent is the destination's tail when the destination is a path; otherwise it
        // is the destination itself.
        TypeInstanceIdentifier pastedPartTII = destinationPathTII;
        if (destinationPathTII instanceof AssociationIdentifier)
            pastedPartTII = ((AssociationIdentifier) destinationPathTII).getTail();

        Set<Entry<TypeInstanceIdentifier, Vector<PartUsesOccurrence>>> occurrenceEntries =
                allPartPastedOccurrenceLinks.entrySet();

        for (Iterator iterator = occurrenceEntries.iterator(); iterator.hasNext();) {
            Entry<TypeInstanceIdentifier, Vector<PartUsesOccurrence>> entry = (Entry<TypeInstanceIdentifier, Vector<PartUsesOccurrence>>) iterator
                    .next();
            TypeInstanceIdentifier child = entry.getKey();
            Vector<PartUsesOccurrence> pastedUsesOccList = entry.getValue();
            ArrayList<AssociationIdentifier> pathAIs = new ArrayList<AssociationIdentifier>();
            // now build the path and path AssociationIdentifiers
            for (int i = 0; i < pastedUsesOccList.size(); i++) {
                PartUsesOccurrence uo = pastedUsesOccList.get(i);
                TypeInstanceIdentifier usesOccurrenceTII = TypeIdentifierUtility.getTypeInstanceIdentifier(uo);
                TypeInstanceIdentifier usesLinkTII = TypeIdentifierUtility.getTypeInstanceIdentifier((WTPartUsageLink) uo.getLink());
                // Builds the chain parent to usage link to uses occurrence to child and merges it
                // into one identifier. For example, destination path A..P, link L, occurrence U
                // and cut part C give A..P, L, U, C after the prefix merge below.
                AssociationIdentifier ai1 =
                        OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI.newAssociationIdentifier(pastedPartTII, usesLinkTII);
                AssociationIdentifier ai2 = OccurrenceHelper.getConstants().LINK_TO_USES_ATI.newAssociationIdentifier(usesLinkTII, usesOccurrenceTII);
                AssociationIdentifier ai3 = OccurrenceHelper.getConstants().USES_TO_ACTUAL_CHILD_ATI.newAssociationIdentifier(usesOccurrenceTII, child);
                AssociationIdentifier ai = (AssociationIdentifier) ai1.merge(ai2);
                ai = (AssociationIdentifier) ai.merge(ai3);

                AssociationIdentifier pathID = ai;
                // Without a destination path, the identifier starts at the pasted parent itself.
                if (destinationPathTII instanceof AssociationIdentifier) {
                    pathID = (AssociationIdentifier) ((AssociationIdentifier) destinationPathTII).merge(ai);
                }
                pathAIs.add(pathID);
            }

            // Keys are the cut points from partAndUsageLinks, which createOccurrenceLinks matches
            // against the cut-part keys of the upstream maps.
            newlyPastedDownstreamPaths.put(entry.getKey(), pathAIs);

        }


        return newlyPastedDownstreamPaths;

    }

    // based on consumptionlink type: PartLink or partOccurrence create links.
    // for partOccurrence links also create PartPathOccurrence
    public HashMap<TypeInstanceIdentifier, ArrayList<TypeInstance>> createOccurrenceLinks(
            HashMap<TypeInstanceIdentifier, ArrayList<LightWeightPath>> upstreamPathsMap, TypeInstanceIdentifier destinationPathTII,
            HashMap<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>> pastedDownstreamPathsMap,
            HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allReplacements, Map<TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>> allUpstreamLinksMap)
            throws Exception {

        // Every return is null. The method's effects are the saved links and the in-place updates
        // to the passed maps and to allReplacements.
        if (upstreamPathsMap == null || upstreamPathsMap.isEmpty()) {
            return null;
        }

        TypeInstanceIdentifier pastePart = destinationPathTII;
        if (destinationPathTII instanceof AssociationIdentifier) {
            pastePart = ((AssociationIdentifier) destinationPathTII).getTail();
        }

        Set<Entry<TypeInstanceIdentifier, ArrayList<LightWeightPath>>> upstreamPathsMapEntries = upstreamPathsMap.entrySet();
        for (Iterator iterator = upstreamPathsMapEntries.iterator(); iterator.hasNext();) {
            Entry<TypeInstanceIdentifier, ArrayList<LightWeightPath>> entry = (Entry<TypeInstanceIdentifier, ArrayList<LightWeightPath>>) iterator.next();
            TypeInstanceIdentifier cutPartTII = entry.getKey();

            ArrayList<LightWeightPath> upstreamPaths = entry.getValue();

            // Cut parts with no pasted copies are skipped.
            ArrayList<AssociationIdentifier> downStreamPastedPaths = pastedDownstreamPathsMap.get(cutPartTII);
            if (downStreamPastedPaths == null || downStreamPastedPaths.isEmpty()) {
                continue;
            }

            // When the maps come from getOccurrenceLinksToPreserve, every key of upstreamPathsMap
            // has a non-empty list here, so the occurrence branch is taken. The direct branch
            // below runs only for keys without such a list.
            List<List<TypeInstanceIdentifier>> allUpStreamLinksTIIs = allUpstreamLinksMap.get(cutPartTII);
            TypeInstance consumptionTI = TypeInstanceFactory.newTypeInstance(cutPartTII);

            // upstream occurrence links exist: create ConsumptionLinks between the upstream occurrences and
            // the saved path occurrences of the pasted parts
            if (allUpStreamLinksTIIs != null && !allUpStreamLinksTIIs.isEmpty()) {

                // Pairs entries by position up to the shorter count. For example, three source
                // occurrences and two pasted paths create links only for pairs 0 and 1.
                int downstreamSize = allUpStreamLinksTIIs.size();

                if (downStreamPastedPaths.size() < downstreamSize)
                    downstreamSize = downStreamPastedPaths.size();
                // Caches the saved path occurrence per pasted path, so several upstream links for
                // one pasted path attach to a single downstream occurrence.
                Map<AssociationIdentifier, PartPathOccurrence> saved = new HashMap<AssociationIdentifier, PartPathOccurrence>();
                for (int i = 0; i < downstreamSize; i++) {
                    List<TypeInstanceIdentifier> upstreamLinksTIIs = allUpStreamLinksTIIs.get(i);
                    AssociationIdentifier pastedPathAI = downStreamPastedPaths.get(i);


                    // upstream occurrence links tii
                    for (TypeInstanceIdentifier upsLink : upstreamLinksTIIs) {
                        PartPathOccurrence upstreamPartPathOccurrence = (PartPathOccurrence) ServerCommandDelegateUtility.refresh(upsLink);


                        PartPathOccurrence savedPathOccurrence = saved.get(pastedPathAI);
                        if (savedPathOccurrence == null) {


                            // Each element of the pasted path is refreshed and cast to a uses
                            // occurrence to rebuild the path occurrence.
                            LightWeightPath downStreamPathVector = BOMHelper.getLightWeightPath(pastedPathAI);
                            TypeInstanceIdentifier[] pathLinkTIIs = new TypeInstanceIdentifier[downStreamPathVector.size()];
                            downStreamPathVector.toArray(pathLinkTIIs);
                            Persistable[] occurrences = ServerCommandDelegateUtility.refresh(pathLinkTIIs);
                            PartUsesOccurrence[] newlyPastedOccurrences = new PartUsesOccurrence[downStreamPathVector.size()];
                            for (int j = 0; j < occurrences.length; j++) {
                                newlyPastedOccurrences[j] = (PartUsesOccurrence) occurrences[j];
                            }


                            PartUsesOccurrence pastedOccurrence =
                                    (PartUsesOccurrence) ServerCommandDelegateUtility.refresh((TypeInstanceIdentifier) downStreamPathVector.lastElement());
                            if (pastedOccurrence == null) {
                                // If the last occurrence cannot be refreshed, the remaining
                                // upstream links of this pair are abandoned and the next pair is
                                // tried.
                                break;
                            }
                            // Uses the parent master of the last usage link as the root, just as
                            // the gathering phase rebuilt its path occurrences.
                            WTPartMaster parentMaster = ((WTPartUsageLink) pastedOccurrence.getLinkReference().getObject()).getUsedBy()
                                    .getMaster();

                            PartPathOccurrence pastedPathOccurrence =
                                    (PartPathOccurrence) WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class,
                                            PartUsesOccurrence.class, newlyPastedOccurrences, parentMaster);

                            // The saved result, not the unsaved build, is what the consumption
                            // link points to.
                            PartPathOccurrence pastedOcc =
                                    (PartPathOccurrence) WTAssociativityHelper.savePathOccurrenceRecursivelyMulti(pastedPathOccurrence, true);
                            savedPathOccurrence = pastedOcc;
                        }

                        if (upstreamPartPathOccurrence != null && savedPathOccurrence != null) {
                            ConsumptionLink link =
                                    WTAssociativityHelper.service.createConsumptionLink(upstreamPartPathOccurrence, savedPathOccurrence);

                            link = (ConsumptionLink) PersistenceHelper.manager.save(link);

                            // The downstream read from the saved link replaces the cached
                            // occurrence, so later links for this pasted path reuse the persisted
                            // object.
                            savedPathOccurrence = (PartPathOccurrence) link.getDownstream();
                            saved.put(pastedPathAI, savedPathOccurrence);
                        }
                    }
                }

            } else { // no occurrenceLinks, so direct consumptionLinks
                // Direct branch: the i-th upstream path is paired with the i-th pasted path up to
                // the shorter list. Each link is staged as a new association under the cut part in
                // one type instance.
                int downstreamSize = upstreamPaths.size();
                if (downStreamPastedPaths.size() < downstreamSize)
                    downstreamSize = downStreamPastedPaths.size();
                for (int i = 0; i < downstreamSize; i++) {
                    LightWeightPath upstreamPath = upstreamPaths.get(i);
                    LightWeightPath downStreamPathVector = BOMHelper.getLightWeightPath(downStreamPastedPaths.get(i));

                    TypeInstance linkTI = BOMHelper.createConsumptionLinkTI(upstreamPath, downStreamPathVector);
                    TypeInstanceIdentifier consumptionLinkTII = (TypeInstanceIdentifier) linkTI.getIdentifier();

                    AssociationIdentifier ai =
                            AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_ATI.newAssociationIdentifier(cutPartTII, consumptionLinkTII);

                    consumptionTI.merge(linkTI, ai);
                    consumptionTI.setState(ai, State.NEW);
                }

                // All staged links for this cut part are saved in one call. The returned instance
                // carries the mapping from temporary to persisted identifiers.
                TypeInstance persitentStatesTI = CommandHelper.save(consumptionTI);

                // Runs once per cut part, so the paths used by later cut parts already carry
                // persisted uses-occurrence identifiers.
                updatePathInfo(persitentStatesTI, upstreamPathsMap, pastedDownstreamPathsMap, allReplacements);


            }
        }

        return null;

    }


    /**
     * Rewrites temporary identifiers in both path maps in place and records each pair in
     * allReplacements.
     */
    private void updatePathInfo(TypeInstance persitentStatesTI, HashMap<TypeInstanceIdentifier, ArrayList<LightWeightPath>> upstreamPathsMap,
            HashMap<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>> pastedDownstreamPathsMap,
            HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allReplacements) throws WTException {


        HashMap replacements = persitentStatesTI.getReplacements();

        if (replacements == null)
            return;


        // Iterating a clone keeps the entries usable even if clearReplacements empties the map
        // that getReplacements returned.
        HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> clonedReplacements =
                (HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>) replacements.clone();// need to update both maps and clear
                                                                                               // previous references
        persitentStatesTI.clearReplacements();

        Set<Entry<TypeInstanceIdentifier, TypeInstanceIdentifier>> replacementsEntries = clonedReplacements.entrySet();
        for (Iterator iterator2 = replacementsEntries.iterator(); iterator2.hasNext();) {
            Entry<TypeInstanceIdentifier, TypeInstanceIdentifier> replaceEntry = (Entry<TypeInstanceIdentifier, TypeInstanceIdentifier>) iterator2.next();
            TypeInstanceIdentifier tmpTII = replaceEntry.getKey();
            TypeInstanceIdentifier newTII = replaceEntry.getValue();
            // Only uses-occurrence identifiers are propagated; replacements of any other type are
            // dropped.
            if (tmpTII.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {

                // upstreamPathsMap

                Set<Entry<TypeInstanceIdentifier, ArrayList<LightWeightPath>>> entrySet = upstreamPathsMap.entrySet();
                for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                    Entry<TypeInstanceIdentifier, ArrayList<LightWeightPath>> upstreamEntry = (Entry<TypeInstanceIdentifier, ArrayList<LightWeightPath>>) iterator
                            .next();

                    ArrayList<LightWeightPath> linkObjects = upstreamEntry.getValue();

                    for (int j = 0; j < linkObjects.size(); j++) {
                        LightWeightPath eachLinks = linkObjects.get(j);
                        // Replaces the first match at the same position. For example, path [X, T1,
                        // Y] with T1 mapped to P1 becomes [X, P1, Y].
                        if (eachLinks.contains(tmpTII)) {
                            int index = eachLinks.indexOf(tmpTII);
                            eachLinks.remove(tmpTII);
                            eachLinks.insertElementAt(newTII, index);
                        }
                    }
                }

                // pastedDownstreamPathsMap

                Set<Entry<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>>> entrySet2 = pastedDownstreamPathsMap.entrySet();
                for (Iterator iterator = entrySet2.iterator(); iterator.hasNext();) {
                    Entry<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>> pastedEntry =
                            (Entry<TypeInstanceIdentifier, ArrayList<AssociationIdentifier>>) iterator.next();

                    ArrayList<AssociationIdentifier> pathIs = pastedEntry.getValue();

                    for (int j = 0; j < pathIs.size(); j++) {
                        AssociationIdentifier eachLinks = pathIs.get(j);
                        // Each rebuilt identifier is stored back at the same index, so the lists
                        // held by callers see the new values.
                        pathIs.set(j, ((AssociationIdentifier) eachLinks.replace(tmpTII, newTII)));
                    }
                }

                if (allReplacements != null) {
                    allReplacements.put(tmpTII, newTII);
                }



            }

        }
    }



}
