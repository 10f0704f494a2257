/*
 * Turns BOM usage paths into occurrence paths. For each usage path, paired with navigation
 * criteria, it builds one association identifier per occurrence along the path. doWork unpacks a
 * parameter map. The public overloads turn the criteria holders into server holders and resolve
 * every path element to a persistable in a single refresh. The private overload then works in
 * batches: one occurrence query for all usage links, one validation call for all occurrences, then
 * path building per usage. Each link's list of paths is merged entry by entry with the next link's
 * list, and results stay aligned by index with the input usages.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.bean.PersistableToTypeInstanceTranslatorCommand;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.occurrence.OccurrenceHelper;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.config.ConfigHelper;

/**
 * 
 * Calculates path AIs for occurrences under usage links taking into account the associated navigation criteria.
 * 
 */
public class CreateOccurrenceLinksFromUsageLinksRemoteWorker extends RemoteWorker
{
    /**
     * Resource bundle used for the localized error thrown when an occurrence fails validation.
     */
    private static final String RESOURCE = "wt.associativity.associativityResource";

    /**
     * USAGE_LINKS may hold one association identifier or an array, and NAVIGATION_CRITERIA_HOLDER
     * one holder or an array.
     */
    public Object doWork(Object params) throws Exception
    {
        Object usageLinks = ((HashMap) params).get("USAGE_LINKS");
        Object navigationCriteriaHolder = ((HashMap) params).get("NAVIGATION_CRITERIA_HOLDER");

        AssociationIdentifier[] usageIDs = null;
        if (usageLinks instanceof AssociationIdentifier)
        {
            usageIDs = new AssociationIdentifier[1];
            usageIDs[0] = (AssociationIdentifier) usageLinks;
        }
        else if (usageLinks instanceof AssociationIdentifier[])
        {
            usageIDs = (AssociationIdentifier[]) usageLinks;
        }
        NavigationCriteriaHolder[] nch = null;
        // A single holder is shared by every usage, e.g. three usages and one holder give an array
        // of three references to that holder.
        if (navigationCriteriaHolder instanceof NavigationCriteriaHolder)
        {
            nch = new NavigationCriteriaHolder[usageIDs.length];
            for (int i = 0; i < usageIDs.length; i++)
            {
                nch[i] = (NavigationCriteriaHolder) navigationCriteriaHolder;
            }
        }
        else if (navigationCriteriaHolder instanceof NavigationCriteriaHolder[])
        {
            nch = (NavigationCriteriaHolder[]) navigationCriteriaHolder;
        }

        // Each usage needs its own holder, because the private overload reads ncsh[i] for each
        // usage index i.
        if (usageIDs.length != nch.length)
        {
            throw new Exception("Invalid argument format, number of pathAIs and NC holders must be same");
        }
        List resultList = createOccurrenceLinksFromUsageLinks(usageIDs, nch);
        Object result = null;
        // The result shape follows the input shape: a single usage gets back its one inner list,
        // an array gets the whole list.
        if (usageLinks instanceof AssociationIdentifier)
        {
            result = resultList.get(0);
        }
        else
        {
            result = resultList;
        }
        return result;
    }

    /**
     * Calculates path AIs for occurrences underneath the given usage links. The path AIs are built based on the
     * navigation criteria holders specified for each of the usages.
     * 
     * @param usageIDs the usage links
     * @param nch the navigation criteria holders
     * @return list of list of AssociationIdentifiers - path AIs
     * @throws Exception
     */
    public static List<List<AssociationIdentifier>> createOccurrenceLinksFromUsageLinks(AssociationIdentifier[] usageIDs, NavigationCriteriaHolder[] nch) throws Exception
    {
        if (usageIDs == null || nch == null)
        {
            return null;
        }

        // Equal holders share one server holder, so a holder repeated by doWork is converted only
        // once.
        NCServerHolder[] ncsh = new NCServerHolder[nch.length];

        // use a cache map of the NCH -> NCSH
        Map<NavigationCriteriaHolder, NCServerHolder> nchToNCSHMap = new HashMap<NavigationCriteriaHolder, NCServerHolder>();
        for (int i = 0; i < nch.length; i++)
        {
            NCServerHolder ncsh_i = nchToNCSHMap.get(nch[i]);
            if (ncsh_i == null)
            {
                ncsh_i = NavigationCriteriaHolderServerHelper.getNCServerHolder(nch[i]);
                nchToNCSHMap.put(nch[i], ncsh_i);
            }
            ncsh[i] = ncsh_i;
        }

        return createOccurrenceLinksFromUsageLinks(usageIDs, ncsh);
    }

    /**
     * Calculates path AIs for occurrences underneath the given usage links. The path AIs are built based on the
     * navigation criteria holders specified for each of the usages.
     * 
     * @param usageIDs the usage links
     * @param ncsh the navigation criteria holders
     * @return list of list of AssociationIdentifiers - path AIs
     * @throws Exception
     */
    public static List<List<AssociationIdentifier>> createOccurrenceLinksFromUsageLinks(AssociationIdentifier[] usageIDs, NCServerHolder[] ncsh) throws Exception
    {
        if (usageIDs == null || ncsh == null)
        {
            return null;
        }

        // Each path becomes its element identifiers, tail first and root last; a null usage gives
        // a null list so indices stay aligned.
        List<List<TypeInstanceIdentifier>> tiiLists = convertAssociationIdentifierToArray(usageIDs);
        // Every element of every path is resolved to a persistable before any path is built, since
        // the steps below test element types through this map.
        Map<TypeInstanceIdentifier, Persistable> map = getTIIToPersistableMap(tiiLists);

        return createOccurrenceLinksFromUsageLinks(usageIDs, ncsh, tiiLists, map);
    }

    private static List<List<AssociationIdentifier>> createOccurrenceLinksFromUsageLinks(AssociationIdentifier[] usageIDs, NCServerHolder[] ncsh, List<List<TypeInstanceIdentifier>> tiiLists, Map<TypeInstanceIdentifier, Persistable> map) throws Exception
    {
        // collect the usage links with their navigation criteria
        List<WTPartUsageLink> allLinks = new ArrayList<WTPartUsageLink>();
        // Parallel to allLinks: entry i is the criteria to validate link i's occurrences with. A
        // link reached by several usages appears once per usage.
        List<NCServerHolder> allNCs = new ArrayList<NCServerHolder>();

        for (int i = 0; i < usageIDs.length; i++)
        {
            AssociationIdentifier usageID = usageIDs[i];
            NCServerHolder navCriteria = ncsh[i];
            // Usages without config specs in their criteria are skipped here and get null in the
            // result below.
            if (usageID != null && NCServerHolder.doesNavigationCriteriaContainConfigSpecs(navCriteria))
            {
                List<TypeInstanceIdentifier> tiiList = tiiLists.get(i);
                // add the set of part usage links
                TypeInstanceIdentifier[] tiis = tiiList.toArray(new TypeInstanceIdentifier[tiiList.size()]);
                for (int m = 0; m < tiis.length; m++)
                {
                    Object tiiObj = map.get(tiis[m]);
                    if (tiiObj instanceof WTPartUsageLink)
                    {
                        allLinks.add((WTPartUsageLink) tiiObj);
                        allNCs.add(navCriteria);
                    }
                }
            }
        }

        // map each link to occurrence set
        Map<WTPartUsageLink, List<PartUsesOccurrence>> oMap = new HashMap<WTPartUsageLink, List<PartUsesOccurrence>>();
        // Seeds an empty list for each distinct link, so links without occurrences still have a
        // list to fill and to read later.
        for (int m = 0; m < allLinks.size(); m++)
        {
            WTPartUsageLink link = allLinks.get(m);
            List<PartUsesOccurrence> occList = oMap.get(link);
            if (occList == null)
            {
                oMap.put(link, new ArrayList<PartUsesOccurrence>());
            }
        }
        // One query covers all links; each row is a pair of a link and one of its occurrences,
        // appended to that link's list.
        QueryResult qr = OccurrenceHelper.service.getOccurrences(new Vector(allLinks));
        while (qr != null && qr.hasMoreElements())
        {
            Object[] result = (Object[]) qr.nextElement();

            WTPartUsageLink link = (WTPartUsageLink) result[0];
            PartUsesOccurrence occ = (PartUsesOccurrence) result[1];
            List occList = oMap.get(link);
            occList.add(occ);

        }

        // build list of occurrences
        List<PartUsesOccurrence> aList = new ArrayList<PartUsesOccurrence>();
        List<NCServerHolder> nList = new ArrayList<NCServerHolder>();
        // A link collected twice adds its occurrences twice, each paired with the criteria of the
        // usage it came from, keeping aList and nList aligned.
        for (int i = 0; i < allLinks.size(); i++)
        {
            WTPartUsageLink link = allLinks.get(i);
            NCServerHolder nc = allNCs.get(i);
            List<PartUsesOccurrence> occList = oMap.get(link);
            for (PartUsesOccurrence occ : occList)
            {
                aList.add(occ);
                nList.add(nc);
            }
        }

        // validate the list of occurrences
        Map<PartUsesOccurrence, Boolean> validateMap = new HashMap<PartUsesOccurrence, Boolean>();

        // Validation runs as one batch whose flags line up with allOccs by index. If one
        // occurrence appears with several criteria, the flag stored last wins.
        if (aList.isEmpty() == false)
        {
            PartUsesOccurrence[] allOccs = aList.toArray(new PartUsesOccurrence[aList.size()]);
            boolean[] allFlags = WTAssociativityHelper.validateUsesOccurrence(allOccs, nList.toArray(new NCServerHolder[nList.size()]));
            for (int m = 0; m < allOccs.length; m++)
            {
                validateMap.put(allOccs[m], allFlags[m]);
            }
        }

        List<List<AssociationIdentifier>> allPathAIS = new ArrayList<List<AssociationIdentifier>>();
        // Build path AIs
        for (int index = 0; index < usageIDs.length; index++)
        {
            AssociationIdentifier usageID = usageIDs[index];
            NCServerHolder navCriteria = ncsh[index];
            List<TypeInstanceIdentifier> tiiList = tiiLists.get(index);
            // Same test as the collection step, so oMap has a list for every link met below.
            if (usageID != null && NCServerHolder.doesNavigationCriteriaContainConfigSpecs(navCriteria))
            {
                List<AssociationIdentifier> aiList = new ArrayList<AssociationIdentifier>();

                if (usageID != null)
                {
                    ArrayList<ArrayList<AssociationIdentifier>> tempAI = new ArrayList<ArrayList<AssociationIdentifier>>();
                    // add the set of part usage links
                    TypeInstanceIdentifier[] tiis = new TypeInstanceIdentifier[tiiList.size()];
                    tiiList.toArray(tiis);
                    int si = tiis.length;
                    for (int m = 0; m < si; m++)
                    {
                        Object tiiObj = map.get(tiis[m]);
                        if (tiiObj instanceof WTPartUsageLink)
                        {
                            WTPartUsageLink link = (WTPartUsageLink) tiiObj;
                            TypeInstanceIdentifier linkTii = tiis[m];
                            // The quantity is truncated to an int, e.g. 2.7 becomes 2; it is the
                            // number of occurrence slots the link fills.
                            int qty = (int) link.getQuantity().getAmount();
                            ArrayList<AssociationIdentifier> pathAIList = new ArrayList<AssociationIdentifier>();

                            // special case when usage is root
                            TypeInstanceIdentifier parentPartTii = null;
                            // Elements run tail to root, so tiis[m + 1] is one step toward the
                            // root and tiis[m - 2] two steps toward the tail. With fewer than two
                            // elements before the link, the part is instead taken as the first
                            // iteration of the used master that the config specs select, or stays
                            // null if none matches.
                            if (m >= 2)
                            {
                                parentPartTii = tiis[m - 2];
                            }
                            else
                            {
                                WTPartMaster master = link.getUses();
                                QueryResult qrConfig = ConfigHelper.service.filteredIterationsOf(master, navCriteria.getNavigationCriteria().getConfigSpecs());
                                if (qrConfig != null && qrConfig.size() > 0)
                                {
                                    parentPartTii = getTii((WTPart) qrConfig.nextElement());
                                }
                            }

                            // existing occurrences first, then dummy occurrences up to the quantity
                            PartUsesOccurrence po;
                            TypeInstanceIdentifier poTii;
                            // lastMax ends as the number of existing occurrences minus one, so
                            // dummies fill the slots left. With quantity 3 and one existing
                            // occurrence, dummies 1 and 2 are added, giving three paths; with at
                            // least as many occurrences as the quantity, none are added.
                            int lastMax = -1;
                            List<PartUsesOccurrence> mList = oMap.get(link);
                            for (int kk = 0; kk < mList.size(); kk++)
                            {
                                po = mList.get(kk);
                                // An occurrence that failed validation, or got no flag, aborts the
                                // whole call.
                                if (Boolean.TRUE.equals(validateMap.get(po)) == false)
                                {
                                    throw new WTException(WTMessage.getLocalizedMessage(RESOURCE, "20", null));
                                }
                                poTii = TypeIdentifierUtility.getTypeInstanceIdentifier(po);
                                pathAIList.add(buildPartialPath(tiis[m + 1], linkTii, poTii, parentPartTii));
                                lastMax++;
                            }
                            for (int kk = lastMax + 1; kk < qty; kk++)
                            {
                                // The dummy is labelled with its slot index as a string.
                                poTii = com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.buildDummyUsesOccurrence(linkTii, String.valueOf(kk), true);
                                pathAIList.add(buildPartialPath(tiis[m + 1], linkTii, poTii, parentPartTii));
                            }
                            // Each link adds one list of alternative paths; the lists are combined
                            // after the loop.
                            tempAI.add(pathAIList);
                        }
                        else if (tiiObj instanceof PartUsesOccurrence || (tiiObj == null && tiis[m] != null && ((TypeIdentifier) tiis[m].getDefinitionIdentifier()).isEquivalentTypeIdentifier(com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.getConstants().USES_TYPE_ID)))
                        {
                            // An occurrence element, whether resolved or an unresolved identifier
                            // of the uses type, already fixes its own path from the neighbours on
                            // either side. This needs at least one element before it and two after
                            // it.
                            ArrayList<AssociationIdentifier> pathAIList = new ArrayList<AssociationIdentifier>();
                            pathAIList.add(buildPartialPath(tiis[m + 2], tiis[m + 1], tiis[m], tiis[m - 1]));
                            tempAI.add(pathAIList);
                            // Skips the following element, the link just used, so it is not
                            // handled again as a usage link.
                            m++;
                        }
                    }
                    // Combines the per-link lists, so a path through links with 2 and 3
                    // occurrences yields 6 identifiers.
                    aiList = createAssociateIdentifiersFromArray(tempAI);
                }
                // When nothing was built, e.g. a path with no usage link or occurrence elements,
                // the usage identifier itself is the only entry.
                if (aiList.size() == 0)
                {
                    aiList.add(usageID);
                }

                allPathAIS.add(aiList);
            }

            else
            {
                // A null entry keeps the result aligned with usageIDs.
                allPathAIS.add(null);
            }
        }
        return allPathAIS;
    }

    /**
     * Chains three associations (first argument to link, link to occurrence, occurrence to last
     * argument) and merges them into one identifier. On any failure the stack trace is printed and
     * null is returned, and the caller adds that null to its path list.
     */
    private static AssociationIdentifier buildPartialPath(TypeInstanceIdentifier childTii, TypeInstanceIdentifier linkTii, TypeInstanceIdentifier poTii, TypeInstanceIdentifier parentPartTii)
    {
        AssociationIdentifier poAI = null;
        AssociationIdentifier linkAI, occAI, usesAI;
        try
        {
            linkAI = com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI.newAssociationIdentifier(childTii, linkTii);
            occAI = com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.getConstants().LINK_TO_USES_ATI.newAssociationIdentifier(linkTii, poTii);
            usesAI = com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.getConstants().USES_TO_ACTUAL_CHILD_ATI.newAssociationIdentifier(poTii, parentPartTii);
            poAI = (AssociationIdentifier) ((AssociationIdentifier) linkAI.merge(occAI)).merge(usesAI);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return poAI;
    }

    /**
     * Merges every entry of each list with every entry built so far, so the size is the product of
     * the list sizes: lists of 2 and 3 give 6. The first list is copied as is, and an empty list
     * after it empties the result. A step that throws is dropped while earlier steps are kept, and
     * empty input gives an empty list.
     */
    private static ArrayList<AssociationIdentifier> createAssociateIdentifiersFromArray(ArrayList<ArrayList<AssociationIdentifier>> tempAI)
    {
        AssociationIdentifier outputAid;
        ArrayList<AssociationIdentifier> workingList;
        ArrayList<AssociationIdentifier> finalList = new ArrayList<AssociationIdentifier>();
        for (int i = 0; i < tempAI.size(); i++)
        {
            try
            {
                ArrayList<AssociationIdentifier> currentList = tempAI.get(i);
                if (i == 0)
                {
                    for (AssociationIdentifier currentItem : currentList)
                    {
                        finalList.add(currentItem);
                    }
                    continue;
                }

                workingList = new ArrayList<AssociationIdentifier>();

                for (AssociationIdentifier currentItem : currentList)
                {
                    for (AssociationIdentifier finalItem : finalList)
                    {
                        // The entry from the later list, lying nearer the root, is the receiver of
                        // the merge.
                        outputAid = (AssociationIdentifier) currentItem.merge(finalItem);
                        workingList.add(outputAid);
                    }
                }
                finalList = workingList;
            }
            catch (Exception Ex)
            {
            }
        }

        return finalList;
    }

    /**
     * Walks each path inward: adds the tail, steps to the context, and once the context is not an
     * association identifier adds it as the root and stops. A path with tail B, whose context has
     * tail A over root R, gives [B, A, R]. A null tail ends the walk without a root, and null
     * paths give null lists.
     */
    private static List<List<TypeInstanceIdentifier>> convertAssociationIdentifierToArray(AssociationIdentifier[] aid)
    {
        List<List<TypeInstanceIdentifier>> tident = new ArrayList<List<TypeInstanceIdentifier>>();

        for (AssociationIdentifier AID : aid)
        {
            if (AID != null)
            {
                List<TypeInstanceIdentifier> mTii = new ArrayList<TypeInstanceIdentifier>();
                Object obj = AID;
                TypeInstanceIdentifier tempIdent = ((AssociationIdentifier) obj).getTail();

                while (tempIdent != null)
                {
                    mTii.add(tempIdent);
                    obj = ((AssociationIdentifier) obj).getContext();
                    if (obj instanceof AssociationIdentifier == false)
                    {
                        // the innermost context is the root of the path
                        mTii.add((TypeInstanceIdentifier) obj);
                        break;
                    }
                    tempIdent = ((AssociationIdentifier) obj).getTail();
                }
                tident.add(mTii);

            }
            else
            {
                tident.add(null);
            }
        }

        return tident;
    }

    /**
     * Translates the persistable into a type instance, with an empty attribute filter, and returns
     * its identifier. Null input or a failed translation, whose stack trace is printed, gives
     * null.
     */
    public static TypeInstanceIdentifier getTii(Persistable bo)
    {
        TypeInstance ti = null;

        if (bo != null)
        {
            try
            {
                PersistableToTypeInstanceTranslatorCommand command = new PersistableToTypeInstanceTranslatorCommand();
                command.setSource(bo);
                command.setFilter(new AttributeContainerSpec());

                ti = (TypeInstance) ((PersistableToTypeInstanceTranslatorCommand) command.execute()).getTarget();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return ti != null ? (TypeInstanceIdentifier) ti.getIdentifier() : null;
    }

    /**
     * Flattens every non-null path list and refreshes all identifiers in one call, pairing each
     * with the persistable at the same index. An identifier found in several paths is passed once
     * per appearance and the later entry wins. No identifiers give an empty map.
     */
    private static Map<TypeInstanceIdentifier, Persistable> getTIIToPersistableMap(List<List<TypeInstanceIdentifier>> tiiLists) throws CommandException
    {
        List<TypeInstanceIdentifier> usageTiis = new ArrayList<TypeInstanceIdentifier>();
        for (List<TypeInstanceIdentifier> list : tiiLists)
        {
            if (list != null)
            {
                usageTiis.addAll(list);
            }
        }

        Map<TypeInstanceIdentifier, Persistable> map = new HashMap<TypeInstanceIdentifier, Persistable>();
        if (usageTiis.isEmpty() == false)
        {
            TypeInstanceIdentifier[] tiis = usageTiis.toArray(new TypeInstanceIdentifier[usageTiis.size()]);
            Persistable[] bos = ServerCommandDelegateUtility.refresh(tiis);
            for (int i = 0; i < tiis.length; i++)
            {
                map.put(tiis[i], bos[i]);
            }
        }

        return map;
    }
}
