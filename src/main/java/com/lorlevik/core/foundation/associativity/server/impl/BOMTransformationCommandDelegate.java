/*
 * Runs a bill-of-materials transformation on the server. For each selected equivalence link it
 * resolves or creates a downstream part, saves it, and copies attributes across from the upstream
 * part. It then builds downstream usage links, uses occurrences and optional consumption links
 * under a downstream parent, and repeats this level by level for child structures. doExecution
 * creates a fresh delegate from the command; that delegate's maps and sets collect state across
 * the nested doBOMTransformation, doPropagate and doBOMTransformationSilent calls and are copied
 * back onto the command at the end. All work runs in one Transaction, which is committed after
 * option propagation, component-id updates and optional check-in; any exception rolls it back.
 * Identifier replacements returned by each save are rewritten into the path identifiers still in
 * use, so later steps address the persisted objects.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandHelper;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.AssociativityProperties;
import com.lorlevik.core.foundation.associativity.CopyOverDelegate;
import com.lorlevik.core.foundation.associativity.CopyOverDelegateFactory;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.BOMOptionHelper;
import com.lorlevik.core.foundation.associativity.common.BOMTransformationCommand;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifierSet;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.common.CreateOperationIdentifier;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.NamedInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.ConstraintContainer;
import com.lorlevik.core.meta.container.common.ConstraintException;
import com.lorlevik.core.meta.container.common.IllegalContentException;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.container.common.impl.ImmutableConstraint;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;

import wt.associativity.NCServerHolder;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.part.BuildStatus;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartHelper;
import wt.part.WTPartUsageLink;
import wt.part.build.StandardWTPartBuildService;
import wt.pom.Transaction;
import wt.session.SessionMgr;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

/**
 * Most fields are working state filled while one command runs and read back by doExecution. They
 * are plain mutable collections with no synchronization, so the state belongs to a single run on a
 * single thread.
 */
public class BOMTransformationCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable
{
    /**
     * Keyed by the equivalence link identifier as it was before saving; the value is a clone of
     * the saved downstream part instance, put there by saveTransformedPart. doBOMTransformation
     * skips re-transforming any link found here and starts from a clone of the cached instance, so
     * a link reached again in a nested pass is not transformed twice.
     */
    private HashMap<TypeInstanceIdentifier, TypeInstance> linkToDownstreamPartReuseMap;
    /**
     * Upstream part identifiers whose child structure has already been propagated. Every
     * propagation call site in doBOMTransformation checks this set first and adds the part
     * afterwards, so each upstream part is walked at most once per command, even when several
     * usage indexes point to it.
     */
    private HashSet<TypeInstanceIdentifier> propagatedParts;
    /**
     * Equivalence link filter taken from the command. It is handed to the remote worker in silent
     * runs and turned into the exclusion spec that strips attributes after the part copy-over.
     */
    private AttributeContainerSpec equivalenceLinkFilter;
    /**
     * Reuse map taken from the command. doBOMTransformationSilent clears it and replaces it with
     * the remote worker's result. saveTransformedPart removes the entry for an upstream part whose
     * equivalence link received a new identifier on save.
     */
    private HashMap<TypeInstanceIdentifier, TypeInstance[]> upstreamPartToLinkReuseMap;

    /**
     * Replacement identifiers of uses occurrences created under the downstream parent whose old
     * identifier appeared in no upstream path. Filled after each dummy parent instance is saved
     * and handed back to the command.
     */
    private HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allDownstreamOccurrenceReplacements;
    /**
     * The counterpart of the downstream map: uses occurrence replacements whose old identifier
     * occurred in at least one upstream path, so the upstream paths were rewritten too.
     */
    private HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allUpstreamOccurrenceReplacements;
    /**
     * Human-readable name, number, view and variation descriptions of downstream parts that were
     * reused instead of created, that is, not pasted as same and not transformed earlier in this
     * command. The list is returned to the caller on the command.
     */
    private List<String> alreadyExistingDownstreamPartsNameList;

    /**
     * Upstream parts whose downstream part received a NEW equivalence link during this command. A
     * later item that reaches one of these parts is not reported as an already existing downstream
     * part.
     */
    private Set<TypeInstanceIdentifier> transformedUpstreamTIIs = new HashSet<TypeInstanceIdentifier>();
    /**
     * Upstream usage links whose attributes have already been copied onto a new downstream usage
     * link. It stops a second copy-over when several downstream usages are created from the same
     * upstream link.
     */
    private List<TypeInstanceIdentifier> alreadyCopiedOverWTPartUsageLinksList;
    /**
     * Per upstream part, the upstream usages that must survive in a newly created downstream
     * structure. When the map is null no pruning is done.
     */
    private Map<TypeInstanceIdentifier, AssociationIdentifier[]> upstreamUsagesToKeepInDownstreamMap = null;
    /**
     * Parts that helper calls checked out during the transformation. The helpers add to this set;
     * doPropagate and doExecution check them back in when automatic check-in is enabled, and
     * doPropagate clears the set afterwards.
     */
    private Set<TypeInstanceIdentifier> checkedOutObjectsTIIs;
    /**
     * Slot indexes into the Object[3] record kept per upstream usage path in doBOMTransformation:
     * slot 0 holds the downstream usage link identifier, slot 1 the Integer counter used to name
     * dummy occurrences, and slot 2 the unit string of the upstream link quantity.
     */
    private final int DOWNSTREAM_USAGE_LINK = 0;
    private final int DUMMY_OCCURRENCE_INDEX = 1;
    private final int USAGE_LINK_QUANTITY_UNIT = 2;
    /**
     * Preference which specifies if those WTParts that were moved to CHECKED OUT state during BOM transformation are to be checked back in.
     * True as default.
     */
    protected final static boolean automaticCheckInForPartsCheckedOut;
    /**
     * Worker class run through RemoteWorkerHandler by doBOMTransformationSilent to compute the
     * initial equivalence links for child parts.
     */
    private final static String GET_INITIAL_EQUIVALENCE_LINK_REMOTE_WORKER = "com.lorlevik.core.foundation.associativity.server.impl.GetInitialEquivalenceLinksDataRemoteWorker";
    /**
     * Null until doExecution stores the preference value. Only when it is TRUE are usage path
     * pairs collected into the two option lists and options propagated before commit.
     */
    private Boolean propagateOptionsPrefValue = null;
    /**
     * Parallel to downstreamPathListForOptions: entry k of each list is an upstream usage path and
     * the downstream occurrence path created from it.
     */
    private List<AssociationIdentifier> upstreamPathListForOptions;
    private List<AssociationIdentifier> downstreamPathListForOptions;
    /**
     * Set for each usage index just before propagation, from that item's paste-as value, and read
     * in doPropagate to decide whether to stop after the first child level.
     */
    private boolean isNewBranchAction = false;
    /**
     * Only ever assigned true, so once any item is pasted as duplicate the flag stays set for the
     * rest of this delegate's run.
     */
    private boolean isNewDownstreamPartAction = false;
    private Locale clientLocale;
    /**
     * Upstream usage link identifier mapped to pairs of {downstream usage link, downstream part}.
     * The key is null for usages without an upstream link. Pair entries are updated in place when
     * a save replaces a dummy link identifier.
     */
    private HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>> upstreamUsageLinkToDownstreamsInfoMap = null;
    /**
     * Used only when mode is 2. Element 0, three context levels up, gives the downstream parent
     * part; element index gives the upstream usage link and usage path in place of upstreamAIs.
     */
    private AssociationIdentifier[] pathForReplaceAIs = null;
    /**
     * Cache from part type to its valid usage link type, filled by getValidUsageTypeID so the
     * service is asked once per part type.
     */
    private Map<TypeIdentifier, TypeIdentifier> associationConstraintsMap = null;
    private String copyOverServiceName;
    /**
     * Built lazily from the first downstream holder doPropagate receives, with its filters
     * emptied, and reused for every later propagation in this run.
     */
    private NavigationCriteriaHolder downstreamNCHolderWithoutFilters;

    /**
     * Usage link identifiers attached to transformed downstream parts. Their component ids are
     * updated in doExecution just before check-in and commit.
     */
    private HashSet<TypeInstanceIdentifier> downstreamUsageLinkTIIsToUpdate = null;
    /**
     * Whether a downstream part equivalent to its upstream part keeps a circular equivalence link.
     * It defaults to true and can be overridden by an admin property read in the static block.
     */
    private static boolean createCircularEquivalentLink = true;
    static
    {
        boolean checkIn = true;
        try
        {
            // If the preference lookup throws WTException, the trace is printed and checkIn keeps
            // its default of true.
            checkIn = (Boolean) AssociativityPreferenceHelper.getPreference("com/lorlevik/windchill/mpml/AutomaticCheckInForPartsCheckedOutByBOMTransformationAction");
        }
        catch (WTException e)
        {
            e.printStackTrace();
        }
        automaticCheckInForPartsCheckedOut = checkIn;
        try
        {
            String createCircLinks = AssociativityProperties.getDefault().getProperty(
                    "com.lorlevik.windchill.mpml.createCircularEquivalenceLink");
            if (createCircLinks != null)
            {
                // new Boolean(String) is true only for "true" in any letter case, so a property
                // value such as "yes" or "1" turns circular links off.
                createCircularEquivalentLink = new Boolean(createCircLinks).booleanValue();
            }
        }
        catch (Exception e)
        {
            //default behavior for createCircularEquivalentLink admin property is created circular equiv link by default.
        }
    }

    protected HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> getAllDownstreamOccurrenceReplacements()
    {
        return allDownstreamOccurrenceReplacements;
    }

    protected void setAllDownstreamOccurrenceReplacements(HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> map)
        throws WTPropertyVetoException
    {
        allDownstreamOccurrenceReplacements = map;
    }

    /**
     * Returns the field itself rather than a copy, so the command and this delegate share the same
     * map.
     */
    public HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> getAllUpstreamOccurrenceReplacements()
    {
        return allUpstreamOccurrenceReplacements;
    }

    public void setAllUpstreamOccurrenceReplacements(HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allUpstreamOccurrenceReplacements)
    {
        this.allUpstreamOccurrenceReplacements = allUpstreamOccurrenceReplacements;
    }

    protected List<String> getAlreadyExistingDownstreamPartsNameList()
    {
        return alreadyExistingDownstreamPartsNameList;
    }

    protected List<AssociationIdentifier> getDownstreamPathListForOptions()
    {
        return downstreamPathListForOptions;
    }

    protected List<AssociationIdentifier> getUpstreamPathListForOptions()
    {
        return upstreamPathListForOptions;
    }

    protected Boolean getPropagateOptionsPrefValue()
    {
        return propagateOptionsPrefValue;
    }

    protected void setPropagateOptionsPrefValue(Boolean propagateOptionsPref)
    {
        propagateOptionsPrefValue = propagateOptionsPref;
    }

    protected Map<TypeInstanceIdentifier, AssociationIdentifier[]> getUpstreamUsagesToKeepInDownstreamMap()
    {
        return upstreamUsagesToKeepInDownstreamMap;
    }

    protected HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>> getUpstreamUsageLinkToDownstreamsInfoMap()
    {
        return upstreamUsageLinkToDownstreamsInfoMap;
    }

    public Locale getClientLocale()
    {
        return clientLocale;
    }

    public void setClientLocale(Locale clientLocale)
    {
        this.clientLocale = clientLocale;
    }

    /**
     * Builds the working state for one command. Maps returned by the command's getters are stored
     * as they are; every other collection starts empty.
     */
    protected BOMTransformationCommandDelegate(BOMTransformationCommand command)
    {
        this.equivalenceLinkFilter = command.getEquivalenceLinkFilter();
        this.upstreamPartToLinkReuseMap = command.getUpstreamPartToLinkReuseMap();
        this.linkToDownstreamPartReuseMap = new HashMap();
        this.propagatedParts = new HashSet();
        this.allDownstreamOccurrenceReplacements = new HashMap();
        this.allUpstreamOccurrenceReplacements = new HashMap();
        alreadyExistingDownstreamPartsNameList = new ArrayList();
        alreadyCopiedOverWTPartUsageLinksList = new ArrayList();
        checkedOutObjectsTIIs = new HashSet<TypeInstanceIdentifier>();
        upstreamUsagesToKeepInDownstreamMap = command.getUpstreamUsagesToKeepInDownstreamMap();
        upstreamPathListForOptions = new ArrayList<AssociationIdentifier>();
        downstreamPathListForOptions = new ArrayList<AssociationIdentifier>();
        upstreamUsageLinkToDownstreamsInfoMap = new HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>>();
        pathForReplaceAIs = command.getPathForReplaceAIList();
        transformedUpstreamTIIs = new HashSet<TypeInstanceIdentifier>();
        associationConstraintsMap = new HashMap<TypeIdentifier, TypeIdentifier>();
        copyOverServiceName = command.getCopyOverServiceName();
        downstreamUsageLinkTIIsToUpdate = new HashSet<>();
    }

    /**
     * Leaves the per-run collections unallocated. Such an instance is only an entry point for
     * doExecution, which builds a fully initialised delegate from the command.
     */
    public BOMTransformationCommandDelegate()
    {
    }

    protected Command doExecution(Command c)
    {
        BOMTransformationCommand bomc = (BOMTransformationCommand) c;
        // A new delegate is built for every execution so the accumulated state starts empty; its
        // results are copied onto bomc after the run.
        BOMTransformationCommandDelegate delegate = new BOMTransformationCommandDelegate((BOMTransformationCommand) c);
        delegate.setClientLocale(bomc.getLocale());

        TypeInstance[] tis = bomc.getUserInputTIList();
        AssociationIdentifier[] upstreamAIs = bomc.getUpstreamPathsAIList();
        NavigationCriteriaHolder[] upHolders = bomc.getUpstreamNavigationCriteriaHolderList();
        AssociationIdentifier downstreamPathAI = bomc.getDownstreamParentPathAI();
        TypeInstanceIdentifier downstreamPartTII = bomc.getDownstreamParentPartTII();
        NavigationCriteriaHolder downHolder = bomc.getDownstreamNavigationCriteriaHolder();
        HashMap downstreamPartToUpstreamSelectionDataMap = bomc.getDownstreamPartToUpstreamSelectionMap();
        boolean createLinks = bomc.doCreateOccurrenceLinks();
        int mode = bomc.getReuseUpstreamUsageMode();

        Transaction transaction = new Transaction();
        try
        {
            // Read before the transaction starts, from the first upstream path and the first
            // input. Empty arrays raise an index exception here, which the catch below wraps and
            // rethrows.
            delegate.setPropagateOptionsPrefValue(getPropagateOptionsPreferenceValue(upstreamAIs[0], tis[0]));
            transaction.start();
            // Top-level call: propagate is false and there are no downstream occurrence paths yet,
            // so new usages are created under the downstream parent.
            TypeInstance[] result = delegate.doBOMTransformation(tis, upstreamAIs, upHolders, downstreamPathAI,
                downstreamPartTII, downHolder, downstreamPartToUpstreamSelectionDataMap, false, createLinks, mode, null);
            bomc.setAllDownstreamOccurrenceReplacementsMap(delegate.getAllDownstreamOccurrenceReplacements());
            bomc.setAllUpstreamOccurrenceReplacementsMap(delegate.getAllUpstreamOccurrenceReplacements());
            bomc.setAlreadyExistingDownstreamPartsNameList(delegate.getAlreadyExistingDownstreamPartsNameList());
            bomc.setUpstreamUsageLinkToDownstreamsInfoMap(delegate.getUpstreamUsageLinkToDownstreamsInfoMap());
            bomc.setAlreadyCopiedOverWTPartUsageLinksList(delegate.getAlreadyCopiedOverWTPartUsageLinksList());
            bomc.setResultList(result);
            if(Boolean.TRUE.equals(delegate.getPropagateOptionsPrefValue()))
            {
                List<AssociationIdentifier> upstreamPathListForOptions = delegate.getUpstreamPathListForOptions();
                List<AssociationIdentifier> downstreamPathListForOptions = delegate.getDownstreamPathListForOptions();
                Map downstreamPartRelatedInconsistentOptionsMap = null;
                // Options are propagated only when both path lists are non-empty; otherwise the
                // command receives a null inconsistent-options map.
                if(!upstreamPathListForOptions.isEmpty() && !downstreamPathListForOptions.isEmpty())
                {
                    downstreamPartRelatedInconsistentOptionsMap = BOMOptionHelper.propagateOptionsFromEBomToMBom(
                        upstreamPathListForOptions, downstreamPathListForOptions);
                }
                bomc.setPartToInconsistentOptionsMap(downstreamPartRelatedInconsistentOptionsMap);
            }
            BOMTransformationHelper.updateUsageLinkComponentId(delegate.downstreamUsageLinkTIIsToUpdate);
            // Check-in runs inside the transaction, so a later commit failure rolls it back as
            // well.
            if(BOMTransformationCommandDelegate.automaticCheckInForPartsCheckedOut)
            {
                BOMTransformationHelper.doCheckIn(delegate.getCheckedOutObjects());
            }

            transaction.commit();
            // Clearing the reference marks a successful commit, so the finally block rolls back
            // only when an exception left the transaction open.
            transaction = null;
        }
        catch (Exception e)
        {
            // Any failure, checked or not, leaves here as WTRuntimeException; the finally block
            // has already rolled back by then.
            throw new WTRuntimeException(e);
        }
        finally
        {
            if (transaction != null)
            {
                transaction.rollback();
            }
        }
        return bomc;
    }

    /**
     * Transformation for one child level, called from doPropagate. It asks the remote worker for
     * initial equivalence links of the given upstream parts and rewrites the paste-as value or
     * reuse choice of each link. Usage links that must not be reused are deleted, and the result
     * goes to doBOMTransformation with the downstream occurrence paths as the pairing between
     * upstream and downstream usages.
     */
    protected TypeInstance[] doBOMTransformationSilent(AssociationIdentifier[] upstreamAIs, TypeInstanceIdentifier[] upstreamPartTIIs,
        TypeInstanceIdentifier[] upstreamContextTIIs, NavigationCriteriaHolder[] upHolders, AssociationIdentifier downstreamPathAI,
        TypeInstanceIdentifier downstreamPartTII, TypeInstanceIdentifier[] downstreamContextTIIs, TypeInstanceIdentifier[] downstreamViewTIIs,
        NavigationCriteriaHolder downHolder, int pasteAs, boolean propagate, boolean createLinks, int mode,
        AssociationIdentifier[] downstreamOccurrenceAIs, String targetFolder)
        throws Exception
    {
        // Sent empty; the worker returns it filled, keyed by downstream part, with lists of
        // indexes into upstreamPartTIIs.
        HashMap downstreamPartToUpstreamSelectionDataMap = new HashMap();
        // Cleared so only the worker's reuse result applies to this level; the field is replaced
        // by the returned map below.
        this.upstreamPartToLinkReuseMap.clear();
        HashMap remoteWorkerParams = new HashMap();
        remoteWorkerParams.put("UPSTREAM_PART_TIIS", upstreamPartTIIs);
        remoteWorkerParams.put("UPSTREAM_CONTEXTS_TIIS", upstreamContextTIIs);
        remoteWorkerParams.put("DOWNSTREAM_CONTEXTS_TIIS", downstreamContextTIIs);
        remoteWorkerParams.put("DOWNSTREAM_VIEWS_TIIS", downstreamViewTIIs);
        remoteWorkerParams.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", downHolder);
        remoteWorkerParams.put("EQUIVALENCE_LINK_FILTER", this.equivalenceLinkFilter);
        remoteWorkerParams.put("DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP",
            downstreamPartToUpstreamSelectionDataMap);
        remoteWorkerParams.put("PASTE_AS", Integer.valueOf(pasteAs));
        remoteWorkerParams.put("PROPAGATE", Boolean.valueOf(propagate));
        remoteWorkerParams.put("UPSTREAM_PART_TO_LINK_REUSE_MAP", this.upstreamPartToLinkReuseMap);
        remoteWorkerParams.put("TARGET_FOLDER", targetFolder);
        remoteWorkerParams.put("DEFAULT_EQUIVALENCE_LINK_TO_EXISTING_LINK_REUSE_MAP", new HashMap());
        remoteWorkerParams.put("IS_SILENT_KEY", Boolean.valueOf(true));
        HashMap resultMap = (HashMap) RemoteWorkerHandler.handleRemoteWorker(GET_INITIAL_EQUIVALENCE_LINK_REMOTE_WORKER,
            remoteWorkerParams);
        TypeInstance[] downstreamTis = (TypeInstance[]) resultMap.get("DOWNSTREAM_PART_DATA_TIS");
        downstreamPartToUpstreamSelectionDataMap = (HashMap) resultMap.get("DOWNSTREAM_PART_TO_UPSTREAM_SELECTION_MAP");
        this.upstreamPartToLinkReuseMap = ((HashMap) resultMap.get("UPSTREAM_PART_TO_LINK_REUSE_MAP"));
        HashMap defaultEquivalenceLinkToExistingEquivalenceLinkReuseMap = (HashMap) resultMap
            .get("DEFAULT_EQUIVALENCE_LINK_TO_EXISTING_LINK_REUSE_MAP");
        // Upstream index lists that have already received a NEW_BRANCH link. With two links
        // mapping to the same list [0, 2], the first becomes NEW_BRANCH and the second
        // DO_NOT_PASTE, so one branch is made per selection.
        List pasteAsNewBranchKeys = new ArrayList(downstreamTis.length);
        ArrayList dontCreateEquivalenceLinkTIIs = new ArrayList();
        for (int i = 0; i < downstreamTis.length; i++)
        {
            // Only links the worker left with the NA paste-as value are rewritten; all other links
            // pass through unchanged.
            if (downstreamTis[i].get(AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_ATI).equals(BOMHelper.PASTE_AS_NA))
            {
                TypeInstanceIdentifier equivalenceLinkTII = (TypeInstanceIdentifier) downstreamTis[i].getIdentifier();
                TypeInstanceIdentifier oldDownstreamTII = ((AssociationIdentifier) downstreamTis[i]
                    .getAttributeIdentifiers(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI)[0]).getTail();
                if ((propagate) && (pasteAs == BOMHelper.PASTE_AS_NEW_BRANCH.intValue()))
                {
                    ArrayList upstreamPathIndexes = (ArrayList) downstreamPartToUpstreamSelectionDataMap.get(oldDownstreamTII);
                    AttributeIdentifier pasteAsATI = AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_ATI
                        .newAttributeIdentifier(equivalenceLinkTII);
                    if (pasteAsNewBranchKeys.contains(upstreamPathIndexes))
                    {
                        downstreamTis[i].put(pasteAsATI, BOMHelper.PASTE_AS_DO_NOT_PASTE);
                    }
                    else
                    {
                        downstreamTis[i].put(pasteAsATI, BOMHelper.PASTE_AS_NEW_BRANCH);
                        pasteAsNewBranchKeys.add(upstreamPathIndexes);
                    }
                }
                else
                {
                    // Outside propagated new-branch mode, every NA link must have an existing link
                    // to reuse; otherwise a bare Exception ends the silent run and, through
                    // doExecution, rolls back the whole transaction.
                    if (!defaultEquivalenceLinkToExistingEquivalenceLinkReuseMap.containsKey(equivalenceLinkTII))
                    {
                        throw new Exception();
                    }
                    downstreamTis[i] = ((TypeInstance) defaultEquivalenceLinkToExistingEquivalenceLinkReuseMap.get(equivalenceLinkTII));
                    // The selection indexes move from the worker's proposed downstream part to the
                    // part of the reused link.
                    if (downstreamPartToUpstreamSelectionDataMap.containsKey(oldDownstreamTII))
                    {
                        ArrayList usageIndexes = (ArrayList) downstreamPartToUpstreamSelectionDataMap.remove(oldDownstreamTII);
                        TypeInstanceIdentifier reusedDownstreamPartTII = ((AssociationIdentifier) downstreamTis[i]
                            .getAttributeIdentifiers(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI)[0]).getTail();

                        downstreamPartToUpstreamSelectionDataMap.put(reusedDownstreamPartTII, usageIndexes);
                        boolean areParentMasterSame = false;
                        // Only the first selected index is compared. If the reused part is that
                        // upstream part, or shares its master, the paired downstream occurrences
                        // are kept.
                        int firstUsageIndex = ((Integer) usageIndexes.get(0)).intValue();
                        if (reusedDownstreamPartTII.equals(upstreamPartTIIs[firstUsageIndex]))
                        {
                            areParentMasterSame = true;
                        }
                        else
                        {
                            Persistable[] objs = ServerCommandDelegateUtility
                                .refresh(new TypeInstanceIdentifier[] { reusedDownstreamPartTII, upstreamPartTIIs[firstUsageIndex] });

                            WTPart downstreamPart = (WTPart) objs[0];
                            WTPart upstreamPart = (WTPart) objs[1];
                            if (downstreamPart.getMasterReference().equals(upstreamPart.getMasterReference()))
                            {
                                areParentMasterSame = true;
                            }
                        }
                        // The parent masters differ, so for every selected index that has a
                        // downstream occurrence path, the path's usage link is queued for deletion
                        // and the slot is nulled. doBOMTransformation then creates a new usage for
                        // it.
                        if (!areParentMasterSame)
                        {
                            Iterator<Integer> usageIndexesItr = usageIndexes.iterator();
                            while (usageIndexesItr.hasNext())
                            {
                                int index = ((Integer) usageIndexesItr.next()).intValue();
                                // A null array, an index beyond its length or an empty slot means
                                // there is no existing usage to drop.
                                if ((downstreamOccurrenceAIs == null) || (downstreamOccurrenceAIs.length <= index)
                                    || (downstreamOccurrenceAIs[index] == null))
                                {
                                    continue;
                                }
                                dontCreateEquivalenceLinkTIIs.add(PathAssistanceHelper.getUsageLinkTII(downstreamOccurrenceAIs[index]));
                                downstreamOccurrenceAIs[index] = null;
                            }
                        }
                    }
                }
            }
        }
        // Queued usage links are deleted in one batch before the transformation, so the new usages
        // do not sit beside the old ones.
        if ((dontCreateEquivalenceLinkTIIs != null) && (!dontCreateEquivalenceLinkTIIs.isEmpty()))
        {
            TypeInstanceIdentifier[] dontCreateEquivalenceLinkInstances = new TypeInstanceIdentifier[dontCreateEquivalenceLinkTIIs.size()];
            dontCreateEquivalenceLinkTIIs.toArray(dontCreateEquivalenceLinkInstances);
            ObjectReference[] objectRefs = TypeIdentifierUtility.getObjectReferences(dontCreateEquivalenceLinkInstances);
            WTSet deleteLinkSet = new WTHashSet();
            for (ObjectReference obj : objectRefs)
            {
                deleteLinkSet.add(obj);
            }
            PersistenceHelper.manager.delete(deleteLinkSet);
        }

        // The propagate flag received by this method becomes the default propagate value for each
        // item of this level.
        return doBOMTransformation(downstreamTis, upstreamAIs, upHolders, downstreamPathAI, downstreamPartTII, downHolder,
            downstreamPartToUpstreamSelectionDataMap, propagate, createLinks, mode, downstreamOccurrenceAIs);
    }

    /**
     * Transforms one level. It transforms the downstream parts not yet in the reuse map, adjusts
     * each item's paths and equivalence link, saves, and copies attributes over. Without a
     * downstream parent (and mode not 2) it only propagates and returns one instance per input.
     * Otherwise it builds usage links and occurrences under the parent and returns a single parent
     * instance holding the created associations. In downstreamPartToUpstreamSelectionDataMap, each
     * downstream part maps to indexes into upstreamAIs and upHolders.
     */
    protected TypeInstance[] doBOMTransformation(TypeInstance[] tis, AssociationIdentifier[] upstreamAIs,
        NavigationCriteriaHolder[] upHolders, AssociationIdentifier downstreamPathAI, TypeInstanceIdentifier downstreamPartTII,
        NavigationCriteriaHolder downHolder, HashMap<TypeInstanceIdentifier, ArrayList<Integer>> downstreamPartToUpstreamSelectionDataMap,
        boolean propagate, boolean createLinks, int mode, AssociationIdentifier[] downstreamOccurrenceAIs)
        throws Exception
    {
        // These arrays all run parallel to tis; slots of DO_NOT_PASTE items stay null, except
        // result and pasteAsValues.
        TypeInstance[] result = new TypeInstance[tis.length];
        TypeInstanceIdentifier[] origUpstreamPartTIIs = new TypeInstanceIdentifier[tis.length];
        TypeInstanceIdentifier[] upstreamContextTIIs = new TypeInstanceIdentifier[tis.length];
        TypeInstanceIdentifier[] downstreamContextTIIs = new TypeInstanceIdentifier[tis.length];
        TypeInstanceIdentifier[] equivalenceLinkTIIs = new TypeInstanceIdentifier[tis.length];
        AssociationIdentifier[] downstreamPathAIs = new AssociationIdentifier[tis.length];
        Boolean[] propagateToUsagesValues = new Boolean[tis.length];
        Object[] pasteAsValues = new Object[tis.length];
        Boolean[] propogateParentPasteAsNewBranch = new Boolean[tis.length];
        Boolean[] propogateParentPasteAsSame = new Boolean[tis.length];
        TypeInstanceIdentifier[] upstreamPartMasterTIIs = new TypeInstanceIdentifier[tis.length];
        String[] targetFolders = new String[tis.length];

        String downstreamPartDefaultUnit = null;
        // The parent's default unit is read once. A non-null unit that is not occurrenceable later
        // stops occurrence and consumption link creation for every item.
        if (downstreamPartTII != null)
        {
            TypeInstance downstreamTI = TypeInstanceFactory.newTypeInstance(downstreamPartTII);
            AttributeContainerSpec acs = new AttributeContainerSpec();
            acs.putEntry(AssociativityHelper.PART_DEFAULT_UNIT_ATI);
            downstreamTI = AssociativityHelper.updateTypeInstance(new TypeInstance[] { downstreamTI }, acs, null)[0];
            downstreamPartDefaultUnit = (String) downstreamTI.get(AssociativityHelper.PART_DEFAULT_UNIT_ATI);
        }

        NCServerHolder upHolderVal = null;
        MethodContext context = MethodContext.getContext();
        // The keys are removed before being set, so a level without holders does not see the
        // holder values left by an earlier level in this method context.
        context.remove("upstream_nc_server_holder");
        if ((upHolders != null) && (upHolders.length > 0) && (upHolders[0] != null))
        {
            upHolderVal = NavigationCriteriaHolderServerHelper.getNCServerHolder(upHolders[0]);
            context.put("upstream_nc_server_holder", upHolderVal);
        }
        NCServerHolder downHolderVal = null;
        context.remove("downstream_nc_server_holder");
        if (downHolder != null)
        {
            downHolderVal = NavigationCriteriaHolderServerHelper.getNCServerHolder(downHolder);
            context.put("downstream_nc_server_holder", downHolderVal);
        }

        BOMTransformationUserInputData data = new BOMTransformationUserInputData(tis);
        List originalTarnsformIndexes = new ArrayList(tis.length);
        // Only items that are pasted and not yet in the reuse map are sent to
        // transformDownstreamParts; the returned array has non-null entries at those indexes only.
        for (int i = 0; i < tis.length; i++)
        {
            if (!data.pasteAsValues[i].equals(BOMHelper.PASTE_AS_DO_NOT_PASTE))
            {
                TypeInstanceIdentifier equivalenceTII = (TypeInstanceIdentifier) tis[i].getIdentifier();
                TypeInstance alreadyCopiedOverDownstreamTIs = (TypeInstance) linkToDownstreamPartReuseMap.get(equivalenceTII);
                if (alreadyCopiedOverDownstreamTIs == null)
                {
                    originalTarnsformIndexes.add(Integer.valueOf(i));
                }
            }
        }

        TypeInstance[] transformedDownstreamTis = transformDownstreamParts(originalTarnsformIndexes, data, upHolders, downHolder,
            this.linkToDownstreamPartReuseMap, downstreamPartToUpstreamSelectionDataMap);

        List changedTransformTypeInstanceIndexes = new ArrayList();
        for (int i = 0; i < tis.length; i++)
        {
            AssociationIdentifier currentPathAI = data.downstreamPartAIs[i];
            TypeInstance currentPartTI = data.downstreamPartTIs[i];
            Integer pasteAsVal = data.pasteAsValues[i];
            // A DO_NOT_PASTE item contributes its unchanged downstream part and records no
            // equivalence link, context or path.
            if (pasteAsVal.equals(BOMHelper.PASTE_AS_DO_NOT_PASTE))
            {
                pasteAsValues[i] = pasteAsVal;
                result[i] = currentPartTI;
            }
            else
            {
                TypeInstanceIdentifier origUpstreamPartTII = data.upstreamPartTIIs[i];
                TypeInstanceIdentifier equivalenceLinkTII = (TypeInstanceIdentifier) tis[i].getIdentifier();
                TypeInstance reuseDownstreamTi = (TypeInstance) this.linkToDownstreamPartReuseMap.get(equivalenceLinkTII);
                boolean isExistingEquivalenceLink = false;
                boolean isExistingEquivalenceLinkForDownstreamCopy = false;
                TypeInstance adjustedTi;
                if (reuseDownstreamTi != null)
                {
                    // The cached instance is cloned so that later purges and merges do not change
                    // the copy kept for further reuse.
                    adjustedTi = (TypeInstance) reuseDownstreamTi.clone();
                    TypeInstanceIdentifier originalDownstreamPartTII = currentPathAI.getTail();
                    TypeInstanceIdentifier downstreamPartTIIdentifier = (TypeInstanceIdentifier) adjustedTi.getIdentifier();
                    // The selection entry is copied, not moved, so the original part key still
                    // resolves if another link refers to it.
                    downstreamPartToUpstreamSelectionDataMap.put(downstreamPartTIIdentifier, downstreamPartToUpstreamSelectionDataMap
                        .get(originalDownstreamPartTII));
                    currentPathAI = currentPathAI.replaceTail(downstreamPartTIIdentifier);
                }
                else
                {
                    // The indexes are read now, before the entry is moved to a new key further
                    // down, because the occurrence paths are rewritten from them.
                    ArrayList<Integer> upstreamUsageSelectionIndexes = downstreamPartToUpstreamSelectionDataMap.get(currentPartTI
                        .getIdentifier());
                    adjustedTi = transformedDownstreamTis[i];
                    TypeInstanceIdentifier downstreamPartTIIdentifier = (TypeInstanceIdentifier) adjustedTi.getIdentifier();
                    AttributeIdentifier partToDownstreamEquivalenceAI = adjustedTi
                        .getAttributeIdentifiers(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI)[0];
                    boolean doDuplicateStructure = data.duplicateStructureValues[i];

                    // A downstream part different from the upstream part, with a NEW equivalence
                    // link, was created by this transformation; its upstream part is recorded so
                    // it is not reported as already existing.
                    if ((!origUpstreamPartTII.isEquivalentTypeInstanceIdentifier(downstreamPartTIIdentifier))
                        && (adjustedTi.getState(partToDownstreamEquivalenceAI).equals(State.NEW)))
                    {
                        transformedUpstreamTIIs.add((TypeInstanceIdentifier) adjustedTi
                            .get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI));
                        boolean doDeleteUsages = false;
                        // duplicateStructure defaults to true when the attribute is missing; when
                        // false, all usage links of the new downstream part are deleted so no
                        // copied structure remains.
                        if (!doDuplicateStructure)
                        {
                            TypeInstanceIdentifier downstreamPartInstanceTII = (TypeInstanceIdentifier) adjustedTi.getIdentifier();
                            BOMTransformationHelper.deleteUsageLinksForPart(downstreamPartInstanceTII, downHolderVal);
                            doDeleteUsages = true;
                        }

                        // Otherwise the copied structure is pruned to the usages listed for this
                        // upstream part, and the pruned instance becomes the working copy.
                        if ((!doDeleteUsages) && (getUpstreamUsagesToKeepInDownstreamMap() != null))
                        {
                            AssociationIdentifier[] upstreamUsagesToKeepInDownstream = (AssociationIdentifier[]) getUpstreamUsagesToKeepInDownstreamMap()
                                .get(origUpstreamPartTII);
                            if (upstreamUsagesToKeepInDownstream != null)
                            {
                                adjustedTi = BOMTransformationHelper.deleteNotRequiredUsagesOccurrencesForPart(adjustedTi,
                                    origUpstreamPartTII, upstreamUsagesToKeepInDownstream, getCheckedOutObjects());
                            }
                        }
                    }
                    else if ((!BOMHelper.PASTE_AS_SAME.equals(pasteAsVal))
                        && (!transformedUpstreamTIIs
                            .contains(adjustedTi.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI))))
                    {
                        // Reached when the part was not newly transformed, was not pasted as same,
                        // and its upstream part was not transformed earlier in this run; such a
                        // part is reported back as existing.
                        String duplicatePartNameNumberViewVariation = BOMTransformationHelper.getPartNameNumberViewVariationDescription(adjustedTi);
                        this.alreadyExistingDownstreamPartsNameList.add(duplicatePartNameNumberViewVariation);
                    }

                    TypeInstanceIdentifier downstreamPartInstanceTII = (TypeInstanceIdentifier) adjustedTi.getIdentifier();
                    TypeInstanceIdentifier originalDownstreamPartTII = currentPathAI.getTail();
                    // The transformation resolved a different downstream part, so the selection
                    // entry, the path tail and the tail of each selected occurrence path are moved
                    // to it.
                    if (!downstreamPartInstanceTII.isEquivalentTypeInstanceIdentifier(originalDownstreamPartTII))
                    {
                        downstreamPartToUpstreamSelectionDataMap.put(downstreamPartInstanceTII,
                            downstreamPartToUpstreamSelectionDataMap.remove(originalDownstreamPartTII));
                        currentPathAI = currentPathAI.replaceTail(downstreamPartInstanceTII);
                        if (downstreamOccurrenceAIs != null)
                        {
                            Iterator<Integer> upstreamUsageSelectionIndexesItr = upstreamUsageSelectionIndexes.iterator();
                            while (upstreamUsageSelectionIndexesItr.hasNext())
                            {
                                int index = ((Integer) upstreamUsageSelectionIndexesItr.next()).intValue();
                                if (downstreamOccurrenceAIs[index] == null)
                                {
                                    continue;
                                }
                                downstreamOccurrenceAIs[index] = downstreamOccurrenceAIs[index].replaceTail(downstreamPartInstanceTII);
                            }
                        }
                    }
                    TypeInstanceIdentifier previousEquivalenceLinkTII = equivalenceLinkTII;
                    TypeInstanceIdentifier currentEquivalenceLinkTII = (TypeInstanceIdentifier) adjustedTi
                        .get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI);
                    // An existing equivalence link replaced the proposed one; the path and the
                    // recorded link identifier follow the new link.
                    if (!currentEquivalenceLinkTII.isEquivalentTypeInstanceIdentifier(previousEquivalenceLinkTII))
                    {
                        equivalenceLinkTII = currentEquivalenceLinkTII;
                        currentPathAI = (AssociationIdentifier) currentPathAI.replace(previousEquivalenceLinkTII, currentEquivalenceLinkTII);
                    }
                    TypeInstanceIdentifier downstreamPartTIIentifier = (TypeInstanceIdentifier) adjustedTi.getIdentifier();
                    // Circular case: the downstream part is the upstream part. With the property
                    // off, the link is purged; with it on, it is purged only when the link's
                    // downstream and upstream context values are equal, so a circular link
                    // survives only across different contexts.
                    if (downstreamPartTIIentifier.isEquivalentTypeInstanceIdentifier(origUpstreamPartTII))
                    {
                        if (!BOMTransformationCommandDelegate.createCircularEquivalentLink)
                        {
                            adjustedTi.purge(currentPathAI.getRootContext());
                        }
                        else if (BOMHelper.areObjectsEquals(
                            (String) adjustedTi
                                .get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI
                                        .concatenate(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_ATI)),
                            (String) adjustedTi
                                .get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI
                                        .concatenate(AssociativityHelper.EQUIVALENCE_UPSTREAM_CONTEXT_ATI))))
                        {
                            adjustedTi.purge(currentPathAI.getRootContext());
                        }

                    }

                    // With duplicate links requested, the transformed link is purged and the
                    // upstream part's equivalence links are duplicated instead.
                    if (data.duplicateLinkValues[i])
                    {
                        adjustedTi.purge(currentPathAI.getRootContext());
                        BOMTransformationHelper.duplicateEquivalenceLinks(adjustedTi, origUpstreamPartTII,
                            upHolderVal);
                    }

                    AssociationIdentifier equivalenceLinkAI = AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI
                        .newAssociationIdentifier(downstreamPartTIIentifier, equivalenceLinkTII);

                    AttributeIdentifier isNewViewVersionAttributeIdentifier = AssociativityHelper.IS_NEW_VIEW_VERSION_ATI
                        .newAttributeIdentifier(downstreamPartTIIentifier);
                    // True when the link association exists, is NEW and the is-new-view-version
                    // attribute is set; this gates propagation as a new branch later on.
                    isExistingEquivalenceLink = (((adjustedTi.get(equivalenceLinkAI) != null)
                            && (adjustedTi.getState(equivalenceLinkAI).equals(State.NEW))
                            && (adjustedTi.get(isNewViewVersionAttributeIdentifier) != null)));

                    // Evaluated only when the structure is duplicated: a NEW link here allows
                    // paste-as-same propagation of the children.
                    if (doDuplicateStructure)
                    {
                        isExistingEquivalenceLinkForDownstreamCopy = ((adjustedTi.get(equivalenceLinkAI) != null)
                            && adjustedTi.getState(equivalenceLinkAI).equals(State.NEW));
                    }
                    // Only items whose instance changed are saved by saveTransformedPart.
                    if (adjustedTi.isDirty())
                    {
                        changedTransformTypeInstanceIndexes.add(Integer.valueOf(i));
                    }
                    equivalenceLinkTIIs[i] = equivalenceLinkTII;
                }
                result[i] = adjustedTi;
                // Both contexts are read through the equivalence link and passed on as the
                // contexts for propagation.
                upstreamContextTIIs[i] = ((TypeInstanceIdentifier) adjustedTi.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI
                    .concatenate(AssociativityHelper.EQUIVALENCE_UPSTREAM_CONTEXT_REF_ATI)));
                downstreamContextTIIs[i] = ((TypeInstanceIdentifier) adjustedTi.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI
                    .concatenate(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_REF_ATI)));
                downstreamPathAIs[i] = currentPathAI;
                // A per-item propagate attribute overrides the method argument; a null attribute
                // falls back to the argument.
                propagateToUsagesValues[i] = (data.propagateValues[i] != null ? data.propagateValues[i].booleanValue()
                        : Boolean.valueOf(propagate));
                pasteAsValues[i] = data.pasteAsValues[i];
                propogateParentPasteAsNewBranch[i] = Boolean.valueOf(isExistingEquivalenceLink);
                propogateParentPasteAsSame[i] = Boolean.valueOf(isExistingEquivalenceLinkForDownstreamCopy);
                origUpstreamPartTIIs[i] = origUpstreamPartTII;
                upstreamPartMasterTIIs[i] = data.upstreamPartMasterTIIs[i];
                // The link's own target folder comes first; the downstream folder of the link is
                // the fallback.
                targetFolders[i] = ((String) tis[i].get(AssociativityHelper.EQUIVALENCE_LINK_TARGET_FOLDER_ATI));
                if (targetFolders[i] == null)
                {
                    targetFolders[i] = ((String) tis[i].get(AssociativityHelper.EQUIVALENCE_LINK_TO_DOWNSTREAM_FOLDER_ATI));
                }
            }
        }
        HashMap[] downstreamOccurrenceToUpstreamOccurrenceMaps = new HashMap[tis.length];

        // Saves the changed items, rewrites paths, selection keys and occurrence paths to the
        // persisted identifiers, and fills the per-item replacement maps used for the master
        // copy-over.
        saveTransformedPart(changedTransformTypeInstanceIndexes, result, origUpstreamPartTIIs, downstreamPathAIs, equivalenceLinkTIIs,
            downstreamOccurrenceAIs, downstreamOccurrenceToUpstreamOccurrenceMaps, this.linkToDownstreamPartReuseMap,
            downstreamPartToUpstreamSelectionDataMap, this.upstreamPartToLinkReuseMap);

        // Runs after the save so copy-over targets already carry persisted part and master
        // identifiers.
        doCopyOverOfAttributesAndAssociations(result, origUpstreamPartTIIs, upstreamPartMasterTIIs, pasteAsValues,
            downstreamOccurrenceToUpstreamOccurrenceMaps);

        TypeInstanceIdentifier[] downstreamTIIs = new TypeInstanceIdentifier[result.length];
        for (int i = 0; i < result.length; i++)
        {
            downstreamTIIs[i] = ((TypeInstanceIdentifier) result[i].getIdentifier());
        }
        AssociationIdentifier[] viewPaths = BOMHelper.getPartView(downstreamTIIs, null);
        // No parent to attach to: each pasted item only has its children propagated, and the
        // per-item results are returned unchanged.
        if ((downstreamPartTII == null) && (mode != 2))
        {
            // No downstream parent: only propagate to the children of the transformed parts
            for (int i = 0; i < tis.length; i++)
            {
                if (pasteAsValues[i].equals(BOMHelper.PASTE_AS_DO_NOT_PASTE))
                {
                    continue;
                }
                ArrayList<Integer> upstreamPathIndexes = downstreamPartToUpstreamSelectionDataMap.get(result[i].getIdentifier());
                TypeInstanceIdentifier downstreamViewTII = null;
                if (viewPaths[i] != null)
                {
                    downstreamViewTII = viewPaths[i].getTail();
                }
                Iterator<Integer> usageIndexesItr = upstreamPathIndexes.iterator();
                while (usageIndexesItr.hasNext())
                {
                    int index = ((Integer) usageIndexesItr.next()).intValue();
                    // The action flags are set before propagation because doPropagate reads them
                    // to decide whether to go beyond the first child level.
                    if (pasteAsValues[i].equals(BOMHelper.PASTE_AS_NEW_BRANCH))
                    {
                        this.isNewBranchAction = true;
                    }
                    else if (pasteAsValues[i].equals(BOMHelper.PASTE_AS_DUPLICATE))
                    {
                        this.isNewDownstreamPartAction = true;
                        this.isNewBranchAction = false;
                    }
                    else
                    {
                        this.isNewBranchAction = false;
                    }
                    // New-branch propagation needs the propagate value, a not-yet-propagated
                    // upstream part and a NEW link with a new view version; continue skips the
                    // paste-as-same check for this index.
                    if ((propagateToUsagesValues[i]) && (!this.propagatedParts.contains(origUpstreamPartTIIs[i]))
                            && (propogateParentPasteAsNewBranch[i]))
                    {
                        doPropagatePasteAsNewBranch(origUpstreamPartTIIs[i], upstreamAIs[index],
                            (TypeInstanceIdentifier) result[i].getIdentifier(), downstreamViewTII, upHolders[index], downHolder,
                            upstreamContextTIIs[i], downstreamContextTIIs[i], createLinks, targetFolders[i]);
                        this.propagatedParts.add(origUpstreamPartTIIs[i]);
                        continue;
                    }
                    // Paste-as-same propagation applies only at the top level (no occurrence
                    // paths), when propagate is off and the duplicated structure's link is NEW.
                    if ((!propagateToUsagesValues[i]) && (downstreamOccurrenceAIs == null)
                            && (!this.propagatedParts.contains(origUpstreamPartTIIs[i])) && (propogateParentPasteAsSame[i]))
                    {
                        doPropagate(origUpstreamPartTIIs[i], upstreamAIs[index], (TypeInstanceIdentifier) result[i].getIdentifier(),
                            downstreamViewTII, upHolders[index], downHolder, upstreamContextTIIs[i], downstreamContextTIIs[i],
                            createLinks, BOMHelper.PASTE_AS_SAME, false, targetFolders[i]);
                        this.propagatedParts.add(origUpstreamPartTIIs[i]);
                    }
                }
            }
            return result;
        }
        // In mode 2 without an explicit parent, the parent part is found three context levels
        // above the first replace path and trimmed to a plain part identifier.
        if ((mode == 2) && (downstreamPartTII == null))
        {
            downstreamPartTII = ((AssociationIdentifier) ((AssociationIdentifier) this.pathForReplaceAIs[0].getContext()).getContext())
                .getContext();
            downstreamPartTII = MetaDataHelper.trimTII(downstreamPartTII);
        }
        // Accumulates, for the downstream parent, every association path created below; it is the
        // only element returned.
        TypeInstance resultInstance = TypeInstanceFactory.newTypeInstance(downstreamPartTII);
        for (int i = 0; i < tis.length; i++)
        {
            if (pasteAsValues[i].equals(BOMHelper.PASTE_AS_DO_NOT_PASTE))
            {
                continue;
            }
            ArrayList<Integer> upstreamPathIndexes = downstreamPartToUpstreamSelectionDataMap.get(result[i].getIdentifier());
            TypeInstanceIdentifier downstreamViewTII = null;
            if (viewPaths[i] != null)
            {
                downstreamViewTII = viewPaths[i].getTail();
            }
            // Counts selected indexes per usage path. For indexes 0, 1 and 2 where 0 and 2 share
            // path P and 1 has path Q, the result is {P: 2, Q: 1}; the count becomes the quantity
            // of a new occurrence-based usage.
            HashMap usageCounts = new HashMap();
            HashMap usagePathsMap = new HashMap();
            Iterator<Integer> usageIndexesItr = upstreamPathIndexes.iterator();
            while (usageIndexesItr.hasNext())
            {
                int index = ((Integer) usageIndexesItr.next()).intValue();
                if ((upstreamAIs == null) || (upstreamAIs[index] == null))
                {
                    continue;
                }
                BTAUsagePath usagePath = getUsagePath(upstreamAIs[index]);
                Integer usageCount = (Integer) usageCounts.get(usagePath);
                if (usageCount == null)
                {
                    usageCount = Integer.valueOf(0);
                }
                usageCounts.put(usagePath, Integer.valueOf(usageCount.intValue() + 1));
                usagePathsMap.put(upstreamAIs[index], usagePath);
            }

            // Per usage path: downstream usage link, dummy occurrence counter and quantity unit
            HashMap downstreamUsageInfoForPaths = new HashMap();
            boolean isNewUsageCreated = false;
            usageIndexesItr = upstreamPathIndexes.iterator();
            while (usageIndexesItr.hasNext())
            {
                int index = ((Integer) usageIndexesItr.next()).intValue();
                // A fresh instance centred on the parent is built for every usage index and saved
                // on its own below.
                TypeInstance dummyPartLinkInstance = TypeInstanceFactory.newTypeInstance(downstreamPartTII);
                TypeInstanceIdentifier upstreamPartLinkTII = null;
                BTAUsagePath upstreamPartPath = null;
                if ((upstreamAIs != null) && (upstreamAIs[index] != null))
                {
                    upstreamPartLinkTII = PathAssistanceHelper.getUsageLinkTII(upstreamAIs[index]);
                    upstreamPartPath = (BTAUsagePath) usagePathsMap.get(upstreamAIs[index]);
                }
                // Mode 2 takes the usage link and usage path from pathForReplaceAIs instead of
                // upstreamAIs, overriding any value set just above.
                if (mode == 2)
                {
                    upstreamPartLinkTII = PathAssistanceHelper.getUsageLinkTII(this.pathForReplaceAIs[index]);
                    upstreamPartPath = getUsagePath(this.pathForReplaceAIs[index]);
                }
                TypeInstanceIdentifier downstreamUsageLinkTII = null;
                Object[] upstreamLinkAttributes = (Object[]) downstreamUsageInfoForPaths.get(upstreamPartPath);
                boolean isExistingLinkForDownstreamCopy;
                AssociationIdentifier downstreamPartToLinkAI;
                AssociationIdentifier thrulinkInverseAI;
                // First index of this usage path within the item: choose the downstream usage link
                // and record it. Later indexes with the same path reuse it through the else
                // branch.
                if (upstreamLinkAttributes == null)
                {
                    isExistingLinkForDownstreamCopy = false;
                    upstreamLinkAttributes = new Object[3];
                    // The record is stored only when there is an upstream link; otherwise each
                    // such index gets a fresh record and a fresh usage.
                    if (upstreamPartLinkTII != null)
                    {
                        downstreamUsageInfoForPaths.put(upstreamPartPath, upstreamLinkAttributes);
                    }
                    ArrayList<TypeInstanceIdentifier[]> upstreamUsageInfo = this.upstreamUsageLinkToDownstreamsInfoMap.get(upstreamPartLinkTII);
                    if (upstreamUsageInfo == null)
                    {
                        upstreamUsageInfo = new ArrayList<TypeInstanceIdentifier[]>();
                        this.upstreamUsageLinkToDownstreamsInfoMap.put(upstreamPartLinkTII, upstreamUsageInfo);
                    }
                    boolean isReusedUsage = false;
                    boolean isNewUsage = false;
                    // Mode 0 creates or reuses a link from the occurrence paths; any other mode
                    // with an upstream link uses the upstream link identifier itself as the
                    // downstream usage link.
                    if ((mode != 0) && (upstreamPartLinkTII != null))
                    {
                        downstreamUsageLinkTII = upstreamPartLinkTII;
                    }
                    else if (downstreamOccurrenceAIs != null)
                    {
                        if (downstreamOccurrenceAIs[index] != null)
                        {
                            downstreamUsageLinkTII = PathAssistanceHelper.getUsageLinkTII(downstreamOccurrenceAIs[index]);
                        }
                        if (downstreamUsageLinkTII == null)
                        {
                            // No usable existing link in the occurrence path, so a new identifier
                            // of the part's valid usage type is created.
                            downstreamUsageLinkTII = getValidUsageTypeID(downstreamPartTII).newTypeInstanceIdentifier();
                            isNewUsage = true;
                        }
                        else
                        {
                            isReusedUsage = true;
                        }
                    }
                    else
                    {
                        downstreamUsageLinkTII = getValidUsageTypeID(downstreamPartTII).newTypeInstanceIdentifier();
                        isNewUsage = true;
                    }

                    upstreamLinkAttributes[DOWNSTREAM_USAGE_LINK] = downstreamUsageLinkTII;

                    downstreamPartToLinkAI = OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI
                        .newAssociationIdentifier(downstreamPartTII, downstreamUsageLinkTII);

                    TypeInstanceIdentifier downstreamPartPersistedTIIdentifier = (TypeInstanceIdentifier) result[i].getIdentifier();
                    TypeInstanceIdentifier downstreamPartMaster = (TypeInstanceIdentifier) result[i]
                        .get(AssociativityHelper.PART_TO_PART_MASTER_ATI);
                    AssociationIdentifier downstreamPartToPartMasterAI = AssociativityHelper.PART_TO_PART_MASTER_ATI
                        .newAssociationIdentifier(downstreamPartPersistedTIIdentifier, downstreamPartMaster);
                    AssociationIdentifier linkToUsesPartAssociationAI = OccurrenceHelper.getConstants().PARENT_PART_THRU_LINK_TO_CHILD_ATI
                        .newAssociationIdentifier(downstreamPartToLinkAI, downstreamPartMaster);

                    // Path from the parent through the usage link to the child master, merged with
                    // the inverse of part-to-master, so it ends at the downstream part; used for
                    // consumption links and for filling resultInstance.
                    thrulinkInverseAI = (AssociationIdentifier) linkToUsesPartAssociationAI.merge(downstreamPartToPartMasterAI.getInverse());

                    upstreamUsageInfo.add(new TypeInstanceIdentifier[] { downstreamUsageLinkTII, downstreamPartPersistedTIIdentifier });
                    dummyPartLinkInstance.put(downstreamPartToLinkAI, downstreamUsageLinkTII);
                    // UNCHANGED marks associations that already exist, so the save creates neither
                    // the parent-to-link association in mode 2 or on reuse, nor the link-to-child
                    // association in mode 1 or on reuse.
                    if ((mode == 2) || (isReusedUsage))
                    {
                        dummyPartLinkInstance.setState(downstreamPartToLinkAI, State.UNCHANGED);
                    }

                    dummyPartLinkInstance.put(linkToUsesPartAssociationAI, downstreamPartMaster);
                    if ((mode == 1) || (isReusedUsage))
                    {
                        dummyPartLinkInstance.setState(linkToUsesPartAssociationAI, State.UNCHANGED);
                    }

                    WTPartUsageLink upstreamUsageLink = null;
                    AttributeIdentifier usageLinkQuantityAttributeIdentifier = null;
                    String upstreamUsageLinkQuantityUnitOfMeasure = null;
                    if (upstreamPartLinkTII != null)
                    {
                        upstreamUsageLink = (WTPartUsageLink) ServerCommandDelegateUtility.refresh(upstreamPartLinkTII);
                    }
                    if (upstreamUsageLink != null)
                    {
                        // The quantity unit of the upstream link is stored in slot 2 of the
                        // record; it decides below whether occurrences and consumption links are
                        // built.
                        usageLinkQuantityAttributeIdentifier = ((AttributeTypeIdentifier) AssociativityHelper.getIdentifierFactory()
                            .get("MBA|quantity.unit", downstreamPartToLinkAI.getDefinitionIdentifier()))
                            .newAttributeIdentifier(downstreamPartToLinkAI);
                        upstreamUsageLinkQuantityUnitOfMeasure = upstreamUsageLink.getQuantity().getUnit().toString();
                        upstreamLinkAttributes[USAGE_LINK_QUANTITY_UNIT] = upstreamUsageLinkQuantityUnitOfMeasure;
                    }

                    if (isNewUsage)
                    {
                        isNewUsageCreated = true;
                        if (usageLinkQuantityAttributeIdentifier != null)
                        {
                            dummyPartLinkInstance.put(usageLinkQuantityAttributeIdentifier, upstreamUsageLinkQuantityUnitOfMeasure);
                        }
                        AttributeIdentifier quantityAmount = ((AttributeTypeIdentifier) AssociativityHelper.getIdentifierFactory()
                            .get("MBA|quantity.amount", downstreamPartToLinkAI.getDefinitionIdentifier()))
                            .newAttributeIdentifier(downstreamPartToLinkAI);
                        // A new usage takes quantity 1 without an upstream link, otherwise the
                        // upstream amount. When the upstream path ends in a uses occurrence and
                        // the unit is occurrenceable, the amount becomes the count for this usage
                        // path, for example 2 for path P above.
                        FloatingPoint quantityAmountValue = new FloatingPoint(1.0D, -1);
                        if (upstreamUsageLink != null)
                        {
                            quantityAmountValue = new FloatingPoint(upstreamUsageLink.getQuantity().getAmount(), -1);
                            if ((BOMHelper.isPartUsesOccurrence(upstreamAIs[index]))
                                && (OccurrenceHelper.isOccurrenceableUnit(upstreamLinkAttributes[USAGE_LINK_QUANTITY_UNIT].toString())))
                            {
                                Integer usageCount = (Integer) usageCounts.get(upstreamPartPath);
                                quantityAmountValue = new FloatingPoint(usageCount.intValue(), -1);
                            }
                        }
                        dummyPartLinkInstance.put(quantityAmount, quantityAmountValue);

                        // Loads the attribute set of the usage link type for a create operation so
                        // the new link carries all its attributes; non-immutable ones are marked
                        // NEW so they are created with the link.
                        AttributeTypeIdentifier allSchemaIbasAttributeTypeIdentifier = (AttributeTypeIdentifier) AssociativityHelper
                            .getIdentifierFactory().get("SCA|ALL_SCHEMA_IBAS", OccurrenceHelper.getConstants().LINK_TYPE_ID);

                        AttributeContainerSpec attrContainerSpec = new AttributeContainerSpec(
                            new AttributeTypeIdentifier[] { allSchemaIbasAttributeTypeIdentifier });

                        attrContainerSpec.setNextOperation(new CreateOperationIdentifier());

                        TypeInstance[] addedIbaTypeInstances = AssociativityHelper.updateTypeInstance(
                            new TypeInstance[] { TypeInstanceFactory.newTypeInstance(downstreamUsageLinkTII) }, attrContainerSpec,
                            null);
                        if ((addedIbaTypeInstances != null) && (addedIbaTypeInstances.length > 0))
                        {
                            TypeInstance addedIbaTypeInstance = addedIbaTypeInstances[0];
                            AttributeTypeIdentifierSet addedIbaAttributeTypeIdentifierSet = (AttributeTypeIdentifierSet) addedIbaTypeInstance
                                .get(allSchemaIbasAttributeTypeIdentifier);

                            if (addedIbaAttributeTypeIdentifierSet != null)
                            {
                                Object[] addedIbaAttributeTypeIdentifiers = addedIbaAttributeTypeIdentifierSet.toArray();
                                for (int k = 0; k < addedIbaAttributeTypeIdentifiers.length; k++)
                                {
                                    attrContainerSpec.putEntry((AttributeTypeIdentifier) addedIbaAttributeTypeIdentifiers[k], true, true);
                                }
                                addedIbaTypeInstance = AssociativityHelper.updateTypeInstance(addedIbaTypeInstances, attrContainerSpec,
                                    null)[0];

                                ConstraintContainer ibatypeConstraintContainer = addedIbaTypeInstance.getConstraintContainer();

                                for (int k = 0; k < addedIbaAttributeTypeIdentifiers.length; k++)
                                {
                                    boolean isImmutable = false;
                                    // An attribute is left in its current state when any of its
                                    // constraints is enforced by ImmutableConstraint.
                                    ConstraintIdentifier[] attributeTypeIdentifierConstraintIdentifiers = ibatypeConstraintContainer
                                        .getConstraintIdentifiers(
                                            (AttributeTypeIdentifier) addedIbaAttributeTypeIdentifiers[k],
                                                       2);
                                    for (ConstraintIdentifier id : attributeTypeIdentifierConstraintIdentifiers)
                                    {
                                        if (id.getEnforcementRuleClassname().equals(ImmutableConstraint.class.getName()))
                                        {
                                            isImmutable = true;
                                            break;
                                        }
                                    }
                                    if (!isImmutable)
                                    {
                                        AttributeIdentifier[] addedIbaAttributeIdentifiers = addedIbaTypeInstance
                                            .getAttributeIdentifiers(
                                                (AttributeTypeIdentifier) addedIbaAttributeTypeIdentifiers[k]);
                                        if (addedIbaAttributeIdentifiers.length > 0)
                                        {
                                            addedIbaTypeInstance.setState(addedIbaAttributeIdentifiers[0], State.NEW);
                                        }
                                    }
                                }

                            }
                            dummyPartLinkInstance.merge(addedIbaTypeInstance, downstreamPartToLinkAI);
                        }

                        // Copies the attributes and associations of the upstream usage link onto
                        // the new link once per upstream link, even when it feeds several
                        // downstream usages.
                        if ((upstreamPartLinkTII != null) && (downstreamUsageLinkTII != null)
                            && (!this.alreadyCopiedOverWTPartUsageLinksList.contains(upstreamPartLinkTII)))
                        {
                            TypeInstance originalTI = TypeInstanceUtility.newTypeInstance(upstreamPartLinkTII);
                            TypeInstance replacedTI = TypeInstanceUtility.newTypeInstance(downstreamUsageLinkTII);

                            doCopyOverUsageAttributesAndAssociations(originalTI, replacedTI);
                            // Each attribute type present in the copy is first purged from the
                            // dummy instance, re-contexted to the link definition, so the copied
                            // values replace rather than join the defaults merged above.
                            AttributeTypeIdentifier[] attributeTypeIndentifierToPurge = replacedTI.getAttributeTypeIdentifiers();
                            for (AttributeTypeIdentifier attributeTypeIdentifier : attributeTypeIndentifierToPurge)
                            {
                                dummyPartLinkInstance.purge(attributeTypeIdentifier
                                    .getWithNewContext((TypeIdentifier) downstreamPartToLinkAI.getDefinitionIdentifier()));
                            }
                            dummyPartLinkInstance.merge(replacedTI, downstreamPartToLinkAI);
                            this.alreadyCopiedOverWTPartUsageLinksList.add(upstreamPartLinkTII);
                        }
                    }
                }
                else
                {
                    // A later index sharing this usage path reuses the recorded downstream link;
                    // the flag then keeps this pair out of the option lists.
                    isExistingLinkForDownstreamCopy = true;
                    downstreamUsageLinkTII = (TypeInstanceIdentifier) upstreamLinkAttributes[DOWNSTREAM_USAGE_LINK];
                    downstreamPartToLinkAI = OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI
                        .newAssociationIdentifier(downstreamPartTII, downstreamUsageLinkTII);
                    TypeInstanceIdentifier downstreamPartPersistedTIIdentifier = (TypeInstanceIdentifier) result[i].getIdentifier();
                    TypeInstanceIdentifier downstreamPartMaster = (TypeInstanceIdentifier) result[i]
                        .get(AssociativityHelper.PART_TO_PART_MASTER_ATI);
                    AssociationIdentifier downstreamPartToPartMasterAI = AssociativityHelper.PART_TO_PART_MASTER_ATI
                        .newAssociationIdentifier(downstreamPartPersistedTIIdentifier, downstreamPartMaster);
                    thrulinkInverseAI = (AssociationIdentifier) OccurrenceHelper.getConstants().PARENT_PART_THRU_LINK_TO_CHILD_ATI
                        .newAssociationIdentifier(downstreamPartToLinkAI, downstreamPartMaster)
                        .merge(downstreamPartToPartMasterAI.getInverse());
                }

                AssociationIdentifier downstreamPartLinkAssociationIdentifier = null;
                boolean isConsumptionLinkAdded = false;
                // Occurrences are built only when there is an upstream path and the parent's
                // default unit is unknown or occurrenceable.
                if ((upstreamAIs != null) && (upstreamAIs[index] != null)
                    && ((downstreamPartDefaultUnit == null) || (OccurrenceHelper.isOccurrenceableUnit(downstreamPartDefaultUnit))))
                {
                    boolean isUnnamed = true;
                    // Without link creation, a named upstream context means the dummy uses
                    // occurrence is not put on the parent instance.
                    if ((!createLinks) && (upstreamAIs[index].getContext() != null)
                        && (upstreamAIs[index].getContext().getInstanceIdentifier() instanceof NamedInstanceIdentifier))
                    {
                        isUnnamed = false;
                    }
                    // An occurrence path passed in from propagation is reused as is, with no new
                    // dummy occurrence.
                    if ((downstreamOccurrenceAIs != null) && (downstreamOccurrenceAIs[index] != null))
                    {
                        downstreamPartLinkAssociationIdentifier = downstreamOccurrenceAIs[index];
                    }
                    else
                    {
                        // Dummy occurrences under one usage path are numbered 0, 1, 2 in index
                        // order using slot 1 of the record.
                        Integer count = (Integer) upstreamLinkAttributes[DUMMY_OCCURRENCE_INDEX];
                        if (count == null)
                        {
                            count = Integer.valueOf(0);
                            upstreamLinkAttributes[DUMMY_OCCURRENCE_INDEX] = count;
                        }
                        else
                        {
                            count = Integer.valueOf(count.intValue() + 1);
                            upstreamLinkAttributes[DUMMY_OCCURRENCE_INDEX] = count;
                        }

                        TypeInstanceIdentifier dummyOccurrenceTII = OccurrenceHelper.buildDummyUsesOccurrence(
                            downstreamUsageLinkTII, Integer.toString(count.intValue()), true);

                        AssociationIdentifier linkToUsesAI = OccurrenceHelper.getConstants().LINK_TO_USES_ATI
                            .newAssociationIdentifier(downstreamUsageLinkTII, dummyOccurrenceTII);
                        AssociationIdentifier downstreamActualPartAssociationIdentifier = OccurrenceHelper.getConstants().USES_TO_ACTUAL_CHILD_ATI
                            .newAssociationIdentifier(dummyOccurrenceTII, (TypeInstanceIdentifier) result[i].getIdentifier());

                        downstreamPartLinkAssociationIdentifier = (AssociationIdentifier) ((AssociationIdentifier) downstreamPartToLinkAI
                            .merge(linkToUsesAI)).merge(downstreamActualPartAssociationIdentifier);

                        // The occurrence path is prefixed with the parent's own path so it
                        // addresses the occurrence from the top of the structure.
                        if (downstreamPathAI != null)
                        {
                            downstreamPartLinkAssociationIdentifier = (AssociationIdentifier) downstreamPathAI
                                .merge(downstreamPartLinkAssociationIdentifier);
                        }

                        if (OccurrenceHelper.isOccurrenceableUnit(upstreamLinkAttributes[USAGE_LINK_QUANTITY_UNIT].toString()))
                        {
                            AssociationIdentifier unitAIs = (AssociationIdentifier) downstreamPartToLinkAI.merge(linkToUsesAI);
                            if (isUnnamed)
                            {
                                dummyPartLinkInstance.put(unitAIs, unitAIs.getTail());
                            }
                        }
                    }
                    // A consumption link is added only with link creation on, an occurrenceable
                    // unit, and a result part that carries the inverse of its downstream path.
                    if ((createLinks) && (OccurrenceHelper.isOccurrenceableUnit(upstreamLinkAttributes[USAGE_LINK_QUANTITY_UNIT].toString()))
                        && (result[i].get(downstreamPathAIs[i].getInverse()) != null))
                    {
                        TypeInstance consumptionLinkTI = BOMHelper.createConsumptionLinkTI(upstreamAIs[index], downstreamPartLinkAssociationIdentifier);

                        TypeInstanceIdentifier dummyConsumptionLinkTIIentifier = (TypeInstanceIdentifier) consumptionLinkTI
                            .getIdentifier();
                        AssociationIdentifier downstreamPartToConsumptionLinkAssociationIdentifier = (AssociationIdentifier) thrulinkInverseAI
                            .merge(AssociativityHelper.PART_TO_DOWNSTREAM_CONSUMPTION_ATI
                                .newAssociationIdentifier((TypeInstanceIdentifier) result[i].getIdentifier(),
                                    dummyConsumptionLinkTIIentifier));
                        dummyPartLinkInstance.merge(consumptionLinkTI,
                            downstreamPartToConsumptionLinkAssociationIdentifier);
                        dummyPartLinkInstance.setState(downstreamPartToConsumptionLinkAssociationIdentifier, State.NEW);
                        isConsumptionLinkAdded = true;
                    }
                    // createLinks is a parameter, so turning it off here also affects the
                    // remaining indexes of this item and every later propagation call from this
                    // method.
                    if ((createLinks) && (!OccurrenceHelper.isOccurrenceableUnit(upstreamLinkAttributes[USAGE_LINK_QUANTITY_UNIT].toString())))
                    {
                        createLinks = false;
                    }
                }

                // A clone is saved, and its replacement map, from identifiers used before the save
                // to those that replace them, is copied before being cleared.
                TypeInstance currentCopy = CommandHelper.save((TypeInstance) dummyPartLinkInstance.clone(true));
                HashMap realToDummyIdMap = currentCopy.getReplacements();
                if (realToDummyIdMap != null)
                {
                    realToDummyIdMap = (HashMap) realToDummyIdMap.clone();
                }
                currentCopy.clearReplacements();
                if (realToDummyIdMap != null)
                {
                    Iterator<TypeInstanceIdentifier> itr = realToDummyIdMap.keySet().iterator();
                    while (itr.hasNext())
                    {
                        TypeInstanceIdentifier tii = (TypeInstanceIdentifier) itr.next();
                        TypeInstanceIdentifier replacementId = (TypeInstanceIdentifier) realToDummyIdMap.get(tii);
                        // A replaced uses occurrence is rewritten into the parent path, the
                        // occurrence path, each upstream path (keeping its usage path key) and
                        // each downstream occurrence path.
                        if (tii.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID))
                        {
                            if (downstreamPathAI != null)
                            {
                                downstreamPathAI = (AssociationIdentifier) downstreamPathAI.replace(tii, replacementId);
                            }
                            if (downstreamPartLinkAssociationIdentifier != null)
                            {
                                downstreamPartLinkAssociationIdentifier = (AssociationIdentifier) downstreamPartLinkAssociationIdentifier
                                    .replace(tii, replacementId);
                            }
                            boolean isUpstreamOccurrence = false;
                            for (int x = 0; x < upstreamAIs.length; x++)
                            {
                                if (upstreamAIs[x] != null)
                                {
                                    AssociationIdentifier upstreamAI = (AssociationIdentifier) upstreamAIs[x].replace(tii, replacementId);
                                    // A changed upstream path shows that the replaced occurrence
                                    // was part of that path; the replacement is then filed as
                                    // upstream.
                                    if (!upstreamAI.equals(upstreamAIs[x]))
                                    {
                                        isUpstreamOccurrence = true;
                                    }
                                    BTAUsagePath path = (BTAUsagePath) usagePathsMap.remove(upstreamAIs[x]);

                                    upstreamAIs[x] = upstreamAI;
                                    if (path != null)
                                    {
                                        usagePathsMap.put(upstreamAI, path);
                                    }

                                }
                            }
                            if (!isUpstreamOccurrence)
                            {
                                this.allDownstreamOccurrenceReplacements.put(tii, replacementId);
                            }
                            else
                            {
                                this.allUpstreamOccurrenceReplacements.put(tii, replacementId);
                            }

                            if (downstreamOccurrenceAIs != null)
                            {
                                for (int x = 0; x < downstreamOccurrenceAIs.length; x++)
                                {
                                    if (downstreamOccurrenceAIs[x] != null)
                                    {
                                        downstreamOccurrenceAIs[x] = (AssociationIdentifier) downstreamOccurrenceAIs[x].replace(tii, replacementId);
                                    }
                                }
                            }
                        }
                        if (tii.isInstanceOf(OccurrenceHelper.getConstants().LINK_TYPE_ID))
                        {
                            if (downstreamPartLinkAssociationIdentifier != null)
                            {
                                downstreamPartLinkAssociationIdentifier = (AssociationIdentifier) downstreamPartLinkAssociationIdentifier
                                    .replace(tii, replacementId);
                            }
                            if (thrulinkInverseAI != null)
                            {
                                thrulinkInverseAI = (AssociationIdentifier) thrulinkInverseAI.replace(tii, replacementId);
                            }
                            // A replaced usage link is also written into the per-path record and
                            // the upstream info pairs, so later indexes sharing this path point to
                            // the persisted link.
                            if ((upstreamPartLinkTII != null) && (((Object[]) downstreamUsageInfoForPaths
                                .get(upstreamPartPath)))[DOWNSTREAM_USAGE_LINK].equals(tii))
                            {
                                ((Object[]) downstreamUsageInfoForPaths.get(upstreamPartPath))[DOWNSTREAM_USAGE_LINK] = replacementId;

                                for (TypeInstanceIdentifier[] infoArray : this.upstreamUsageLinkToDownstreamsInfoMap.get(upstreamPartLinkTII))
                                {
                                    if (tii.equals(infoArray[DOWNSTREAM_USAGE_LINK]))
                                    {
                                        infoArray[DOWNSTREAM_USAGE_LINK] = replacementId;
                                    }
                                }
                            }
                        }
                    }
                }

                // The transformation matrix is computed only for occurrenceable usages that did
                // not receive a consumption link.
                if ((upstreamAIs != null) && (upstreamAIs[index] != null)
                    && (OccurrenceHelper.isOccurrenceableUnit(upstreamLinkAttributes[USAGE_LINK_QUANTITY_UNIT].toString()))
                    && (!isConsumptionLinkAdded))
                {
                    BOMTransformationHelper.computeTransformationMatrix(upstreamAIs[index],
                        downstreamPartLinkAssociationIdentifier, upHolderVal, downHolderVal);
                }
                // A pair is collected for options only on the first index of its usage path, and
                // only when the action is not a new branch or a usage was created in this item;
                // mode 2 is excluded.
                if ((!isExistingLinkForDownstreamCopy) && (Boolean.TRUE.equals(this.propagateOptionsPrefValue)))
                {
                    if ((!this.isNewBranchAction) || (isNewUsageCreated))
                    {
                        if ((mode != 2) && (downstreamPartLinkAssociationIdentifier != null)
                                && (upstreamAIs != null) && (upstreamAIs[index] != null))
                        {
                            this.upstreamPathListForOptions.add(upstreamAIs[index]);
                            this.downstreamPathListForOptions.add(downstreamPartLinkAssociationIdentifier);
                        }
                    }
                }
                // Same propagation rules as the parent-less branch, but the child path starts at
                // the new occurrence path, so child usages are built under it.
                if ((propagateToUsagesValues[i]) && (!this.propagatedParts.contains(origUpstreamPartTIIs[i]))
                        && (propogateParentPasteAsNewBranch[i]))
                {
                    if (pasteAsValues[i].equals(BOMHelper.PASTE_AS_NEW_BRANCH))
                    {
                        this.isNewBranchAction = true;
                    }
                    else if (pasteAsValues[i].equals(BOMHelper.PASTE_AS_DUPLICATE))
                    {
                        this.isNewDownstreamPartAction = true;
                        this.isNewBranchAction = false;
                    }
                    else
                    {
                        this.isNewBranchAction = false;
                    }
                    doPropagatePasteAsNewBranch(origUpstreamPartTIIs[i], upstreamAIs[index], downstreamPartLinkAssociationIdentifier,
                        downstreamViewTII, upHolders[index], downHolder, upstreamContextTIIs[i], downstreamContextTIIs[i], createLinks,
                        targetFolders[i]);
                    this.propagatedParts.add(origUpstreamPartTIIs[i]);
                }
                else if ((((pasteAsValues[i].equals(BOMHelper.PASTE_AS_DUPLICATE)) || (pasteAsValues[i].equals(BOMHelper.PASTE_AS_NEW_BRANCH))) && (downstreamOccurrenceAIs == null)
                    && (!this.propagatedParts.contains(origUpstreamPartTIIs[i])) && (propogateParentPasteAsSame[i])))
                {
                    // Only duplicate and new-branch items propagate their children as same here;
                    // this path is not taken when occurrence paths were passed in.
                    if (pasteAsValues[i].equals(BOMHelper.PASTE_AS_NEW_BRANCH))
                    {
                        this.isNewBranchAction = true;
                    }
                    else if (pasteAsValues[i].equals(BOMHelper.PASTE_AS_DUPLICATE))
                    {
                        this.isNewDownstreamPartAction = true;
                        this.isNewBranchAction = false;
                    }
                    else
                    {
                        this.isNewBranchAction = false;
                    }
                    TypeInstanceIdentifier propagateDownstreamTII = downstreamPartLinkAssociationIdentifier;
                    // With no occurrence path in mode 2, propagation starts from the downstream
                    // part itself.
                    if ((propagateDownstreamTII == null) && (mode == 2))
                    {
                        propagateDownstreamTII = (TypeInstanceIdentifier) result[i].getIdentifier();
                    }

                    doPropagate(origUpstreamPartTIIs[i], upstreamAIs[index], propagateDownstreamTII,
                        downstreamViewTII, upHolders[index], downHolder, upstreamContextTIIs[i], downstreamContextTIIs[i],
                        createLinks, BOMHelper.PASTE_AS_SAME, false, targetFolders[i]);
                    this.propagatedParts.add(origUpstreamPartTIIs[i]);
                }

                // Walks the thru-link path up its context chain and records each level on the
                // parent instance as UNCHANGED, so the caller receives the full path without these
                // associations being saved again.
                AssociationIdentifier downstreamPartLinkAI = thrulinkInverseAI;
                do
                {
                    resultInstance.put(downstreamPartLinkAI, downstreamPartLinkAI.getTail());
                    resultInstance.setState(downstreamPartLinkAI, State.UNCHANGED);
                    if (!(downstreamPartLinkAI.getContext() instanceof AssociationIdentifier))
                    {
                        break;
                    }
                    downstreamPartLinkAI = (AssociationIdentifier) downstreamPartLinkAI.getContext();
                }
                while (downstreamPartLinkAI != null);
            }
        }

        return new TypeInstance[] { resultInstance };
    }

    /**
     * Copies attributes and associations from an upstream usage link onto a new downstream link,
     * using the delegate for the upstream link's type. Both trailing flags are false, unlike the
     * part copy-over below, which passes true.
     */
    private void doCopyOverUsageAttributesAndAssociations(TypeInstance originalTi, TypeInstance replacedTi)
        throws Exception
    {
        CopyOverDelegateFactory factory = new CopyOverDelegateFactory();
        CopyOverDelegate delegate = factory.getCopyOverDelegate(originalTi.getIdentifier().getDefinitionIdentifier(), null);
        delegate.copyOver(originalTi, replacedTi, "CREATE", false, false);
    }

    /**
     * Copies attributes from upstream parts onto downstream parts pasted as duplicate or new
     * branch whose equivalence link is new. Masters are copied too when the save replaced an
     * identifier with the downstream master and that master differs from the upstream one. Part
     * results are merged into the downstream instances; master results are saved directly.
     */
    private void doCopyOverOfAttributesAndAssociations(TypeInstance[] downstreamTIs, TypeInstanceIdentifier[] origUpstreamPartTIIs,
        TypeInstanceIdentifier[] upstreamPartMasterTIIs, Object[] pasteAsValues,
        HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>[] downstreamOccurrenceToUpstreamOccurrenceMaps)
        throws Exception
    {
        List targets = new ArrayList();
        List sources = new ArrayList();

        List targetMasters = new ArrayList();
        List sourceMasters = new ArrayList();
        List downstreamPartTIs = new ArrayList();

        boolean renameAttributesFlag = true;

        // Attribute types from the equivalence link filter that are purged from each copied part
        // after copy-over.
        AttributeContainerSpec exclusionSpec = BOMTransformationHelper.buildExceptionAttributesForCopyOverFilter(this.equivalenceLinkFilter);

        for (int i = 0; i < downstreamTIs.length; i++)
        {
            if (!pasteAsValues[i].equals(BOMHelper.PASTE_AS_DO_NOT_PASTE))
            {
                Boolean isNewFlag = Boolean.valueOf(true);
                AttributeIdentifier[] equivalenceIds = downstreamTIs[i]
                    .getAttributeIdentifiers(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI);

                if ((equivalenceIds != null) && (equivalenceIds.length > 0))
                {
                    AttributeIdentifier downstreamIsNewAI = AssociativityHelper.EQUIVALENCE_DOWNSTREAM_IS_NEW_ATI
                        .newAttributeIdentifier((AssociationIdentifier) equivalenceIds[0]);
                    // A missing is-new value counts as new; only an explicit false skips the item.
                    isNewFlag = ((Boolean) downstreamTIs[i].get(downstreamIsNewAI));
                    if ((isNewFlag != null) && (!isNewFlag.booleanValue()))
                    {
                        continue;
                    }
                }
                if ((pasteAsValues[i].equals(BOMHelper.PASTE_AS_DUPLICATE)) || (pasteAsValues[i].equals(BOMHelper.PASTE_AS_NEW_BRANCH)))
                {
                    TypeInstanceIdentifier downstreamPartTI = (TypeInstanceIdentifier) downstreamTIs[i].getIdentifier();
                    // No part copy when the downstream part is the upstream part itself.
                    if (!origUpstreamPartTIIs[i].equals(downstreamPartTI))
                    {
                        targets.add(TypeInstanceFactory.newTypeInstance(downstreamPartTI));
                        sources.add(TypeInstanceFactory.newTypeInstance(origUpstreamPartTIIs[i]));
                    }

                    TypeInstanceIdentifier downstreamMasterTII = (TypeInstanceIdentifier) downstreamTIs[i]
                        .get(AssociativityHelper.PART_TO_PART_MASTER_ATI);
                    // A master is copied only when some save replacement produced it, meaning it
                    // received its persisted identifier in this run, and when it is not the
                    // upstream master.
                    if ((downstreamOccurrenceToUpstreamOccurrenceMaps[i] == null)
                        || (!downstreamOccurrenceToUpstreamOccurrenceMaps[i].values().contains(downstreamMasterTII))
                        || (upstreamPartMasterTIIs[i].equals(downstreamMasterTII)))
                    {
                        continue;
                    }
                    targetMasters.add(TypeInstanceFactory.newTypeInstance(downstreamMasterTII));
                    sourceMasters.add(TypeInstanceFactory.newTypeInstance(upstreamPartMasterTIIs[i]));
                    downstreamPartTIs.add(downstreamTIs[i]);
                }
            }
        }
        // Without part targets nothing is copied, including any masters queued in the same loop.
        if (targets.isEmpty())
        {
            return;
        }
        CopyOverDelegateFactory copyOverDelegateFactory = new CopyOverDelegateFactory();
        copyOverDelegateFactory.setServiceCopyOverServiceName(this.copyOverServiceName);
        // The delegate is chosen from the first target's type and used for all parts and masters.
        CopyOverDelegate copyOverDelegate = copyOverDelegateFactory.getCopyOverDelegate(((TypeInstance) targets.get(0)).getIdentifier()
            .getDefinitionIdentifier(), null);
        TypeInstance[] sourceTis = (TypeInstance[]) sources.toArray(new TypeInstance[sources.size()]);
        TypeInstance[] targetTis = (TypeInstance[]) targets.toArray(new TypeInstance[targets.size()]);
        TypeInstance[] sourceMasterTis = (TypeInstance[]) sourceMasters.toArray(new TypeInstance[sourceMasters.size()]);
        TypeInstance[] targetMasterTis = (TypeInstance[]) targetMasters.toArray(new TypeInstance[targetMasters.size()]);

        boolean createRelatedObjectForIndependantObjectFlag = true;

        copyOverDelegate.copyOver(sourceTis, targetTis, "CREATE", renameAttributesFlag, createRelatedObjectForIndependantObjectFlag);

        HashMap downstreamTIsMap = new HashMap();
        for (int i = 0; i < downstreamTIs.length; i++)
        {
            downstreamTIsMap.put((TypeInstanceIdentifier) downstreamTIs[i].getIdentifier(), downstreamTIs[i]);
        }

        // Excluded attributes and default content are purged; whatever is still dirty is merged
        // into the matching downstream instance by identifier.
        for (int i = 0; i < targetTis.length; i++)
        {
            if (targetTis[i].getAttributeIdentifiers().length > 0)
            {
                AttributeTypeIdentifier[] attributeTypeIdentifiersToPurge = exclusionSpec.getContentFilter();
                for (int j = 0; j < attributeTypeIdentifiersToPurge.length; j++)
                {
                    targetTis[i].purge(attributeTypeIdentifiersToPurge[j]);
                }

                targetTis[i].purgeDefaultContent();
                if (targetTis[i].isDirty())
                {
                    TypeInstance downstreamTI = (TypeInstance) downstreamTIsMap.get(targetTis[i].getIdentifier());
                    if (downstreamTI != null)
                    {
                        downstreamTI.merge(targetTis[i]);
                    }
                }
            }
        }

        copyOverDelegate.copyOver(sourceMasterTis, targetMasterTis, "CREATE", false, createRelatedObjectForIndependantObjectFlag);

        // downstreamPartTIs was filled together with targetMasters, so index i refers to the same
        // part in both lists.
        for (int i = 0; i < targetMasterTis.length; i++)
        {
            if (targetMasterTis[i].getAttributeIdentifiers().length > 0)
            {
                TypeInstanceIdentifier downstreamMasterTII = (TypeInstanceIdentifier) ((TypeInstance) downstreamPartTIs.get(i))
                    .get(AssociativityHelper.PART_TO_PART_MASTER_ATI);
                TypeInstanceIdentifier downstreamTII = (TypeInstanceIdentifier) ((TypeInstance) downstreamPartTIs.get(i)).getIdentifier();

                AssociationIdentifier downstreamPartToDownstreamMasterAI = AssociativityHelper.PART_TO_PART_MASTER_ATI
                    .newAssociationIdentifier(downstreamTII, downstreamMasterTII);

                // Attributes already on the downstream part's master are removed from the copied
                // master, so the save writes only the copied extras.
                TypeInstance purgedHeaderTI = ((TypeInstance) downstreamPartTIs.get(i))
                    .cloneWithNewCenter(downstreamPartToDownstreamMasterAI);

                AttributeIdentifier[] headerItemIdenfiers = purgedHeaderTI.getAttributeIdentifiers();
                targetMasterTis[i].purge(headerItemIdenfiers);

                CommandHelper.save(targetMasterTis[i]);
            }
        }
    }

    /**
     * Propagates children as a new branch, with isNewBranch set to true.
     */
    private void doPropagatePasteAsNewBranch(TypeInstanceIdentifier upstreamPartTII, AssociationIdentifier upstreamPartLinkAI,
        TypeInstanceIdentifier downstreamTII, TypeInstanceIdentifier downstreamViewTII, NavigationCriteriaHolder upstreamHolder,
        NavigationCriteriaHolder downstreamHolder, TypeInstanceIdentifier upstreamContextTII, TypeInstanceIdentifier downstreamContextTII,
        boolean createLinks, String targetFolder)
        throws Exception
    {
        doPropagate(upstreamPartTII, upstreamPartLinkAI, downstreamTII, downstreamViewTII, upstreamHolder, downstreamHolder,
            upstreamContextTII, downstreamContextTII, createLinks, BOMHelper.PASTE_AS_NEW_BRANCH, true, targetFolder);
    }

    /**
     * Pairs the child usages of an upstream part with those of its downstream part by component id
     * and occurrence, resets the build status of matched occurrences, and may delete unmatched
     * downstream usages. The pairs are then transformed one level deeper through
     * doBOMTransformationSilent, which can call back here, so the recursion follows the whole
     * structure.
     */
    private void doPropagate(TypeInstanceIdentifier upstreamPartTII, AssociationIdentifier upstreamPartLinkAI,
        TypeInstanceIdentifier downstreamTII, TypeInstanceIdentifier downstreamViewTII, NavigationCriteriaHolder upstreamHolder,
        NavigationCriteriaHolder downstreamHolder, TypeInstanceIdentifier upstreamContextTII, TypeInstanceIdentifier downstreamContextTII,
        boolean createLinks, Integer pasteAs, boolean isNewBranch, String targetFolder)
        throws Exception
    {
        // Unspecified iterations and a missing downstream target end propagation silently.
        if (MetaDataHelper.isUnspecifiedIteration(upstreamPartTII))
        {
            return;
        }

        if (downstreamTII == null)
        {
            return;
        }
        TypeInstanceIdentifier downstreamPartTIIForUpstreamLink = downstreamTII;
        // downstreamTII may be an occurrence path; the downstream part is its tail.
        if ((downstreamTII instanceof AssociationIdentifier))
        {
            downstreamPartTIIForUpstreamLink = ((AssociationIdentifier) downstreamTII).getTail();
        }
        AssociationIdentifier[] upstreamStructureLinkAIs = BOMServerHelper.getChildOccurenceLinks(upstreamPartTII, upstreamHolder);
        // Downstream children are read without filters, so a filtered-out child still counts when
        // matching and deleting.
        if (this.downstreamNCHolderWithoutFilters == null)
        {
            this.downstreamNCHolderWithoutFilters = NavigationCriteriaHolderServerHelper.duplicateNavigationCriteria(downstreamHolder);

            NCServerHolder ncHolderVal = NavigationCriteriaHolderServerHelper.getNCServerHolder(this.downstreamNCHolderWithoutFilters);

            ncHolderVal.getNavigationCriteria().setFilters(CollectionsHelper.EMPTY_LIST);
        }
        AssociationIdentifier[] downstreamStructureLinkAIs = BOMServerHelper.getChildOccurenceLinks(downstreamPartTIIForUpstreamLink,
            this.downstreamNCHolderWithoutFilters);
        // With no downstream children, propagation stops unless the property allows building them
        // from scratch.
        if ((downstreamStructureLinkAIs.length == 0)
            && (!AssociativityProperties.allowPropagateIfExistingDownstreamPartDontHaveChildren))
        {
            return;
        }
        TypeInstanceIdentifier[] upstreamUsageLinkTIIs = new TypeInstanceIdentifier[upstreamStructureLinkAIs.length];
        TypeInstanceIdentifier[] upstreamOccurrenceTIIs = new TypeInstanceIdentifier[upstreamStructureLinkAIs.length];
        for (int i = 0; i < upstreamStructureLinkAIs.length; i++)
        {
            AssociationIdentifier upstreamStructureLinkAI = upstreamStructureLinkAIs[i];

            upstreamUsageLinkTIIs[i] = PathAssistanceHelper.getUsageLinkTII(upstreamStructureLinkAI);
            upstreamOccurrenceTIIs[i] = PathAssistanceHelper.getOccurrenceLinkTII(upstreamStructureLinkAI);
        }
        Persistable[] upstreamLinksWithUpstreamTIIs = ServerCommandDelegateUtility.refresh(upstreamUsageLinkTIIs);

        Persistable[] upstreamOccurrencesWithUpstreamTIIs = ServerCommandDelegateUtility.refresh(upstreamOccurrenceTIIs);

        WTPartUsageLink[] upstreamStructureLinks = new WTPartUsageLink[upstreamLinksWithUpstreamTIIs.length];
        PartUsesOccurrence[] upstreamOccurrences = new PartUsesOccurrence[upstreamOccurrencesWithUpstreamTIIs.length];
        // Set of upstream component ids; a downstream usage whose component id is in it is kept
        // and matched, any other may be deleted.
        Set upstreamComponentIds = new HashSet();
        for (int i = 0; i < upstreamLinksWithUpstreamTIIs.length; i++)
        {
            upstreamStructureLinks[i] = ((WTPartUsageLink) upstreamLinksWithUpstreamTIIs[i]);
            upstreamOccurrences[i] = ((PartUsesOccurrence) upstreamOccurrencesWithUpstreamTIIs[i]);
            upstreamComponentIds.add(upstreamStructureLinks[i].getComponentId());
        }

        WTSet linksToDelete = new WTHashSet();
        TypeInstanceIdentifier[] downstreamUsageLinkTIIs = new TypeInstanceIdentifier[downstreamStructureLinkAIs.length];

        TypeInstanceIdentifier[] downstreamOcccurrenceLinkTIIs = new TypeInstanceIdentifier[downstreamStructureLinkAIs.length];
        for (int i = 0; i < downstreamStructureLinkAIs.length; i++)
        {
            AssociationIdentifier downstreamStruckutreLinkAI = downstreamStructureLinkAIs[i];

            downstreamUsageLinkTIIs[i] = PathAssistanceHelper.getUsageLinkTII(downstreamStruckutreLinkAI);
            downstreamOcccurrenceLinkTIIs[i] = PathAssistanceHelper.getOccurrenceLinkTII(downstreamStruckutreLinkAI);
        }
        Persistable[] downstreamLinksWithUpstreamTIIs = ServerCommandDelegateUtility.refresh(downstreamUsageLinkTIIs);

        Persistable[] downstreamOccurrencesWithUpstreamTIIs = ServerCommandDelegateUtility.refresh(downstreamOcccurrenceLinkTIIs);

        WTPartUsageLink[] downstreamStructureLinks = new WTPartUsageLink[downstreamLinksWithUpstreamTIIs.length];

        PartUsesOccurrence[] downstreamOccurrences = new PartUsesOccurrence[downstreamOccurrencesWithUpstreamTIIs.length];
        boolean removeUnmatchingLinks = true;

        // Unmatched links are removed in classic mode; otherwise they are kept when the upstream
        // part is view-managed and not in single-level revision label mode.
        if ((BOMTransformationHelper.getClassicMode()) || (upstreamPartTII == null))
        {
            removeUnmatchingLinks = true;
        }
        else
        {
            Persistable p = ServerCommandDelegateUtility.refresh(upstreamPartTII);
            if ((p != null) && ((p instanceof ViewManageable)) && (!ViewHelper.service.isSingleLevelRevisionLabelMode((ViewManageable) p)))
            {
                removeUnmatchingLinks = false;
            }
        }
        for (int i = 0; i < downstreamLinksWithUpstreamTIIs.length; i++)
        {
            WTPartUsageLink downstreamUsageLink = (WTPartUsageLink) downstreamLinksWithUpstreamTIIs[i];

            if (upstreamComponentIds.contains(downstreamUsageLink.getComponentId()))
            {
                downstreamStructureLinks[i] = downstreamUsageLink;
                downstreamOccurrences[i] = ((PartUsesOccurrence) downstreamOccurrencesWithUpstreamTIIs[i]);
                // A matched occurrence with a build status other than NOT_BUILT is reset and
                // saved, with the save-as key placed in the method context only for that save.
                if ((downstreamOccurrences[i] != null) && (downstreamOccurrences[i].getBuildStatus() != null)
                    && (downstreamOccurrences[i].getBuildStatus() != BuildStatus.NOT_BUILT))
                {
                    downstreamOccurrences[i].setBuildStatus(BuildStatus.NOT_BUILT);
                    try
                    {
                        MethodContext.getContext().put(StandardWTPartBuildService.PART_SAVEAS_KEY,
                            StandardWTPartBuildService.PART_SAVEAS_KEY);
                        WTKeyedMap occurrenceMap = new WTKeyedHashMap();
                        occurrenceMap.put(downstreamOccurrences[i], null);
                        downstreamOccurrences[i] = ((PartUsesOccurrence) wt.occurrence.OccurrenceHelper.service
                            .saveUsesOccurrenceAndData(occurrenceMap).persistableIterator().next());
                    }
                    finally
                    {
                        MethodContext.getContext().remove(StandardWTPartBuildService.PART_SAVEAS_KEY);
                    }
                }
            }
            else if (removeUnmatchingLinks)
            {
                // Deletion happens before the first-level checks below, so it takes place even
                // when propagation stops there.
                linksToDelete.add(downstreamUsageLink);
            }

        }

        if (!linksToDelete.isEmpty())
        {
            PersistenceHelper.manager.delete(linksToDelete);
        }

        // With the property off, paste-as-same propagation during a new-branch action stops after
        // the first level, for example when doPropagate is called with PASTE_AS_SAME while
        // isNewBranchAction is true.
        if ((!AssociativityProperties.createAssociativeBomLinksForFirstLevelChildrenInNewBranchAction)
            && (((!BOMHelper.PASTE_AS_NEW_BRANCH.equals(pasteAs)) || (!isNewBranch))) && (this.isNewBranchAction)
            && (BOMHelper.PASTE_AS_SAME.equals(pasteAs)))
        {
            return;
        }

        // The same first-level stop applies to new-downstream-part actions under their own
        // property.
        if ((!AssociativityProperties.createAssociativeBomLinksForFirstLevelChildrenInNewDownstreamPartAction)
            && (this.isNewDownstreamPartAction) && (BOMHelper.PASTE_AS_SAME.equals(pasteAs)))
        {
            return;
        }
        ArrayList upstreamPartLinkAIs = new ArrayList(upstreamStructureLinkAIs.length);
        ArrayList downstreamPartLinkAIs = new ArrayList(upstreamStructureLinkAIs.length);
        ArrayList upstreamPartMasterTIIs = new ArrayList(upstreamStructureLinkAIs.length);
        ArrayList upstreamContextTIIs = new ArrayList(upstreamStructureLinkAIs.length);
        ArrayList downstreamContextTIIs = new ArrayList(upstreamStructureLinkAIs.length);
        List downstreamViewTIIs = new ArrayList(upstreamStructureLinkAIs.length);
        // Each upstream child is paired with the first remaining downstream child that has the
        // same component id and a matching occurrence; the downstream slot is then nulled so it
        // pairs at most once.
        for (int i = 0; i < upstreamStructureLinks.length; i++)
        {
            AssociationIdentifier upstreamPartLinkAssociationIdentifier = upstreamStructureLinkAIs[i];
            String upstreamComponentId = upstreamStructureLinks[i].getComponentId();

            AssociationIdentifier mergedUpstreamPartLinkAI = upstreamPartLinkAssociationIdentifier;
            if (upstreamPartLinkAI != null)
            {
                mergedUpstreamPartLinkAI = (AssociationIdentifier) upstreamPartLinkAI.merge(upstreamPartLinkAssociationIdentifier);
            }
            if ((mergedUpstreamPartLinkAI == null) || (MetaDataHelper.isUnspecifiedIteration(mergedUpstreamPartLinkAI.getTail())))
            {
                continue;
            }
            // With no downstream children at all, each upstream child is paired with null, so the
            // silent run creates the usage fresh.
            if ((downstreamStructureLinkAIs.length == 0)
                && (AssociativityProperties.allowPropagateIfExistingDownstreamPartDontHaveChildren))
            {
                upstreamPartLinkAIs.add(mergedUpstreamPartLinkAI);
                downstreamPartLinkAIs.add(null);
                upstreamPartMasterTIIs.add(mergedUpstreamPartLinkAI.getTail());
                upstreamContextTIIs.add(upstreamContextTII);
                downstreamContextTIIs.add(downstreamContextTII);
                downstreamViewTIIs.add(downstreamViewTII);
            }
            else
            {
                for (int j = 0; j < downstreamStructureLinks.length; j++)
                {
                    if (downstreamStructureLinkAIs[j] == null)
                    {
                        continue;
                    }
                    WTPartUsageLink downstreamUsageLink = downstreamStructureLinks[j];
                    if (downstreamUsageLink == null)
                    {
                        continue;
                    }
                    String downstreamComponentId = downstreamUsageLink.getComponentId();

                    AssociationIdentifier downstreamPartLinkAssociationIdentifier = downstreamStructureLinkAIs[j];
                    if ((downstreamTII != null) && ((downstreamTII instanceof AssociationIdentifier)))
                    {
                        downstreamPartLinkAssociationIdentifier = (AssociationIdentifier) ((AssociationIdentifier) downstreamTII)
                            .merge(downstreamStructureLinkAIs[j]);
                    }
                    if ((downstreamPartLinkAssociationIdentifier == null)
                        || (MetaDataHelper.isUnspecifiedIteration(downstreamPartLinkAssociationIdentifier.getTail())))
                    {
                        continue;
                    }
                    if ((upstreamComponentId.equals(downstreamComponentId))
                        && (isMatchingOccurrence(upstreamOccurrences[i], downstreamOccurrences[j])))
                    {
                        upstreamPartLinkAIs.add(mergedUpstreamPartLinkAI);
                        downstreamPartLinkAIs.add(downstreamPartLinkAssociationIdentifier);
                        upstreamPartMasterTIIs.add(mergedUpstreamPartLinkAI.getTail());
                        upstreamContextTIIs.add(upstreamContextTII);
                        downstreamContextTIIs.add(downstreamContextTII);
                        downstreamViewTIIs.add(downstreamViewTII);

                        downstreamStructureLinkAIs[j] = null;
                        break;
                    }
                }
            }
        }
        if (upstreamPartLinkAIs.isEmpty())
        {
            return;
        }
        AssociationIdentifier[] upstreamLinkAIs = (AssociationIdentifier[]) upstreamPartLinkAIs.toArray(new AssociationIdentifier[upstreamPartLinkAIs.size()]);

        AssociationIdentifier[] downstreamLinkAIs = (AssociationIdentifier[]) downstreamPartLinkAIs.toArray(new AssociationIdentifier[downstreamPartLinkAIs
            .size()]);

        TypeInstanceIdentifier[] upstreamPartMasterTIIsArray = (TypeInstanceIdentifier[]) upstreamPartMasterTIIs.toArray(new TypeInstanceIdentifier[upstreamPartMasterTIIs
            .size()]);

        TypeInstanceIdentifier[] upstreamContextsTIIs = (TypeInstanceIdentifier[]) upstreamContextTIIs.toArray(new TypeInstanceIdentifier[upstreamContextTIIs
            .size()]);

        TypeInstanceIdentifier[] downstreamContextTIIsArray = (TypeInstanceIdentifier[]) downstreamContextTIIs.toArray(new TypeInstanceIdentifier[downstreamContextTIIs
            .size()]);

        TypeInstanceIdentifier[] downstreamViewTIIsArray = (TypeInstanceIdentifier[]) downstreamViewTIIs.toArray(new TypeInstanceIdentifier[downstreamViewTIIs
            .size()]);

        NavigationCriteriaHolder[] upstreamHolders = new NavigationCriteriaHolder[upstreamLinkAIs.length];
        for (int i = 0; i < upstreamHolders.length; i++)
        {
            upstreamHolders[i] = upstreamHolder;
        }
        // Only a path can act as the parent path of the next level; a plain part identifier
        // becomes null and the part is passed separately.
        if (!(downstreamTII instanceof AssociationIdentifier))
        {
            downstreamTII = null;
        }
        // Mode 0 with the paired downstream paths: existing downstream usages are reused and new
        // ones are created for null pairs.
        doBOMTransformationSilent(upstreamLinkAIs, upstreamPartMasterTIIsArray, upstreamContextsTIIs, upstreamHolders,
            (AssociationIdentifier) downstreamTII, downstreamPartTIIForUpstreamLink, downstreamContextTIIsArray, downstreamViewTIIsArray,
            downstreamHolder, pasteAs, isNewBranch, createLinks, 0, downstreamLinkAIs, targetFolder);
        // Checks in after each level and empties the set, so the final check-in in doExecution
        // does not repeat these parts.
        if (BOMTransformationCommandDelegate.automaticCheckInForPartsCheckedOut)
        {
            BOMTransformationHelper.doCheckIn(getCheckedOutObjects());
            getCheckedOutObjects().clear();
        }
    }

    protected Set<TypeInstanceIdentifier> getCheckedOutObjects()
    {
        return this.checkedOutObjectsTIIs;
    }

    /**
     * Gets BOMTransformation Propagate Options preference value. If the upstreamPathOfTheTargetNavigationCriteria is blank then the preference value is retrieved for
     * upstreamTargetPartTypeInstance.
     */
    private Boolean getPropagateOptionsPreferenceValue(AssociationIdentifier upstreamPathOfTheTargetNavigationCriteria,
        TypeInstance equivalenceLink)
        throws WTException
    {
        boolean propagateOptionsPrefValue = true;
        TypeInstanceIdentifier upstreamTargetPartTypeInstanceIdentifier = null;
        // Without a path, the upstream part is read from the equivalence link; otherwise it is the
        // root of the path.
        if (upstreamPathOfTheTargetNavigationCriteria == null)
        {
            upstreamTargetPartTypeInstanceIdentifier = (TypeInstanceIdentifier) equivalenceLink
                .get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI);
        }
        else
        {
            upstreamTargetPartTypeInstanceIdentifier = upstreamPathOfTheTargetNavigationCriteria.getRootContext();
        }
        WTPart upstreamTargetPartObject = (WTPart) ServerCommandDelegateUtility.refresh(upstreamTargetPartTypeInstanceIdentifier);
        WTContainerRef context = upstreamTargetPartObject.getContainerReference();

        // For a principal that is not a WTUser, the preference is not read and true is returned.
        WTPrincipal current = SessionMgr.getPrincipal();
        if ((current instanceof WTUser))
        {
            propagateOptionsPrefValue = ((Boolean) AssociativityPreferenceHelper.getPreference(context,
                "com/lorlevik/windchill/mpml/explorer/PropagateOptionsForBomTransformation", (WTUser) current)).booleanValue();
        }
        return Boolean.valueOf(propagateOptionsPrefValue);
    }

    /**
     * Saves each changed item in two passes: first every dirty instance is saved, then the saved
     * state is merged back and each replacement is applied to the paths, selection keys,
     * occurrence paths and reuse maps the caller still holds.
     */
    private static void saveTransformedPart(List<Integer> changedTransformTypeInstanceIndexes, TypeInstance[] result,
        TypeInstanceIdentifier[] origUpstreamPartTIIs, AssociationIdentifier[] downstreamPathAIs, TypeInstanceIdentifier[] equivalenceLinkTIIs,
        AssociationIdentifier[] downstreamOccurrenceAIs,
        HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>[] downstreamOccurrenceToUpstreamOccurrenceMaps,
        HashMap<TypeInstanceIdentifier, TypeInstance> linkToDownstreamPartReuseMap,
        HashMap<TypeInstanceIdentifier, ArrayList<Integer>> downstreamPartToUpstreamSelectionDataMap,
        HashMap<TypeInstanceIdentifier, TypeInstance[]> upstreamPartToLinkReuseMap)
        throws WTException
    {
        // Keyed by the working instance, so the second pass finds the saved copy for the same
        // item.
        Map<TypeInstance, TypeInstance> tiMap = new HashMap();
        Iterator<Integer> itr = changedTransformTypeInstanceIndexes.iterator();
        while (itr.hasNext())
        {
            TypeInstance ti = result[((Integer) itr.next()).intValue()];
            if (ti.isDirty())
            {
                TypeInstance persistedTI = CommandHelper.save((TypeInstance) ti.clone(true));
                tiMap.put(ti, persistedTI);
            }
        }

        itr = changedTransformTypeInstanceIndexes.iterator();
        while (itr.hasNext())
        {
            int index = ((Integer) itr.next()).intValue();
            TypeInstance ti = result[index];
            TypeInstance persistedTI = (TypeInstance) tiMap.get(ti);
            if (persistedTI != null)
            {
                TypeInstanceIdentifier upstreamTII = origUpstreamPartTIIs[index];
                AssociationIdentifier downstreamPathAI = downstreamPathAIs[index];
                // Cloned before clearReplacements, because the replacements stay in use as the
                // item's entry in downstreamOccurrenceToUpstreamOccurrenceMaps.
                HashMap replacements = (HashMap) persistedTI.getReplacements().clone();
                ti.merge(persistedTI);
                persistedTI.clearReplacements();
                ti.clearReplacements();
                Iterator<TypeInstanceIdentifier> replacementItr = replacements.keySet().iterator();
                while (replacementItr.hasNext())
                {
                    TypeInstanceIdentifier originalId = (TypeInstanceIdentifier) replacementItr.next();
                    TypeInstanceIdentifier replaceId = (TypeInstanceIdentifier) replacements.get(originalId);
                    // A new equivalence link makes the worker's reuse proposal for this upstream
                    // part out of date, so it is dropped.
                    if (originalId.isInstanceOf(AssociativityHelper.EQUIVALENCE_LINK_TYPE_ID))
                    {
                        upstreamPartToLinkReuseMap.remove(upstreamTII);
                        downstreamPathAI = (AssociationIdentifier) downstreamPathAI.replace(originalId, replaceId);
                    }
                    // A replaced part identifier moves the selection entry and rewrites every
                    // selected occurrence path. An unselected replaced part yields a null index
                    // list, which is iterated below when occurrence paths are given.
                    if (originalId.isInstanceOf(StructureConstants.getConstants().PART_TYPE_ID))
                    {
                        downstreamPathAI = (AssociationIdentifier) downstreamPathAI.replace(originalId, replaceId);

                        ArrayList upstreamPathIndexes = (ArrayList) downstreamPartToUpstreamSelectionDataMap.remove(originalId);
                        downstreamPartToUpstreamSelectionDataMap.put(replaceId, upstreamPathIndexes);
                        if (downstreamOccurrenceAIs != null)
                        {
                            Iterator<Integer> upstreamPathIndexesItr = upstreamPathIndexes.iterator();
                            while (upstreamPathIndexesItr.hasNext())
                            {
                                int usageIndex = ((Integer) upstreamPathIndexesItr.next()).intValue();
                                if (downstreamOccurrenceAIs[usageIndex] == null)
                                {
                                    continue;
                                }
                                downstreamOccurrenceAIs[usageIndex] = ((AssociationIdentifier) downstreamOccurrenceAIs[usageIndex]
                                    .replace(originalId, replaceId));
                            }
                        }
                    }
                }
                downstreamPathAIs[index] = downstreamPathAI;
                downstreamOccurrenceToUpstreamOccurrenceMaps[index] = replacements;
                TypeInstanceIdentifier linkToDownstreamPartLinkTII = equivalenceLinkTIIs[index];
                if (linkToDownstreamPartLinkTII != null)
                {
                    // Cached under the link identifier recorded before the save, the same key the
                    // next pass looks up through tis[i].getIdentifier().
                    linkToDownstreamPartReuseMap.put(linkToDownstreamPartLinkTII, (TypeInstance) ti.clone());
                }
            }
        }
    }

    /**
     * Sends the selected downstream parts, with the holder of each one's first upstream index, to
     * checkAndReplaceByExistingEquivalenceLink. Results are placed back at their original indexes.
     * Usage links of each result are queued for the component-id update.
     */
    private TypeInstance[] transformDownstreamParts(List<Integer> transformationIndexes,
        BOMTransformationUserInputData userInputData, NavigationCriteriaHolder[] upHolders, NavigationCriteriaHolder downHolder,
        HashMap<TypeInstanceIdentifier, TypeInstance> linkToDownstreamPartReuseMap,
        HashMap<TypeInstanceIdentifier, ArrayList<Integer>> downstreamPartToUpstreamSelectionDataMap)
        throws Exception
    {
        TypeInstance[] downstreamTis = userInputData.downstreamPartTIs;
        TypeInstance[] result = new TypeInstance[downstreamTis.length];
        List indexes = new ArrayList(downstreamTis.length);
        List filteredDownstreamTis = new ArrayList(downstreamTis.length);
        List nHolders = new ArrayList(downstreamTis.length);

        for (int i = 0; i < transformationIndexes.size(); i++)
        {
            TypeInstance ti = downstreamTis[((Integer) transformationIndexes.get(i)).intValue()];

            // Each part must already have a selection entry; its first upstream index picks the
            // navigation holder.
            nHolders.add(upHolders[((Integer) ((ArrayList) downstreamPartToUpstreamSelectionDataMap.get(ti.getIdentifier())).get(0))
                .intValue()]);
            indexes.add(Integer.valueOf(i));
            filteredDownstreamTis.add(ti);
        }
        // The helper returns one instance per filtered input in the same order, which the loop
        // below relies on.
        TypeInstance[] filteredResult = BOMTransformationHelper.checkAndReplaceByExistingEquivalenceLink(
            (TypeInstance[]) filteredDownstreamTis.toArray(new TypeInstance[filteredDownstreamTis.size()]), downHolder,
            (NavigationCriteriaHolder[]) nHolders.toArray(new NavigationCriteriaHolder[nHolders.size()]), this.getCheckedOutObjects(), this.getClientLocale());

        for (int j = 0; j < transformationIndexes.size(); j++)
        {

            int finalIndex = ((Integer) transformationIndexes.get(j)).intValue();
            result[finalIndex] = filteredResult[j];
            AttributeIdentifier[] usageAttributes = result[finalIndex].getAttributeIdentifiers(OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI);

            for (AttributeIdentifier usageAI : usageAttributes)
            {
                if (usageAI instanceof AssociationIdentifier)
                {
                    downstreamUsageLinkTIIsToUpdate.add(((AssociationIdentifier) usageAI).getTail());
                }
            }
        }

        return result;
    }

    /**
     * Splits each equivalence link instance into parallel arrays describing the downstream part,
     * the upstream part and master, the link identifier, and the paste-as, propagate and duplicate
     * choices.
     */
    private static class BOMTransformationUserInputData
    {
        private TypeInstance[] downstreamPartTIs = null;
        private TypeInstanceIdentifier[] upstreamPartTIIs = null;
        private TypeInstanceIdentifier[] upstreamPartMasterTIIs = null;
        private TypeInstanceIdentifier[] equivalenceLinkTIIs = null;
        private AssociationIdentifier[] downstreamPartAIs = null;
        private Boolean[] propagateValues = null;
        private Boolean[] duplicateLinkValues = null;
        private Boolean[] duplicateStructureValues = null;
        private Integer[] pasteAsValues = null;

        public BOMTransformationUserInputData(TypeInstance[] tis)
            throws IllegalContentException, ConstraintException, IllegalFormatException
        {
            this.downstreamPartTIs = new TypeInstance[tis.length];
            this.upstreamPartTIIs = new TypeInstanceIdentifier[tis.length];
            this.upstreamPartMasterTIIs = new TypeInstanceIdentifier[tis.length];
            this.equivalenceLinkTIIs = new TypeInstanceIdentifier[tis.length];
            this.downstreamPartAIs = new AssociationIdentifier[tis.length];
            this.propagateValues = new Boolean[tis.length];
            this.duplicateLinkValues = new Boolean[tis.length];
            this.duplicateStructureValues = new Boolean[tis.length];
            this.pasteAsValues = new Integer[tis.length];
            initialize(tis);
        }

        private void initialize(TypeInstance[] tis)
            throws IllegalContentException, ConstraintException, IllegalFormatException
        {
            for (int i = 0; i < tis.length; i++)
            {
                AssociationIdentifier downstreamAI = (AssociationIdentifier) tis[i]
                    .getAttributeIdentifiers(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI)[0];
                this.downstreamPartAIs[i] = downstreamAI;
                // Only the first downstream association is used; its tail becomes the centre of
                // the working copy.
                TypeInstance downstreamTI = (TypeInstance) tis[i].cloneWithNewCenter(downstreamAI.getTail());

                State downstreamState = tis[i].getState(downstreamAI);
                AssociationIdentifier downstreamInverseAI = downstreamAI.getInverse();
                // The inverse association from part back to link is added with the forward state
                // when missing, so path and state lookups from the part resolve.
                if (downstreamTI.get(downstreamInverseAI) == null)
                {
                    downstreamTI.put(downstreamInverseAI, downstreamInverseAI.getTail());
                    downstreamTI.setState(downstreamInverseAI, downstreamState);
                }

                this.downstreamPartTIs[i] = downstreamTI;
                this.upstreamPartTIIs[i] = ((TypeInstanceIdentifier) tis[i].get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI));

                this.upstreamPartMasterTIIs[i] = ((TypeInstanceIdentifier) tis[i].get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI
                    .concatenate(AssociativityHelper.PART_TO_PART_MASTER_ATI)));
                this.pasteAsValues[i] = ((Integer) downstreamTI.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_LINK_PASTE_AS_ATI));

                Object duplicateLinksObj = downstreamTI.get(AssociativityHelper.DUPLICATE_LINKS_ATI);
                // Defaults for missing attributes: duplicateLinks false, propagate null (use the
                // method's value) and duplicateStructure true.
                this.duplicateLinkValues[i] = ((duplicateLinksObj == null) ? Boolean.FALSE : (Boolean) duplicateLinksObj);

                Object propagateObj = downstreamTI.get(AssociativityHelper.PROPAGATE_ATI);
                this.propagateValues[i] = ((propagateObj == null) ? null : (Boolean) propagateObj);

                this.equivalenceLinkTIIs[i] = ((TypeInstanceIdentifier) tis[i].getIdentifier());

                Object duplicateStructureObj = downstreamTI.get(AssociativityHelper.DUPLICATE_STRUCTURE_ATI);
                this.duplicateStructureValues[i] = ((duplicateStructureObj == null) ? Boolean.TRUE : (Boolean) duplicateStructureObj);
            }
        }
    }

    /**
     * Decides whether two occurrences are the same. Rules are tried in order: both null matches
     * and one null does not; then equal uses-occurrence ids; equal non-blank names; both
     * transformed with equal matrices; and finally both unnamed and untransformed. For ids 5 and 7
     * both named "A" the result is true; names "A" and "B" without transforms give false.
     */
    private boolean isMatchingOccurrence(PartUsesOccurrence upstreamOccurrence, PartUsesOccurrence downstreamOccurrence)
    {
        if ((upstreamOccurrence == null) && (downstreamOccurrence == null))
        {
            return true;
        }
        if ((upstreamOccurrence == null) && (downstreamOccurrence != null))
        {
            return false;
        }
        if ((upstreamOccurrence != null) && (downstreamOccurrence == null))
        {
            return false;
        }

        boolean isMatching = false;

        long upstreamUsesOccurrenceId = upstreamOccurrence.getUsesOccurrenceIdentifier();
        String upstreamUsesOccurrenceName = upstreamOccurrence.getName();
        Matrix4d upstreamMatrix = upstreamOccurrence.toMatrix4d();
        boolean upstreamOccurrenceTransformFlag = upstreamOccurrence.isHasTransform();

        long downstreamUsesOccurrenceId = downstreamOccurrence.getUsesOccurrenceIdentifier();
        String downstreamUsesOccurrenceName = downstreamOccurrence.getName();
        Matrix4d downstreamMatrix = downstreamOccurrence.toMatrix4d();
        boolean downstreamOccurrenceTransformFlag = downstreamOccurrence.isHasTransform();

        if (upstreamUsesOccurrenceId == downstreamUsesOccurrenceId)
        {
            isMatching = true;
        }
        else if ((upstreamUsesOccurrenceName != null) && (upstreamUsesOccurrenceName.trim().length() > 0)
            && (upstreamUsesOccurrenceName.equals(downstreamUsesOccurrenceName)))
        {
            isMatching = true;
        }
        else if ((upstreamOccurrenceTransformFlag) && (downstreamOccurrenceTransformFlag) && (upstreamMatrix != null)
            && (upstreamMatrix.equals(downstreamMatrix)))
        {
            isMatching = true;
        }
        else if ((upstreamUsesOccurrenceName == null) && (downstreamUsesOccurrenceName == null) && (!upstreamOccurrenceTransformFlag)
            && (!downstreamOccurrenceTransformFlag))
        {
            isMatching = true;
        }

        return isMatching;
    }

    /**
     * A path is trimmed to its part identifier first; the valid usage link type is cached per part
     * type.
     */
    private TypeIdentifier getValidUsageTypeID(TypeInstanceIdentifier downstreamPartTII)
        throws WTException
    {
        TypeIdentifier partTypeIdentifier = (TypeIdentifier) downstreamPartTII.getDefinitionIdentifier();
        if ((downstreamPartTII instanceof AssociationIdentifier))
        {
            partTypeIdentifier = ((TypeIdentifier) MetaDataHelper.trimTII(downstreamPartTII).getDefinitionIdentifier());
        }
        TypeIdentifier validTypeID = (TypeIdentifier) this.associationConstraintsMap.get(partTypeIdentifier);
        if (validTypeID == null)
        {
            validTypeID = WTPartHelper.service.getValidUsageLinkType(partTypeIdentifier);
            this.associationConstraintsMap.put(partTypeIdentifier, validTypeID);
        }
        return validTypeID;
    }

    /**
     * Collects every usage link found along the path, from the deepest level up to the root, into
     * a key that doBOMTransformation uses to group indexes sharing the same usage chain.
     */
    private BTAUsagePath getUsagePath(AssociationIdentifier aid)
    {
        List list = new ArrayList();
        TypeInstanceIdentifier tii = aid;
        while ((tii instanceof AssociationIdentifier))
        {
            AssociationIdentifier associationIdentifier = (AssociationIdentifier) tii;
            TypeInstanceIdentifier tail = associationIdentifier.getTail();
            if (tail.isInstanceOf(OccurrenceHelper.getConstants().LINK_TYPE_ID))
            {
                list.add(tail);
            }
            tii = associationIdentifier.getContext();
        }
        return new BTAUsagePath(list);
    }

    public List<TypeInstanceIdentifier> getAlreadyCopiedOverWTPartUsageLinksList()
    {
        return this.alreadyCopiedOverWTPartUsageLinksList;
    }

    public void setAlreadyCopiedOverWTPartUsageLinksList(List<TypeInstanceIdentifier> alreadyCopiedOverWTPartUsageLinksList)
    {
        this.alreadyCopiedOverWTPartUsageLinksList = alreadyCopiedOverWTPartUsageLinksList;
    }
}
