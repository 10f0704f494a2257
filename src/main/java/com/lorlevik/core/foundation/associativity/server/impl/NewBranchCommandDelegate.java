/*
 * Creates new view branches (view plus two variation values) of versioned objects inside one
 * transaction, then saves them and returns them on the command. The main entry checks the command
 * type and picks one of two paths: a raw-persistable path when the command carries sources
 * directly, or a type-instance path. Both read parallel per-source arrays (views, variations,
 * folder paths, container references, equivalence flags) by the same index. Both create each
 * branch, move it to the requested container and folder when needed, and save the whole batch.
 * Both optionally copy equivalence links, and roll the transaction back on any failure.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.NewBranchCommand;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.admin.DomainAdministered;
import wt.associativity.BomDelegateFactory;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.folder.Foldered;
import wt.folder.FolderingInfo;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.log4j.LogR;
import wt.pom.Transaction;
import wt.util.InstalledProperties;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.Iterated;
import wt.vc.Versionable;
import wt.vc.struct.StructHelper;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

/**
 * Command delegate that the remote command framework calls; it builds the result objects and
 * converts every failure into a CommandException.
 */
public class NewBranchCommandDelegate extends AbstractRemoteCommandDelegate {

    /**
     * Resource bundle for the WTExceptions thrown below with message keys "20" and "21".
     */
    private static final String RESOURCE = "com.lorlevik.core.foundation.associativity.server.impl.implResource";

    private static final String CLASSNAME = NewBranchCommandDelegate.class.getName();

    private static final Logger logger = LogR.getLogger(CLASSNAME);
    /**
     * Property key made from the fully qualified class name with ".skipProcessingAlternates"
     * appended; when the property is true, the alternate branches from the command's
     * valid-alternates map are not created.
     */
    private static String skipProcessingAlternatesKey = CLASSNAME + ".skipProcessingAlternates";
    private static boolean skipProcessingAlternates = false;

    static {
        try {
            // Reads the local property once at class load, using the current value (false) as the
            // default; if reading throws, the exception is swallowed and the flag stays false.
            skipProcessingAlternates = WTProperties.getLocalProperties().getProperty(skipProcessingAlternatesKey, skipProcessingAlternates);
        } catch (Exception e) {

        }
    }

    /**
     * Type-instance path: turns the source type instances into persistables and branches each one.
     * It also branches its valid alternates, saves everything, strips classification and
     * describe/reference links from the primary results, and builds filtered result type instances
     * for the caller.
     */
    @Override
    protected Command doExecution(Command cmd) throws CommandException {
        if (DEBUG) {
            getDebugLog(cmd).enter(CLASSNAME, "doExecution", new Object[] { cmd });
            logger.setLevel(Level.DEBUG);
        }
        // Any other command type is rejected before a transaction is opened.
        if (!(cmd instanceof NewBranchCommand)) {
            throw new IllegalCommandArgumentException("Bad command");
        }
        NewBranchCommand command = (NewBranchCommand) cmd;

        // A non-null sources array selects the persistable path, which stores raw persistables as
        // results instead of type instances.
        if (command.getSources() != null) {// for Persistable[]
            return doExecutionForPersistable(command);
        }
        Transaction transaction = new Transaction();

        try {
            transaction.start();

            // These arrays are read by source position, so entry i of views, variations, folders,
            // containers and duplicate flags all belong to sourceTIs[i]; each must be at least as
            // long as sourceTIs.
            TypeInstance[] sourceTIs = command.getSourceTIs();
            String[] views = command.getViewStringValues();
            String[] variation1Branch = command.getVariation1StringValues();
            String[] variation2Branch = command.getVariation2StringValues();
            String[] folderName = command.getFolderStingValues();
            Boolean[] duplicateEquivalences = command.getDuplicateEquivalences();
            Map validAlternates = command.getvalidAlternatesForNewBranch();

            TypeInstanceIdentifier[] sourceTIIs = null;
            TypeInstanceIdentifier[] containerReferenceTIIs = command.getContainerReferenceTIIs();
            ObjectReference[] containerOrFolderContainerROs = null;

            // Container references arrive as type-instance identifiers and are resolved to object
            // references so they can be used as container refs and as folder lookup roots.
            if (containerReferenceTIIs != null) {
                containerOrFolderContainerROs = TypeIdentifierUtility.getObjectReferences(containerReferenceTIIs);
            }

            WTList folders = null;
            // Folders are looked up only when both containers and paths are given; the returned
            // list is read by position i, pairing container i with folderName[i].
            if (containerOrFolderContainerROs != null && folderName != null) {
                List<String> folderNames = java.util.Arrays.asList(folderName);
                WTArrayList paramList = new WTArrayList(java.util.Arrays.asList(containerOrFolderContainerROs));
                folders = FolderHelper.service.getFoldersByPath(paramList, folderNames);
            }
            // Identifiers are collected first so all sources can be refreshed in one call.
            sourceTIIs = new TypeInstanceIdentifier[sourceTIs.length];
            for (int i = 0; i < sourceTIs.length; ++i) {
                TypeInstance sourceTI = sourceTIs[i];
                sourceTIIs[i] = (TypeInstanceIdentifier) sourceTI.getIdentifier();
            }

            // Loads the current persisted objects for the identifiers; sources[i] is used as the
            // branch origin for sourceTIs[i].
            Persistable[] sources = ServerCommandDelegateUtility.refresh(sourceTIIs);
            Persistable[] newViewBrances = new Persistable[sources.length];

            List<ViewManageable> alternateBranchesList = new ArrayList<ViewManageable>();
            for (int i = 0; i < sourceTIs.length; i++) {
                TypeInstance sourceTI = sourceTIs[i];
                TypeInstanceIdentifier sourceTII = sourceTIIs[i];
                Persistable source = sources[i];
                // A source without a view name cannot be branched to another view, so the whole
                // command fails with message key "20" and the transaction is rolled back.
                if (((ViewManageable) source).getViewName() == null) {
                    throw new WTException(RESOURCE, "20", null);
                }

                String view = views[i];
                String variation1Value = variation1Branch[i];
                String variation2Value = variation2Branch[i];
                // The string values are converted to Variation1 and Variation2 values; the primary
                // branch uses both, while alternates reuse variation1 and replace variation2.
                Variation1 variation1 = Variation1.toVariation1(variation1Value);
                Variation2 variation2 = Variation2.toVariation2(variation2Value);

                ViewManageable newBranch = ViewHelper.service.newBranchForViewAndVariations((ViewManageable) source, view, variation1, variation2);
                // The valid-alternates map is keyed by the source identifier; its entry is the set
                // of Variation2 values to branch in addition to the primary one.
                Set<Variation2> Validalternates = (Set<Variation2>) validAlternates.get(sourceTII);
                List<ViewManageable> alternateBranches = new ArrayList<ViewManageable>();
                // Copy valid alternates if any
                if (!skipProcessingAlternates && Validalternates != null && !Validalternates.isEmpty()) {
                    for (Variation2 alternate : Validalternates) {
                        // An alternate equal to the primary variation2 is skipped, so no second
                        // branch with the same view and variations is created; for example with
                        // variation2 A and alternates {A, B}, only B yields an extra branch.
                        if (alternate != null && !alternate.equals(variation2)) {
                            try {
                                alternateBranches.add(ViewHelper.service.newBranchForViewAndVariations((ViewManageable) source, view, variation1,
                                        alternate));
                            } catch (WTException e) {
                                // A failed alternate is only logged; the loop goes on with the
                                // remaining alternates and the primary branch is still processed.
                                logger.error("Error while creating new branch for valid alternate with bom number " + alternate
                                        + "Ignoiring and continuing.");
                            }
                        }
                    }
                }

                // Only contained branches with a container reference at position i are moved; the
                // primary is updated only if its container differs, while alternates are always
                // set to the new container.
                if (newBranch instanceof WTContained && containerOrFolderContainerROs[i] != null) {
                    WTContainerRef newCntnrRef = (WTContainerRef) containerOrFolderContainerROs[i];

                    if (!((WTContained) newBranch).getContainerReference().equals(newCntnrRef)) {
                        ((WTContained) newBranch).setContainerReference(newCntnrRef);
                    }

                    for (ViewManageable newBranch_alt : alternateBranches) {
                        ((WTContained) newBranch_alt).setContainerReference(newCntnrRef);
                    }
                }

                String folderPath = folderName[i];
                // The folder and its domain are changed only when a folder path is given, folders
                // were resolved, and the branch's current path differs from the requested one;
                // alternates follow the same folder and domain.
                if (newBranch instanceof Foldered && (folderPath != null) && (folders != null)
                        && (!BOMHelper.areObjectsEquals(((Foldered) newBranch).getFolderPath(), folderPath))) {
                    ((Foldered) newBranch).setFolderingInfo(FolderingInfo.newFolderingInfo((Folder) folders.getPersistable(i)));
                    ((DomainAdministered) newBranch).setDomainRef(((DomainAdministered) folders.getPersistable(i)).getDomainRef());
                    for (ViewManageable newBranch_alt : alternateBranches) {
                        ((DomainAdministered) newBranch_alt).setDomainRef(((DomainAdministered) folders.getPersistable(i)).getDomainRef());
                        ((Foldered) newBranch_alt).setFolderingInfo(FolderingInfo.newFolderingInfo((Folder) folders.getPersistable(i)));
                    }
                }

                // The type instance's identifier is swapped from the source to the new branch, so
                // the translate call below applies the client-side attribute values to the branch
                // rather than to the source.
                TypeInstanceIdentifier newSourceTII = TypeIdentifierUtility.getTypeInstanceIdentifier(newBranch);
                sourceTI.replace(sourceTII, newSourceTII);
                if (DEBUG) {
                    logger.debug("DuplicateCommandDelegate, source_ti (AFTER COPY): " + sourceTI);
                }

                // Applies the type instance's values onto the unsaved branch; the result is what
                // gets saved and returned.
                Versionable newView = (Versionable) ServerCommandDelegateUtility.translate(sourceTI, (Persistable) newBranch);
                // Adds one feedback message per source, keyed by the original source identifier.
                getFeedbackModel().addMessage(sourceTII, cmd.getFeedbackSpec());
                newViewBrances[i] = newView;
                alternateBranchesList.addAll(alternateBranches);

            }

            // Primary branches are saved as one batch and their saved copies, pResults, drive all
            // later steps; alternates are saved separately and never appear in the results.
            WTArrayList srcList = new WTArrayList(java.util.Arrays.asList(newViewBrances));
            WTCollection pResults = PersistenceHelper.manager.save(srcList);
            // Save the AlternateBranch if exists
            if (!alternateBranchesList.isEmpty()) {
                srcList = new WTArrayList(alternateBranchesList);
                PersistenceHelper.manager.save(srcList);
            }

            // When classification attributes must not be copied, they are deleted from the saved
            // branches; if the helper returns a non-empty collection, it replaces pResults,
            // otherwise the saved collection is kept.
            if (!command.isCopyClassificationIBAs()) {
                Collection nosetItems = WTAssociativityHelper.deleteClassificationAttributes(pResults);

                if (nosetItems != null && !nosetItems.isEmpty()) {
                    WTCollection cols = new WTArrayList();
                    cols.addAll(nosetItems);
                    pResults = cols;
                }
            }

            // The downstream navigation criteria are resolved once and shared by every
            // equivalence-link copy in the loop.
            NCServerHolder serverHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(command.getDownstreamNavigationCriteriaHolder());
            Persistable[] newPersistables = pResults.toArray(new Persistable[pResults.size()]);

            for (int i = 0; i < newViewBrances.length; i++) {
                // Position i of the saved collection is paired with sources[i], so this relies on
                // the saved results keeping the order of newViewBrances.
                Iterated newObject = (Iterated) newPersistables[i];

                // A null array or a null or false entry leaves that branch without copied
                // equivalence links; only an entry of Boolean true copies them.
                if (duplicateEquivalences != null && duplicateEquivalences[i] != null && duplicateEquivalences[i] == true) {
                    new BomDelegateFactory().getCopyEquivalenceLinkForwardDelegate(newObject).copyEquivalenceLinkForward((Iterated) sources[i], newObject,
                            serverHolder, true, true);
                }
            }

            // Delete describeLinks and referenceLinks
            WTSet pLinksSet = new WTHashSet();
            // Describe links reached from the new branches are gathered so they can be deleted,
            // leaving the branches without them.
            WTKeyedMap describeLinkMap = StructHelper.service.navigateDescribedBys(pResults, false);
            if (describeLinkMap != null) {
                Collection values = describeLinkMap.values();
                for (Object obj : values) {
                    // Only map values that are WTArrayList are added to the set; other value types
                    // are ignored.
                    if ((obj != null) && (obj instanceof WTArrayList)) {
                        pLinksSet.addAll((WTArrayList) obj);
                    }
                }
            }

            // Reference links are gathered into the same set, so duplicates across both maps are
            // deleted once.
            WTKeyedMap referenceLinkMap = StructHelper.service.navigateReferences(pResults, false);
            if (referenceLinkMap != null) {
                Collection values = referenceLinkMap.values();
                for (Object obj : values) {
                    if ((obj != null) && (obj instanceof WTArrayList)) {
                        pLinksSet.addAll((WTArrayList) obj);
                    }
                }
            }
            // The delete runs only when at least one link was found.
            if (!pLinksSet.isEmpty()) {
                PersistenceHelper.manager.delete(pLinksSet);
            }

            // The array always has 14 slots. Entries stay null unless MPMLink is installed.
            TypeIdentifier[] restrictedTypes = new TypeIdentifier[14];
            // The resource types are filled in only when the installed-properties check on this
            // module key succeeds; otherwise all 14 entries are passed as null.
            if (InstalledProperties.isInstalled("Windchill.MPMLink")) {
                IdentifierFactory fact = AssociativityHelper.getIdentifierFactory();
                restrictedTypes[0] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMResourceGroup");
                restrictedTypes[1] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMResourceGroupMaster");
                restrictedTypes[2] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMResource");
                restrictedTypes[3] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMResourceMaster");
                restrictedTypes[4] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMWorkCenter");
                restrictedTypes[5] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMWorkCenterMaster");
                restrictedTypes[6] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMTooling");
                restrictedTypes[7] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMToolingMaster");
                restrictedTypes[8] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMProcessMaterial");
                restrictedTypes[9] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMProcessMaterialMaster");
                restrictedTypes[10] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMPlant");
                restrictedTypes[11] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMPlantMaster");
                restrictedTypes[12] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMSkill");
                restrictedTypes[13] = (TypeIdentifier) fact.get("com.lorlevik.windchill.mpml.resource.MPMSkillMaster");
            }
            // The first content-filter entry whose string holds the classification-node IBA text
            // after position 0 is removed, so result type instances do not ask for that attribute.
            // The loop stops at that match, so at most one entry is removed.
            for (AttributeTypeIdentifier ati : command.getFilter().getContentFilter()) {
                if (ati.toString().indexOf("IBA|value^WCTYPE|wt.csm.navigation.ClassificationNode") > 0) {
                    command.getFilter().removeEntry(ati);
                    break;
                }
            }

            // Builds the result type instances for the saved branches from the command's filter
            // and locale, with the restricted types passed along.
            TypeInstance[] tis = doPrepareEntityCommand(newPersistables, command.getFilter(), restrictedTypes, command.getLocale());
            // A null array or any entry without an identifier fails the command with message key
            // "21", rolling back every save and delete above.
            if (tis == null) {
                throw new WTException(RESOURCE, "21", null);
            }
            for (TypeInstance ti : tis) {
                if (ti == null || ti.getIdentifier() == null) {
                    throw new WTException(RESOURCE, "21", null);
                }
            }

            command.setResultTIs(tis);

            if (DEBUG) {
                getDebugLog(cmd).exit(CLASSNAME, "doExecution", new Object[] { command });
            }

            // Clearing the transaction after commit stops the finally block from rolling back work
            // that is already committed.
            transaction.commit();
            transaction = null;
            return command;

        } catch (Exception ex) {
            // Command exceptions pass through unchanged; WTExceptions are rewrapped with their
            // message localized to the command's locale; anything else is wrapped as its cause.
            if (ex instanceof CommandException) {
                throw ((CommandException) ex);
            } else if (ex instanceof WTException) {
                ex.printStackTrace();
                throw new CommandException(((WTException) ex).getLocalizedMessage(cmd.getLocale()));
            } else {
                throw new CommandException(ex);
            }

        } finally {
            if (transaction != null) {
                transaction.rollback();
            }
        }
    }

    /**
     * Persistable path: branches the given persistables directly, applying only container, folder
     * and equivalence handling, and stores the saved branches as raw persistables on the command.
     * Alternates, classification removal, link deletion and type-instance building are not done
     * here.
     */
    private NewBranchCommand doExecutionForPersistable(NewBranchCommand cmd) throws CommandException {
        logger.debug("doExecutionForPersistable(cmd...) [Start]");
        NewBranchCommand command = cmd;

        Transaction transaction = new Transaction();

        try {
            transaction.start();

            Persistable[] sources = command.getSources();
            String[] views = command.getViewStringValues();
            String[] variation1Branch = command.getVariation1StringValues();
            String[] variation2Branch = command.getVariation2StringValues();
            String[] folderName = command.getFolderStingValues();

            Boolean[] duplicateEquivalences = command.getDuplicateEquivalences();
            Boolean[] processChildrenForDuplicateEquivalences = command.getProcessChildrenForDuplicateEquivalences();

            // Container references come straight from the command as object references; unlike the
            // other path, no identifier resolution is needed.
            ObjectReference[] containerOrFolderContainerROs = command.getNewContainerRefs();

            WTList folders = null;
            if (containerOrFolderContainerROs != null && folderName != null) {
                List<String> folderNames = java.util.Arrays.asList(folderName);
                WTArrayList paramList = new WTArrayList(java.util.Arrays.asList(containerOrFolderContainerROs));
                folders = FolderHelper.service.getFoldersByPath(paramList, folderNames);
            }

            Persistable[] newViewBrances = new Persistable[sources.length];
            for (int i = 0; i < sources.length; i++) {
                Persistable source = sources[i];
                if (((ViewManageable) source).getViewName() == null) {
                    throw new WTException(RESOURCE, "20", null);
                }

                String view = views[i];
                String variation1Value = variation1Branch[i];
                String variation2Value = variation2Branch[i];

                Variation1 variation1 = Variation1.toVariation1(variation1Value);
                Variation2 variation2 = Variation2.toVariation2(variation2Value);

                ViewManageable newBranch = ViewHelper.service.newBranchForViewAndVariations((ViewManageable) source, view, variation1, variation2);

                // The container move is skipped when the command gives no container array or no
                // entry at position i.
                if (newBranch instanceof WTContained && containerOrFolderContainerROs != null && containerOrFolderContainerROs[i] != null) {
                    WTContainerRef newCntnrRef = (WTContainerRef) containerOrFolderContainerROs[i];

                    if (!((WTContained) newBranch).getContainerReference().equals(newCntnrRef)) {
                        ((WTContained) newBranch).setContainerReference(newCntnrRef);
                    }
                }

                String folderPath = folderName[i];
                if (newBranch instanceof Foldered && (folderPath != null) && (folders != null)
                        && (!BOMHelper.areObjectsEquals(((Foldered) newBranch).getFolderPath(), folderPath))) {
                    ((Foldered) newBranch).setFolderingInfo(FolderingInfo.newFolderingInfo((Folder) folders.getPersistable(i)));
                    ((DomainAdministered) newBranch).setDomainRef(((DomainAdministered) folders.getPersistable(i)).getDomainRef());
                }
                newViewBrances[i] = (Persistable) newBranch;
            }

            // All branches are saved in one call; index i of newPersistables is paired with
            // sources[i] in the loop below.
            WTArrayList srcList = new WTArrayList(java.util.Arrays.asList(newViewBrances));
            WTCollection pResults = PersistenceHelper.manager.save(srcList);
            Persistable[] newPersistables = pResults.toArray(new Persistable[pResults.size()]);
            // Equivalence links are handled only when the flags array exists; the navigation
            // holder is then resolved once for all entries.
            if (duplicateEquivalences != null) {
                NCServerHolder serverHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(command.getDownstreamNavigationCriteriaHolder());

                for (int i = 0; i < newViewBrances.length; i++) {
                    Iterated newObject = (Iterated) newPersistables[i];

                    if (duplicateEquivalences != null && duplicateEquivalences[i] != null && duplicateEquivalences[i] == true) {
                        // Whether children are processed comes from the matching entry of the
                        // per-source children flags, so that array must have a non-null entry
                        // wherever the duplicate flag is true.
                        new BomDelegateFactory().getCopyEquivalenceLinkForwardDelegate(newObject).copyEquivalenceLinkForward((Iterated) sources[i], newObject,
                                serverHolder, ((processChildrenForDuplicateEquivalences[i]).booleanValue()), true);
                    }
                }
            }
            // Results are stored before commit; if the commit throws, the command still holds
            // them, but the exception is raised to the caller.
            command.setResults(newPersistables);

            transaction.commit();
            // Nulling after commit keeps the finally block from rolling back.
            transaction = null;

        } catch (Exception ex) {
            if (ex instanceof CommandException) {
                throw ((CommandException) ex);
            } else if (ex instanceof WTException) {
                ex.printStackTrace();
                throw new CommandException(((WTException) ex).getLocalizedMessage(cmd.getLocale()));
            } else {
                throw new CommandException(ex);
            }

        } finally {
            if (transaction != null) {
                transaction.rollback();
            }
        }
        // Reached only on success, since every failure above ends in a thrown CommandException.
        logger.debug("doExecutionForPersistable(cmd...) [End]");
        return command;
    }

    /**
     * Returns null instead of an array of types to exclude.
     */
    @Override
    protected TypeIdentifier[] getExcludedTypes() {
        return null;
    }

    /**
     * Checks that the command is a NewBranchCommand, then strips the server functions from it
     * before it goes back to the caller.
     */
    @Override
    protected final void finalize(Command cmd) throws CommandException {
        CommandDelegateUtility.validateCommand(cmd, NewBranchCommand.class);
        depopulateServerFunctions(cmd);
    }

}
