/*
 * Builds, resolves and saves equivalence links between upstream parts and their downstream
 * counterparts, and moves usage links and their occurrences to a new parent part. For a paste,
 * getInitialEquivalenceLinksData reuses cached or queried existing links and otherwise falls back
 * to transient defaults from createDefaultInitialEquivalenceLink.
 * checkAndReplaceByExistingEquivalenceLink then resolves each downstream side to one of four
 * results: the upstream part itself, an existing version in the target view, a new view version or
 * a duplicate. Where a persisted link already joins the two sides, it takes the transient link's
 * place. Methods that check parts out add the identifiers to a caller-supplied set, the kind
 * doCheckIn takes. For a move, doMove splits usages where needed, reparents them, recreates their
 * occurrences and propagates transformation matrices, while static caches keep context instances,
 * folder lookups, view names and the mandatory link filter across calls.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.bean.entity.PrepareEntityCommand;
import com.lorlevik.core.command.common.bean.repository.PageMode;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.AssociativityProperties;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.BOMOptionHelper;
import com.lorlevik.core.foundation.associativity.common.DuplicateWithConfigSpecCommonCommand;
import com.lorlevik.core.foundation.associativity.common.GetEquivalenceLinkCommand;
import com.lorlevik.core.foundation.associativity.common.NewBranchCommand;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.associativity.common.PreserveOccurrencesCommand;
import com.lorlevik.core.foundation.associativity.common.SplitUsageDataHolder;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.foundation.vc.server.CopyLinkListener;
import com.lorlevik.core.foundation.vc.wip.common.CheckoutFromVaultCommand;
import com.lorlevik.core.foundation.vc.wip.common.MultiCheckoutObjectsCommand;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.NamedInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;
import com.lorlevik.core.query.command.common.FindPersistentEntityCommand;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import javax.vecmath.Matrix4d;

import org.apache.log4j.Logger;

import wt.associativity.BomDelegateFactory;
import wt.associativity.LightWeightPath;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.generic.GenericType;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.MethodLocalMap;
import wt.occurrence.PathOccurrence;
import wt.occurrence.UsesOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartHelper;
import wt.part.WTPartUsageLink;
import wt.pds.StatementSpec;
import wt.query.ClassAttribute;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.ControlBranch;
import wt.vc.Iterated;
import wt.vc.LatestVersionsHelper;
import wt.vc.VersionControlHelper;
import wt.vc.VersionForeignKey;
import wt.vc.VersionReference;
import wt.vc.Versionable;
import wt.vc.Versioned;
import wt.vc.struct.IteratedUsageLink;
import wt.vc.struct.StructHelper;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class BOMTransformationHelper {
   /**
    * Bundle name for this package's messages; the WTException constructors below pass the same
    * string as a literal rather than through this constant.
    */
   private static final String RESOURCE = "com.lorlevik.core.foundation.associativity.server.impl.implResource";
   /**
    * Template of attributes every equivalence link query and default link needs, built lazily by
    * buildEquivalenceLinkFilter, which adds caller entries to a clone of it rather than to the
    * template itself.
    */
   public static AttributeContainerSpec mandatoryEquivalenceLinkFilter = null;
   /**
    * Filled once, by the first call to buildExceptionAttributesForCopyOverFilter, from that call's
    * argument; later calls get a clone of this first value whatever spec they pass.
    */
   public static AttributeContainerSpec exceptionFilter = null;
   /**
    * Process-wide cache from view context identifier to a type instance carrying its view name,
    * read and written under the class lock in getContextTIIToContextTIMap; the class adds entries
    * but removes none.
    */
   private static Map<TypeInstanceIdentifier, TypeInstance> contextTIIToContextTIMap = new HashMap();
   public static final String MARKER_HAS_CHILDREN = "markerHasChildren";
   /**
    * Result-map keys used by the move flow. doMoveUsages writes PARTS_LOSING_USAGE_OPTION_INFO_KEY
    * and OLD_TO_NEW_OCCURRENCE_MAP_KEY, preserveOccurrenceLinks writes
    * ALL_OCCURRENCE_REPLACEMENT_MAP_KEY and _doMove writes SPLIT_USAGE_INFO_KEY. The code writes
    * and reads them through equal string literals, so each constant and its literal must stay
    * identical.
    */
   public static final String PARTS_LOSING_USAGE_OPTION_INFO_KEY = "PARTS_LOSING_USAGE_OPTION_INFO_KEY";
   public static final String OLD_TO_NEW_OCCURRENCE_MAP_KEY = "OLD_TO_NEW_OCCURRENCE_MAP_KEY";
   public static final String ALL_OCCURRENCE_REPLACEMENT_MAP_KEY = "ALL_OCCURRENCE_REPLACEMENT_MAP_KEY";
   public static final String SPLIT_USAGE_INFO_KEY = "SPLIT_USAGE_INFO_KEY";
   /**
    * Remote worker class that createDefaultInitialEquivalenceLink invokes, through an identical
    * literal, with the source and target instances of the new links.
    */
   private static final String COPY_OVER_REMOTE_WORKER = "com.lorlevik.core.foundation.associativity.server.impl.GetCopyOverAttributesAndAssociationsRemoteWorker";
   private static final Logger logger;
   /**
    * Remote worker that resolves a folder path in a container. updateTIIsWithNewViewVersions calls
    * it with {containerTII, folder} and treats a null answer as a folder that does not exist.
    */
   public static final String GET_FOLDER_BY_PATH_REMOTE_WORKER = "com.lorlevik.core.foundation.folder.server.impl.GetFolderByPathRemoteWorker";
   /**
    * Keyed by the container identifier's string, a dash and the folder path. A non-null value
    * records a folder that was found; a key mapped to null records a lookup that found nothing.
    * Neither case repeats the remote call.
    */
   private static final Map<Object, Object> FolderStringToFolderTIIMap;
   /**
    * Read from wt.vc.views.newViewVersionClassicBehavior, and true when the property is absent or
    * unreadable. When false, getDownstreamPartTI also considers a later revision of the same
    * version in the target view.
    */
   private static boolean CLASSIC_MODE;
   /**
    * Caches view names by container identifier for createDefaultInitialEquivalenceLink, so a
    * container shared by several rows is refreshed once.
    */
   private static final Map<TypeInstanceIdentifier, String> methodLocalMap;

   static {
      logger = LogR.getLogger(BOMTransformationHelper.class.getName());
      FolderStringToFolderTIIMap = new MethodLocalMap();
      CLASSIC_MODE = true;

      // Any failure while reading the local properties leaves CLASSIC_MODE at the true assigned
      // just above.
      try {
         CLASSIC_MODE = WTProperties.getLocalProperties().getProperty("wt.vc.views.newViewVersionClassicBehavior", true);
      } catch (Exception e) {
         // keep the default when the property cannot be read
      }

      methodLocalMap = new MethodLocalMap();
   }


   /**
    * Returns null for a null or empty part list without running a query. Otherwise the caller
    * reads row k of the result as the links found for sourcePartTIIs[k], with both context arrays
    * indexed the same way, so the three arrays must share length and order.
    */
   private static TypeInstance[][] getExistingEquivalentLinks(AttributeContainerSpec filter, TypeInstanceIdentifier sourcePartTIIs[], TypeInstanceIdentifier[] upstreamContexts, TypeInstanceIdentifier[] downstreamContexts, NavigationCriteriaHolder navCriteria) throws Exception {
      if (sourcePartTIIs != null && sourcePartTIIs.length != 0) {
         GetEquivalenceLinkCommand eqCmd = new GetEquivalenceLinkCommand();
         eqCmd.setFilter(filter);
         eqCmd.setSourcePartTIIs(sourcePartTIIs);
         eqCmd.setRetrieveDownstream(true);
         eqCmd.setUpstreamContexts(upstreamContexts);
         eqCmd.setDownstreamContexts(downstreamContexts);
         eqCmd.setNavigationCriteriaHolder(navCriteria);
         eqCmd.setProcessType(1);
         eqCmd.setOnlyOtherSide(false);
         eqCmd.setCheckPreviousSourceIteration(true);
         eqCmd = (GetEquivalenceLinkCommand)eqCmd.execute();
         return eqCmd.getAllEquivalentResults();
      } else {
         return (TypeInstance[][])null;
      }
   }

   /**
    * Returns only the links whose first downstream part is of the part type, or null when none.
    */
   private static TypeInstance[] removeResourceTis(TypeInstance[] eqLinkTis) {
      ArrayList<TypeInstance> filter = new ArrayList();

      // Links with no downstream part attribute, or an empty one, are dropped, along with those
      // whose downstream part is not of the part type.
      for(int i = 0; i < eqLinkTis.length; ++i) {
         AttributeIdentifier eqLinkDownstreamPartIds[] = eqLinkTis[i].getAttributeIdentifiers(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI);
         if (eqLinkDownstreamPartIds != null && eqLinkDownstreamPartIds.length != 0) {
            // Only the first downstream identifier is checked. trimTII reduces a path identifier
            // to the part at its tail, so the type test sees the part itself.
            TypeInstanceIdentifier tii = (TypeInstanceIdentifier)eqLinkDownstreamPartIds[0];
            tii = trimTII(tii);
            TypeIdentifier typeId = (TypeIdentifier)tii.getDefinitionIdentifier();
            if (typeId.isEquivalentTypeIdentifier(StructureConstants.getConstants().PART_TYPE_ID)) {
               filter.add(eqLinkTis[i]);
            }
         }
      }

      if (filter.isEmpty()) {
         return null;
      } else {
         return filter.toArray(new TypeInstance[filter.size()]);
      }

   }

   /**
    * Returns the rows to show for a paste: the links of each distinct upstream part, in input
    * order. It takes them from the upstreamToEqData cache when present, otherwise from one batched
    * query of existing links, and falls back to a transient default link. As side effects it fills
    * upstreamToEqData with clones of new rows, downStreamMap with each pasted link's existing
    * counterpart, and contextIndexMap with the input indices pointing at each downstream part.
    */
   public static TypeInstance[] getInitialEquivalenceLinksData(TypeInstanceIdentifier[] upstreamPartTIIs, TypeInstanceIdentifier[] upstreamContexts, TypeInstanceIdentifier[] downstreamContexts, TypeInstanceIdentifier[] containerIdentifiers, NavigationCriteriaHolder navCriteria, AttributeContainerSpec filterSpec, HashMap<TypeInstanceIdentifier, ArrayList<Integer>> contextIndexMap, int pasteAsValue, boolean propagateValue, HashMap upstreamToEqData, HashMap<TypeInstanceIdentifier, TypeInstance> downStreamMap, boolean isImport, String targetFolder) throws Exception {
      TypeInstance[] equivalenceLinks = new TypeInstance[0];
      HashSet<TypeInstanceIdentifier> done = new HashSet();
      // Threshold between reusing the prebuilt default link and building a fresh set. A part with
      // more than one existing link gets as many new default links as it has existing ones.
      int numberTIs = 1;
      // Built up front for every row. With numOfTis of 1 and at least one part,
      // createDefaultInitialEquivalenceLink returns one link per part, so
      // defaultEquivalenceLinks[i] belongs to upstreamPartTIIs[i].
      TypeInstance[] defaultEquivalenceLinks = createDefaultInitialEquivalenceLink(upstreamPartTIIs, upstreamContexts, downstreamContexts, containerIdentifiers, filterSpec, pasteAsValue, propagateValue, 1, targetFolder);
      ArrayList<TypeInstanceIdentifier> missingPartTIIs = new ArrayList();
      ArrayList<TypeInstanceIdentifier> missingUpstreamTIIs = new ArrayList();
      ArrayList<TypeInstanceIdentifier> missingDownstreamTIIs = new ArrayList();
      // For an uncached row i, the position of that row in the missing arrays; cached rows leave
      // their slot unused. Example: rows A (cached), B, C (cached), D give indexMapping[1] = 0 and
      // indexMapping[3] = 1.
      int indexMapping[] = new int[upstreamPartTIIs.length];

      TypeInstance[] tarEqLinks;
      for(int i = 0; i < upstreamPartTIIs.length; ++i) {
         tarEqLinks = (TypeInstance[])((TypeInstance[])upstreamToEqData.get(upstreamPartTIIs[i]));
         if (tarEqLinks == null) {
            indexMapping[i] = missingPartTIIs.size();
            missingPartTIIs.add(upstreamPartTIIs[i]);
            // A null context array is replaced by null entries, so the three missing lists stay
            // the same length and index-aligned.
            if (upstreamContexts != null) {
               missingUpstreamTIIs.add(upstreamContexts[i]);
            } else {
               missingUpstreamTIIs.add(null);
            }

            if (downstreamContexts != null) {
               missingDownstreamTIIs.add(downstreamContexts[i]);
            } else {
               missingDownstreamTIIs.add(null);
            }
         }
      }

      TypeInstanceIdentifier[] missingPartArray = (TypeInstanceIdentifier[])((TypeInstanceIdentifier[])missingPartTIIs.toArray(new TypeInstanceIdentifier[missingPartTIIs.size()]));
      TypeInstanceIdentifier[] missingUpstreamArray = (TypeInstanceIdentifier[])((TypeInstanceIdentifier[])missingUpstreamTIIs.toArray(new TypeInstanceIdentifier[missingUpstreamTIIs.size()]));
      TypeInstanceIdentifier[] missingDownstreamArray = (TypeInstanceIdentifier[])((TypeInstanceIdentifier[])missingDownstreamTIIs.toArray(new TypeInstanceIdentifier[missingDownstreamTIIs.size()]));
      // Mandatory link attributes plus the caller's filterSpec. The same filter is reused below
      // for the per-part default links.
      AttributeContainerSpec filter = buildEquivalenceLinkFilter(filterSpec);
      // Null when every row was cached; the loop below then takes the cached or default branch for
      // each row.
      TypeInstance[][] equivalenceLinks2DArray = getExistingEquivalentLinks(filter, missingPartArray, missingUpstreamArray, missingDownstreamArray, navCriteria);

      for(int i = 0; i < upstreamPartTIIs.length; ++i) {
         TypeInstanceIdentifier upstreamTII = upstreamPartTIIs[i];
         tarEqLinks = (TypeInstance[])((TypeInstance[])upstreamToEqData.get(upstreamTII));
         // Cached rows are returned as clones of the cache entry rather than the entry itself.
         if (tarEqLinks != null) {
            tarEqLinks = clone(tarEqLinks);
         } else {
            TypeInstance[] srcEqArray = null;
            if (equivalenceLinks2DArray != null) {
               // indexMapping translates the row index into the position the batched query used.
               srcEqArray = equivalenceLinks2DArray[indexMapping[i]];
               if (srcEqArray != null && srcEqArray.length > 0) {
                  srcEqArray = removeResourceTis(srcEqArray);
               }
            }

            TypeInstance[] pastedEqLinks;
            if (srcEqArray != null && srcEqArray.length > 0) {
               // One copy of the upstream part per existing link, so initializeRowTIsMap pairs
               // each existing link with the same part.
               TypeInstanceIdentifier partArray[] = new TypeInstanceIdentifier[srcEqArray.length];

               for(int x = 0; x < srcEqArray.length; ++x) {
                  partArray[x] = upstreamPartTIIs[i];
               }

               BOMHelper.initializeRowTIsMap(partArray, srcEqArray);
               // The existing links are marked PASTE_AS_NA, with the paste-as choice enabled,
               // before srcEqCopy snapshots them. Those values therefore also travel into
               // downStreamMap.
               BOMHelper.setPasteAs(srcEqArray, BOMHelper.PASTE_AS_NA);
               BOMHelper.setPasteAsExistsIsEnabled(srcEqArray, true);
               BOMHelper.setPropagate(srcEqArray, propagateValue);
               BOMHelper.setTargetFolder(srcEqArray, targetFolder);
               BOMHelper.setPartType(srcEqArray);
               int num = srcEqArray.length;
               // Snapshot of the prepared existing links; entry x becomes the downStreamMap value
               // for pasted link x.
               TypeInstance[] srcEqCopy = clone(srcEqArray);
               pastedEqLinks = new TypeInstance[num];
               // Example: three existing links give num = 3. Three new default links are built for
               // this part alone, and since num exceeds the single part,
               // createDefaultInitialEquivalenceLink builds them all from that part. They are
               // paired by position with the three existing links. With exactly one existing link,
               // the prebuilt default at index i is reused.
               if (num > numberTIs) {
                  TypeInstanceIdentifier upstreamPartArray[] = new TypeInstanceIdentifier[]{upstreamPartTIIs[i]};
                  TypeInstanceIdentifier upstreamContextsArray[] = new TypeInstanceIdentifier[]{upstreamContexts[i]};
                  TypeInstanceIdentifier downstreamContextsArray[] = new TypeInstanceIdentifier[]{downstreamContexts[i]};
                  // The container array may be null or shorter than the part array. A missing
                  // entry becomes null, which makes the default link take its view from the
                  // downstream context name.
                  TypeInstanceIdentifier[] containersArray = new TypeInstanceIdentifier[]{containerIdentifiers != null && i < containerIdentifiers.length ? containerIdentifiers[i] : null};
                  pastedEqLinks = createDefaultInitialEquivalenceLink(upstreamPartArray, upstreamContextsArray, downstreamContextsArray, containersArray, filter, pasteAsValue, propagateValue, num, targetFolder);

                  for(int x = 0; x < num; ++x) {
                     TypeInstanceIdentifier tii = (TypeInstanceIdentifier)pastedEqLinks[x].getIdentifier();
                     downStreamMap.put(tii, srcEqCopy[x]);
                  }
               } else {
                  pastedEqLinks[0] = defaultEquivalenceLinks[i];
                  TypeInstanceIdentifier tii = (TypeInstanceIdentifier)pastedEqLinks[0].getIdentifier();
                  downStreamMap.put(tii, srcEqCopy[0]);
               }

               // The pasted links get the same PASTE_AS_NA state. setDownstreamContainer and
               // setDownstreamUnit read downStreamMap, which now maps each pasted link identifier
               // to its existing counterpart.
               BOMHelper.setPasteAs(pastedEqLinks, BOMHelper.PASTE_AS_NA);
               BOMHelper.setPasteAsExistsIsEnabled(pastedEqLinks, true);
               BOMHelper.setPropagate(pastedEqLinks, propagateValue);
               BOMHelper.setTargetFolder(pastedEqLinks, targetFolder);
               BOMHelper.setDownstreamContainer(pastedEqLinks, downStreamMap);
               BOMHelper.setDownstreamUnit(pastedEqLinks, downStreamMap);
            } else {
               // No existing links: the row is the single prebuilt default link.
               // createDefaultInitialEquivalenceLink already applied pasteAsValue, propagateValue
               // and targetFolder to it; on import they are applied again after
               // initializeRowTIsMap.
               pastedEqLinks = new TypeInstance[]{defaultEquivalenceLinks[i]};
               BOMHelper.initializeRowTIsMap(pastedEqLinks);
               if (isImport) {
                  BOMHelper.setPasteAs(pastedEqLinks, pasteAsValue);
                  BOMHelper.setPasteAsExistsIsEnabled(pastedEqLinks, pasteAsValue == BOMHelper.PASTE_AS_NA);
                  BOMHelper.setPropagate(pastedEqLinks, propagateValue);
                  BOMHelper.setTargetFolder(pastedEqLinks, targetFolder);
               }
            }

            tarEqLinks = pastedEqLinks;
            // A clone of the new rows is cached, so a later row with the same upstream part takes
            // the cached branch above.
            upstreamToEqData.put(upstreamPartTIIs[i], clone(pastedEqLinks));
         }

         Integer count = new Integer(i);

         // Each link's downstream part, the tail of its first downstream association, collects
         // this row's index. Example: rows 0 and 2 both resolving to downstream part D give
         // contextIndexMap[D] = [0, 2].
         for(int x = 0; x < tarEqLinks.length; ++x) {
            AttributeIdentifier[] downStreamPartAIs = tarEqLinks[x].getAttributeIdentifiers(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI);
            AssociationIdentifier ai = (AssociationIdentifier)downStreamPartAIs[0];
            TypeInstanceIdentifier downStreamTII = (TypeInstanceIdentifier)ai.getTail();
            ArrayList<Integer> list = (ArrayList)contextIndexMap.get(downStreamTII);
            if (list == null) {
               list = new ArrayList();
               contextIndexMap.put(downStreamTII, list);
            }

            list.add(count);
         }

         // The result holds each upstream part's links once. A repeated part still adds its index
         // to contextIndexMap but adds no new rows.
         if (!done.contains(upstreamTII)) {
            done.add(upstreamTII);
            TypeInstance[] temp = new TypeInstance[equivalenceLinks.length + tarEqLinks.length];
            System.arraycopy(equivalenceLinks, 0, temp, 0, equivalenceLinks.length);
            System.arraycopy(tarEqLinks, 0, temp, equivalenceLinks.length, tarEqLinks.length);
            equivalenceLinks = temp;
         }
      }

      return equivalenceLinks;
   }

   /**
    * Builds transient equivalence links. Each one's upstream side is a loaded upstream part, and
    * its downstream side is a new, unsaved copy of that part in the same container with a fresh
    * master. It then runs the copy-over remote worker with saving turned off. The link count is
    * the larger of the part count and numOfTis. Context, container and version values are read at
    * the index of the part each link is built from.
    */
   public static TypeInstance[] createDefaultInitialEquivalenceLink(TypeInstanceIdentifier[] upstreamPartTIIs, TypeInstanceIdentifier[] upstreamContextTIIs, TypeInstanceIdentifier[] downstreamContextTIIs, TypeInstanceIdentifier[] containerTIIs, AttributeContainerSpec equivalenceLinkFilter, int pasteAsValue, boolean propagateValue, int numOfTis, String targetFolder) throws Exception {
      int num = upstreamPartTIIs.length;
      // num is the larger of the two. Example: 3 parts with numOfTis 1 give 3 links, one per part;
      // 1 part with numOfTis 4 gives 4 links, all from part 0.
      if (upstreamPartTIIs.length > numOfTis) {
         num = upstreamPartTIIs.length;
      } else {
         num = numOfTis;
      }

      TypeInstance[] defaultEquivalenceLinks = new TypeInstance[num];
      TypeIdentifier defaultEquivalenceLinkTypeID = AssociativityHelper.EQUIVALENCE_LINK_TYPE_ID;
      Map<TypeInstanceIdentifier, TypeInstance> tiiToContextMap = getContextTIIToContextTIMap(upstreamContextTIIs, downstreamContextTIIs);
      AttributeContainerSpec representativeAttributeContainerSpec = new AttributeContainerSpec();
      AttributeContainerSpec equivalenceFilter = buildEquivalenceLinkFilter(equivalenceLinkFilter);
      // The upstream parts are loaded with both the upstream and downstream sub-specs. Each part
      // is merged under both associations below and later serves as the template for the
      // downstream copy.
      representativeAttributeContainerSpec.putEntries(equivalenceFilter.getSubSpec(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI));
      representativeAttributeContainerSpec.putEntries(equivalenceFilter.getSubSpec(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI));
      TypeInstance[] upstreamPartTIs = new TypeInstance[upstreamPartTIIs.length];

      for(int i = 0; i < upstreamPartTIIs.length; ++i) {
         upstreamPartTIs[i] = TypeInstanceFactory.newTypeInstance(upstreamPartTIIs[i]);
      }

      upstreamPartTIs = AssociativityHelper.updateTypeInstance(upstreamPartTIs, representativeAttributeContainerSpec, (Locale)null);
      int i = 0;

      int count;
      for(count = 0; count < num; ++count) {
         // Whenever num exceeds the part count, every link is built from part 0; otherwise the
         // link index and the part index coincide.
         if (num > upstreamPartTIIs.length) {
            i = 0;
         } else {
            i = count;
         }

         AttributeIdentifier[] folderAi = upstreamPartTIs[i].getAttributeIdentifiers(AssociativityHelper.PART_FOLDER_KEY_ATI);
         // A part with no folder value gets /Default, marked UNCHANGED so it reads as loaded data
         // rather than an edit.
         if (folderAi.length > 0) {
            String folder = (String)upstreamPartTIs[i].get(folderAi[0]);
            if (folder == null) {
               upstreamPartTIs[i].put(folderAi[0], "/Default");
               upstreamPartTIs[i].setState(folderAi[0], State.UNCHANGED);
            }
         }

         // A fresh, unsaved link identifier; the associations below use it as their head.
         TypeInstanceIdentifier newEquivalenceLinkTII = defaultEquivalenceLinkTypeID.newTypeInstanceIdentifier();
         defaultEquivalenceLinks[count] = TypeInstanceFactory.newTypeInstance(newEquivalenceLinkTII);
         TypeInstanceIdentifier upsTII = (TypeInstanceIdentifier)upstreamPartTIs[i].getIdentifier();
         AssociationIdentifier upstreamPartAI = AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier(newEquivalenceLinkTII, upsTII);
         defaultEquivalenceLinks[count].merge(upstreamPartTIs[i], upstreamPartAI, false);
         // The downstream association also points at the upstream part for now. The second loop
         // extracts that side, turns it into a new part and reattaches it.
         AssociationIdentifier downstreamPartAI = AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier(newEquivalenceLinkTII, upsTII);
         defaultEquivalenceLinks[count].merge(upstreamPartTIs[i], downstreamPartAI, false);
         // Context references are attached only when the array and its entry for this part are
         // non-null. The context instance comes from the shared cache.
         if (downstreamContextTIIs != null && downstreamContextTIIs[i] != null) {
            AssociationIdentifier downstreamContextIdentifer = AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_REF_ATI.newAssociationIdentifier(newEquivalenceLinkTII, downstreamContextTIIs[i]);
            TypeInstance contextTI = (TypeInstance)tiiToContextMap.get(downstreamContextTIIs[i]);
            defaultEquivalenceLinks[count].merge(contextTI, downstreamContextIdentifer);
         }

         if (upstreamContextTIIs != null && upstreamContextTIIs[i] != null) {
            AssociationIdentifier upstreamContextIdentifer = AssociativityHelper.EQUIVALENCE_UPSTREAM_CONTEXT_REF_ATI.newAssociationIdentifier(newEquivalenceLinkTII, upstreamContextTIIs[i]);
            TypeInstance contextTI = (TypeInstance)tiiToContextMap.get(upstreamContextTIIs[i]);
            defaultEquivalenceLinks[count].merge(contextTI, upstreamContextIdentifer);
         }
      }

      // Version-iteration values are loaded at most once, on the first link that has the
      // attribute, and are indexed by part.
      Object[] version = null;
      AssociationIdentifier[] containers = BOMHelper.getPartContainer(upstreamPartTIs, (Locale)null);
      TypeInstance[] workingCopys = new TypeInstance[num];
      // Restricts the downstream copy to the downstream sub-spec plus the container and master
      // associations, which the replacements below rewrite.
      AttributeContainerSpec downstreamSpec = equivalenceFilter.getSubSpec(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI);
      downstreamSpec.putEntry(AssociativityHelper.PART_TO_CONTAINER_ATI);
      downstreamSpec.putEntry(AssociativityHelper.PART_TO_PART_MASTER_ATI);

      for(count = 0; count < num; ++count) {
         if (num > upstreamPartTIIs.length) {
            i = 0;
         } else {
            i = count;
         }

         AssociationIdentifier upstreamPartAI = AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier((TypeInstanceIdentifier)defaultEquivalenceLinks[count].getIdentifier(), upstreamPartTIIs[i]);
         AssociationIdentifier downstreamPartAI = AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier((TypeInstanceIdentifier)defaultEquivalenceLinks[count].getIdentifier(), upstreamPartTIIs[i]);
         // The context names reached through the merged context references are copied into the
         // link's own context attributes.
         String upstreamContextTIIName = (String)defaultEquivalenceLinks[count].get(AssociativityHelper.EQUIVALENCE_UPSTREAM_CONTEXT_NAME_ATI);
         String downstreamContextTIIName = (String)defaultEquivalenceLinks[count].get(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_NAME_ATI);
         AttributeIdentifier upstreamContextAI = AssociativityHelper.EQUIVALENCE_UPSTREAM_CONTEXT_ATI.newAttributeIdentifier((TypeInstanceIdentifier)defaultEquivalenceLinks[count].getIdentifier());
         defaultEquivalenceLinks[count].put(upstreamContextAI, upstreamContextTIIName);
         AttributeIdentifier downstreamContextAI = AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_ATI.newAttributeIdentifier((TypeInstanceIdentifier)defaultEquivalenceLinks[count].getIdentifier());
         defaultEquivalenceLinks[count].put(downstreamContextAI, downstreamContextTIIName);
         AttributeIdentifier[] ai = defaultEquivalenceLinks[count].getAttributeIdentifiers(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_VERSION_ITERATION_ATI);
         if (ai.length > 0) {
            if (version == null) {
               version = getVersionIteration(upstreamPartTIIs, (Locale)null);
            }

            defaultEquivalenceLinks[count].put(ai[0], version[i]);
            defaultEquivalenceLinks[count].setState(ai[0], State.UNCHANGED);
         }

         // contextCopy starts as the downstream side, which is still the upstream part, with its
         // links back to this equivalence link purged.
         TypeInstance contextCopy = (TypeInstance)defaultEquivalenceLinks[count].extractCopy(downstreamPartAI, downstreamSpec.getExplicitContentFilter(), false);
         contextCopy.purge(downstreamPartAI.getInverse().concatenate(upstreamPartAI));
         contextCopy.purge((AttributeIdentifier)upstreamPartAI.getInverse());
         defaultEquivalenceLinks[count].purge((AttributeIdentifier)downstreamPartAI);
         // workingCopys keeps the upstream side under the same filter. It is merged into
         // contextCopy and later passed to the remote worker as SOURCE_TIs.
         workingCopys[count] = (TypeInstance)defaultEquivalenceLinks[count].extractCopy(upstreamPartAI, downstreamSpec.getExplicitContentFilter(), false);
         workingCopys[count].purge((AttributeIdentifier)upstreamPartAI.getInverse());
         contextCopy.merge(workingCopys[count], false);
         // The new downstream part gets an uninitialized identifier of the upstream part's type,
         // in the upstream part's container. Every reference to the upstream part inside
         // contextCopy is replaced by it.
         TypeInstanceIdentifier upstreamContainerTII = containers[i].getTail();
         TypeIdentifier tId = (TypeIdentifier)upstreamPartAI.getTail().getDefinitionIdentifier();
         TypeInstanceIdentifier partToDownStream = tId.newTypeInstanceIdentifier(AssociativityHelper.getIdentifierFactory().newUninitializedInstanceIdentifier(upstreamContainerTII));
         contextCopy.replace(upstreamPartTIIs[i], partToDownStream);
         // A new master identifier replaces the copied master reference, so at this stage the
         // downstream part does not share the upstream master.
         TypeInstanceIdentifier partMasterTII = StructureConstants.getConstants().PART_MASTER_TYPE_ID.newTypeInstanceIdentifier();
         contextCopy.replace((TypeInstanceIdentifier)contextCopy.get(AssociativityHelper.PART_TO_PART_MASTER_ATI), partMasterTII);
         // Folder membership and checkout state are dropped from the copy.
         contextCopy.purge(AssociativityHelper.FOLDER_MEMBER_LINK_ATI);
         contextCopy.purge(AssociativityHelper.CHECKOUT_INFO_STATE_ATI);
         Object genericType = contextCopy.get(AssociativityHelper.PART_TO_PART_MASTER_GENERIC_TYPE_ATI);
         // A generic type other than STANDARD or DYNAMIC is reset to STANDARD, keeping the context
         // of the original attribute; a null value is left as it is.
         if (genericType != null && !GenericType.STANDARD.toString().equals(genericType) && !GenericType.DYNAMIC.toString().equals(genericType)) {
            AttributeIdentifier[] aids = contextCopy.getAttributeIdentifiers(AssociativityHelper.PART_TO_PART_MASTER_GENERIC_TYPE_ATI);
            TypeInstanceIdentifier ctxtTii = null;
            if (aids != null && aids.length > 0 && aids[0] != null) {
               ctxtTii = aids[0].getContext();
            }

            contextCopy.purge(AssociativityHelper.PART_TO_PART_MASTER_GENERIC_TYPE_ATI);
            AttributeIdentifier newAid = AssociativityHelper.PART_TO_PART_MASTER_GENERIC_TYPE_ATI.newAttributeIdentifier((TypeInstanceIdentifier)contextCopy.getIdentifier());
            newAid = newAid.getWithNewContext(ctxtTii);
            contextCopy.put(newAid, GenericType.STANDARD.toString());
            contextCopy.setState(newAid, State.UNCHANGED);
         }

         AttributeIdentifier[] ids = contextCopy.getAttributeIdentifiers();

         // Attributes whose context has no persistence identifier belong to the objects created
         // above and are marked NEW.
         for (AttributeIdentifier id : ids) {
            if (id.getContext().getPersistenceIdentifier() == null) {
               contextCopy.setState(id, State.NEW);
            }
         }

         // Clears the replacement records left by the replace calls before the copy is merged into
         // the link.
         contextCopy.clearReplacements();
         AssociationIdentifier copyToLinkAi = AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier((TypeInstanceIdentifier)defaultEquivalenceLinks[count].getIdentifier(), partToDownStream);
         defaultEquivalenceLinks[count].merge(contextCopy, copyToLinkAi);
         defaultEquivalenceLinks[count].setState(upstreamPartAI, State.NEW);
         defaultEquivalenceLinks[count].setState(copyToLinkAi, State.NEW);
         // Downstream view value: the name of the View refreshed from the container identifier
         // when one is given, cached in methodLocalMap; otherwise the downstream context name.
         AttributeIdentifier downStreamViewAI = copyToLinkAi.concatenate(AssociativityHelper.PART_TO_VIEW_KEY_ATI.newAttributeIdentifier(copyToLinkAi));
         if (containerTIIs != null && containerTIIs[i] != null) {
            TypeInstanceIdentifier containerTII = trimTII(containerTIIs[i]);
            String folderName = null;
            if (methodLocalMap.containsKey(containerTII)) {
               folderName = (String)methodLocalMap.get(containerTII);
            } else {
               // The object refreshed from containerTIIs[i] is cast to View, so a non-null entry
               // must identify a view.
               View obj = (View)ServerCommandDelegateUtility.refresh(containerTII);
               folderName = obj.getName();
               methodLocalMap.put(containerTII, folderName);
            }

            defaultEquivalenceLinks[count].put(downStreamViewAI, folderName);
         } else {
            defaultEquivalenceLinks[count].put(downStreamViewAI, defaultEquivalenceLinks[count].get(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_NAME_ATI));
         }
      }

      // The paste-as choice is enabled only when pasteAsValue is PASTE_AS_NA.
      BOMHelper.setPasteAs(defaultEquivalenceLinks, pasteAsValue);
      BOMHelper.setPasteAsExistsIsEnabled(defaultEquivalenceLinks, pasteAsValue == BOMHelper.PASTE_AS_NA);
      BOMHelper.setPropagate(defaultEquivalenceLinks, propagateValue);
      BOMHelper.setTargetFolder(defaultEquivalenceLinks, targetFolder);
      // The worker is told not to save associations or target instances, and its returned array
      // replaces the links built here.
      HashMap data = new HashMap();
      data.put("SOURCE_TIs", workingCopys);
      data.put("TARGET_TIs", defaultEquivalenceLinks);
      data.put("CONTEXT", "CREATE");
      data.put("SAVE_ASSOCIATIONS", Boolean.FALSE);
      data.put("SAVE_TARGET_TI", Boolean.FALSE);
      return (TypeInstance[])((TypeInstance[])RemoteWorkerHandler.handleRemoteWorker("com.lorlevik.core.foundation.associativity.server.impl.GetCopyOverAttributesAndAssociationsRemoteWorker", data));
   }

   /**
    * Once every requested context is cached, returns a copy of the whole cache, so callers also
    * get entries for contexts they did not ask for. Null arrays are skipped. If both are null or
    * empty, an empty map comes back without touching the cache.
    */
   public static Map<TypeInstanceIdentifier, TypeInstance> getContextTIIToContextTIMap(TypeInstanceIdentifier[] upstreamContexts, TypeInstanceIdentifier[] downstreamContexts) throws WTException {
      Map<TypeInstanceIdentifier, TypeInstance> tiiToContextMap = new HashMap();
      Set<TypeInstanceIdentifier> contextSet = new HashSet();
      if (upstreamContexts != null) {
         contextSet.addAll(Arrays.asList(upstreamContexts));
      }

      if (downstreamContexts != null) {
         contextSet.addAll(Arrays.asList(downstreamContexts));
      }

      if (contextSet.isEmpty()) {
         return tiiToContextMap;
      } else {
         Set<TypeInstance> missingContextTIs = new HashSet(contextSet.size());
         // First locked pass: the cache is created if needed, and a bare instance is made for each
         // identifier not yet cached. If none is missing, the result is copied while the lock is
         // still held.
         synchronized (BOMTransformationHelper.class) {
            if (contextTIIToContextTIMap == null) {
               contextTIIToContextTIMap = new HashMap();
            }

            Iterator iterator = contextSet.iterator();

            while(iterator.hasNext()) {
               TypeInstanceIdentifier tii = (TypeInstanceIdentifier)iterator.next();
               if (!contextTIIToContextTIMap.containsKey(tii)) {
                  TypeInstance ti = TypeInstanceFactory.newTypeInstance(tii);
                  missingContextTIs.add(ti);
               }
            }

            if (missingContextTIs.isEmpty()) {
               tiiToContextMap.putAll(contextTIIToContextTIMap);
               return tiiToContextMap;
            }
         }

         // The view names are loaded outside the lock, so other callers are not held up during the
         // load. Two callers missing the same context may both load it; the later put replaces the
         // earlier entry.
         AttributeContainerSpec filter = new AttributeContainerSpec(new AttributeTypeIdentifier[]{AssociativityHelper.VIEW_NAME_ATI});
         TypeInstance[] refreshedTis = AssociativityHelper.updateTypeInstance((TypeInstance[])missingContextTIs.toArray(new TypeInstance[missingContextTIs.size()]), filter, (Locale)null);

         synchronized (BOMTransformationHelper.class) {
            for (TypeInstance refreshedTi : refreshedTis) {
               TypeInstanceIdentifier tii = (TypeInstanceIdentifier)refreshedTi.getIdentifier();
               contextTIIToContextTIMap.put(tii, refreshedTi);
            }

            tiiToContextMap.putAll(contextTIIToContextTIMap);
         }
         return tiiToContextMap;
      }
   }

   /**
    * Creates new view versions for the downstream sides of the given links in one
    * NewBranchCommand. Each downstream part's container, view, variations and folder serve as
    * targets. Each result is then attached as the link's new downstream part. The src instances
    * are changed in place and returned, and results[i] is taken to belong to src[i].
    */
   public static TypeInstance[] updateTIIsWithNewViewVersions(TypeInstance[] src, Set<TypeInstanceIdentifier> ciSet, NavigationCriteriaHolder criteriaHolder, NavigationCriteriaHolder[] nchs, Locale locale) throws Exception {
      String[] views = new String[src.length];
      String[] variation1s = new String[src.length];
      String[] variation2s = new String[src.length];
      String[] folderStrings = new String[src.length];
      TypeInstance[] upstreamCopy = new TypeInstance[src.length];
      TypeInstance[] downstreamCopy = new TypeInstance[src.length];
      TypeInstanceIdentifier[] containerTIIs = new TypeInstanceIdentifier[src.length];
      AssociationIdentifier[] downstreamPartAIs = new AssociationIdentifier[src.length];
      TypeInstanceIdentifier[] upstreamPartTIIs = new TypeInstanceIdentifier[src.length];
      TypeInstanceIdentifier[] upstreamContextTIIs = new TypeInstanceIdentifier[src.length];
      TypeInstanceIdentifier[] downstreamContextTIIs = new TypeInstanceIdentifier[src.length];

      for(int i = 0; i < src.length; ++i) {
         TypeInstance ti = src[i];
         TypeInstance upstreamTi = (TypeInstance)ti.extractCopy(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier((TypeInstanceIdentifier)ti.getIdentifier(), (TypeInstanceIdentifier)ti.get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI)), false, false);
         // A link whose upstream part is a working copy stops the whole call with message key 3.
         if (isWorkingCopy(upstreamTi, (Locale)null)) {
            throw new WTException("com.lorlevik.core.foundation.associativity.server.impl.implResource", "3", (Object[])null);
         }

         TypeInstanceIdentifier pieTii = (TypeInstanceIdentifier)ti.getIdentifier();
         TypeInstanceIdentifier eqLinkTii = (TypeInstanceIdentifier)ti.get(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI);
         AssociationIdentifier downstreamPartAI = AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier(pieTii, eqLinkTii);
         // The downstream side is copied out and purged from the link. The copy supplies the
         // branch targets and, from row 0, the attribute types of the branch filter.
         TypeInstance downstreamTi = (TypeInstance)ti.extractCopy(downstreamPartAI, true, false);
         ti.purge((AttributeIdentifier)downstreamPartAI);
         TypeInstanceIdentifier containerTII = (TypeInstanceIdentifier)downstreamTi.getSingle(AssociativityHelper.CONTAINER_REFERENCE_ATI);
         containerTIIs[i] = containerTII;
         views[i] = (String)downstreamTi.get(AssociativityHelper.PART_TO_VIEW_KEY_ATI);
         variation1s[i] = (String)downstreamTi.get(AssociativityHelper.PART_VARIATION1_ATI);
         variation2s[i] = (String)downstreamTi.get(AssociativityHelper.PART_VARIATION2_ATI);
         folderStrings[i] = (String)downstreamTi.get(AssociativityHelper.PART_FOLDER_KEY_ATI);
         String folder = (String)BOMHelper.getTargetFolder(ti);
         // The link's target folder replaces the downstream folder only when both the folder and
         // the container are known, it differs from the current value, and the folder exists.
         // Example: target /Parts in container C is looked up once under the key C-/Parts. A null
         // answer is cached too, so later rows keep their own folder without another remote call.
         if (folder != null && containerTII != null && (folderStrings[i] == null || !folder.equals(folderStrings[i]))) {
            String key = containerTII + "-" + folder;
            if (FolderStringToFolderTIIMap.get(key) != null) {
               folderStrings[i] = folder;
            } else if (!FolderStringToFolderTIIMap.containsKey(key)) {
               TypeInstanceIdentifier tii = (TypeInstanceIdentifier)RemoteWorkerHandler.handleRemoteWorker("com.lorlevik.core.foundation.folder.server.impl.GetFolderByPathRemoteWorker", new Object[]{containerTII, folder});
               if (tii != null) {
                  folderStrings[i] = folder;
               }

               FolderStringToFolderTIIMap.put(key, tii);
            }
         }

         downstreamCopy[i] = downstreamTi;
         downstreamPartAIs[i] = downstreamPartAI;
         upstreamCopy[i] = upstreamTi;
         upstreamPartTIIs[i] = (TypeInstanceIdentifier)upstreamTi.getIdentifier();
         upstreamContextTIIs[i] = (TypeInstanceIdentifier)ti.get(AssociativityHelper.EQUIVALENCE_UPSTREAM_CONTEXT_REF_ATI);
         downstreamContextTIIs[i] = (TypeInstanceIdentifier)ti.get(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_REF_ATI);
      }

      // Valid alternates per upstream part, passed to the branch command; all the arrays here are
      // index-aligned with src.
      Map latestAlternates = fetchValidAlternateBOMForNewBranch(upstreamPartTIIs, upstreamContextTIIs, downstreamContextTIIs, views, variation1s);
      AttributeContainerSpec attrSpec = new AttributeContainerSpec();
      // The filter loads the parent link and its quantity amount, plus row 0's downstream
      // attribute types moved into the part-type context, minus the link back to the equivalence
      // link. Rows are therefore assumed to share row 0's attribute layout.
      attrSpec.putEntry(OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI.concatenate(OccurrenceHelper.getConstants().LINK_QTY_AMOUNT_ATI));
      attrSpec.putEntry(OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI);
      AttributeTypeIdentifier[] typeIdentifiers = downstreamCopy[0].getAttributeTypeIdentifiers();

      for (AttributeTypeIdentifier id : typeIdentifiers) {
         attrSpec.putEntry(id.getWithNewContext(StructureConstants.getConstants().PART_TYPE_ID));
      }

      attrSpec.removeEntry(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI);
      NewBranchCommand nbCmd = new NewBranchCommand();
      nbCmd.setFilter(attrSpec);
      // The command source is a bare instance of the first upstream part; the full list goes in
      // through setSourceTIs.
      nbCmd.setSource(TypeInstanceFactory.newTypeInstance((TypeInstanceIdentifier)upstreamCopy[0].getIdentifier()));
      nbCmd.setSourceTIs(upstreamCopy);
      nbCmd.setViewStringValues(views);
      nbCmd.setContainerReferenceTIIs(containerTIIs);
      nbCmd.setVariation1StringValues(variation1s);
      nbCmd.setVariation2StringValues(variation2s);
      nbCmd.setFolderStringValues(folderStrings);
      nbCmd.setDownstreamNavigationCriteriaHolder(criteriaHolder);
      nbCmd.setUpstreamNavigationCriteriaHolders(nchs);
      nbCmd.setLocale(locale);
      nbCmd.setvalidAlternatesForNewBranch(latestAlternates);
      nbCmd.setCopyClassificationIBAs(false);
      nbCmd = (NewBranchCommand)nbCmd.execute();
      TypeInstance[] results = nbCmd.getResultTIs();

      for(int i = 0; i < results.length; ++i) {
         TypeInstance resultTi = results[i];
         TypeInstance oldTi = src[i];
         resultTi.setConstraintContainer(null);
         resultTi.clearReplacements();
         Persistable sourcePart = (Persistable)ServerCommandDelegateUtility.refresh(upstreamPartTIIs[i]);
         Persistable resultPart = (Persistable)ServerCommandDelegateUtility.refresh((TypeInstanceIdentifier)resultTi.getIdentifier());
         // When the new downstream version's predecessor is the upstream source itself, the result
         // is flagged as a new view version, marked UNCHANGED.
         Object predecessor = VersionControlHelper.service.predecessorOf((Iterated)resultPart);
         if (sourcePart.equals(predecessor)) {
            AttributeIdentifier aid = AssociativityHelper.IS_NEW_VIEW_VERSION_ATI.newAttributeIdentifier((TypeInstanceIdentifier)resultTi.getIdentifier());
            resultTi.put(aid, Boolean.TRUE);
            resultTi.setState(aid, State.UNCHANGED);
         }

         // The removed downstream association is recreated pointing at the new version and marked
         // NEW.
         AssociationIdentifier downstreamLinkAI = downstreamPartAIs[i].replaceTail((TypeInstanceIdentifier)resultTi.getIdentifier());
         oldTi.merge(resultTi, downstreamLinkAI);
         oldTi.setState(downstreamLinkAI, State.NEW);
      }

      return src;
   }

   /**
    * Takes part rows that reach their equivalence link through PART_TO_DOWNSTREAM_EQUIVALENCE.
    * Rows whose paste-as value is PASTE_AS_NA pass through untouched;
    * checkAndReplaceByExistingDownstreamPart resolves the rest. For each resolved row, the
    * existing links of its upstream part are queried. When one already ends at the resolved
    * downstream part, that persisted link replaces the transient one. Otherwise the transient link
    * is kept and marked NEW, after an existing downstream part is checked out. Results keep input
    * order.
    */
   public static TypeInstance[] checkAndReplaceByExistingEquivalenceLink(TypeInstance[] upstreamTis, NavigationCriteriaHolder criteriaHolder, NavigationCriteriaHolder[] nchs, Set<TypeInstanceIdentifier> ciSet, Locale locale) throws Exception {
      TypeInstance[] results = new TypeInstance[upstreamTis.length];
      List<Integer> indices = new ArrayList(upstreamTis.length);
      List<TypeInstance> srcList = new ArrayList(upstreamTis.length);
      List<NavigationCriteriaHolder> srcNchList = new ArrayList(upstreamTis.length);

      for(int index = 0; index < upstreamTis.length; ++index) {
         TypeInstance upstreamTI = upstreamTis[index];
         // The value is compared through equals on the unboxed attribute, so each row must carry
         // the paste-as attribute.
         Integer val = (Integer)upstreamTI.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_LINK_PASTE_AS_ATI);
         if (val.equals(BOMHelper.PASTE_AS_NA)) {
            results[index] = upstreamTI;
         } else {
            indices.add(index);
            srcList.add(upstreamTI);
            srcNchList.add(nchs[index]);
         }
      }

      if (srcList.isEmpty()) {
         return results;
      } else {
         // indexArray maps a position in the compacted lists back to its result slot. Example:
         // rows [N/A, X, N/A, Y] give indexArray [1, 3], and the second resolved row lands in
         // results[3].
         Integer[] indexArray = (Integer[])indices.toArray(new Integer[indices.size()]);
         TypeInstance[] eqTis = checkAndReplaceByExistingDownstreamPart((TypeInstance[])srcList.toArray(new TypeInstance[srcList.size()]), criteriaHolder, (NavigationCriteriaHolder[])srcNchList.toArray(new NavigationCriteriaHolder[srcNchList.size()]), ciSet, locale);
         TypeInstanceIdentifier[] upstreamParts = new TypeInstanceIdentifier[eqTis.length];
         TypeInstanceIdentifier[] upstreamContext = new TypeInstanceIdentifier[eqTis.length];
         TypeInstanceIdentifier[] downstreamContext = new TypeInstanceIdentifier[eqTis.length];

         for(int i = 0; i < eqTis.length; ++i) {
            TypeInstance eqTi = eqTis[i];
            // The upstream part is the tail of the row's path through its link to the upstream
            // part. The link's context references become the query contexts.
            AssociationIdentifier equivalentLink = (AssociationIdentifier)eqTi.getAttributeIdentifiers(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI)[0];
            TypeInstanceIdentifier upstreamPart = equivalentLink.getTail();
            upstreamParts[i] = upstreamPart;
            TypeInstanceIdentifier dContext = (TypeInstanceIdentifier)eqTi.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.concatenate(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_REF_ATI));
            downstreamContext[i] = dContext;
            TypeInstanceIdentifier uContext = (TypeInstanceIdentifier)eqTi.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.concatenate(AssociativityHelper.EQUIVALENCE_UPSTREAM_CONTEXT_REF_ATI));
            upstreamContext[i] = uContext;
         }

         GetEquivalenceLinkCommand command = new GetEquivalenceLinkCommand();
         // The query needs only each found link's downstream part.
         // allEquivalentFromEquivalence2D[index] lists the links of upstreamParts[index].
         command.setFilter(new AttributeContainerSpec(new AttributeTypeIdentifier[]{AssociativityHelper.EQUIVALENCE_LINK_TO_DOWNSTREAM_PART_ATI}));
         command.setSource(TypeInstanceUtility.newTypeInstance(upstreamParts[0]));
         command.setSourcePartTIIs(upstreamParts);
         command.setRetrieveDownstream(true);
         command.setDownstreamContexts(downstreamContext);
         command.setUpstreamContexts(upstreamContext);
         command.setNavigationCriteriaHolder(criteriaHolder);
         command.setProcessType(1);
         command.setOnlyOtherSide(false);
         command.setCheckPreviousSourceIteration(false);
         command.setLocale(locale);
         command = (GetEquivalenceLinkCommand)command.execute();
         TypeInstance[][] allEquivalentFromEquivalence2D = command.getAllEquivalentResults();

         for(int index = 0; index < eqTis.length; ++index) {
            int resultIndex = indexArray[index];
            TypeInstance upstreamTI = eqTis[index];
            TypeInstance[] equivalentLinks = allEquivalentFromEquivalence2D[index];
            TypeInstanceIdentifier upstreamTII = (TypeInstanceIdentifier)upstreamTI.getIdentifier();
            boolean found = false;

            for(int count = 0; count < equivalentLinks.length; ++count) {
               TypeInstance tiTemp = equivalentLinks[count];
               TypeInstanceIdentifier downstreamTII = (TypeInstanceIdentifier)tiTemp.get(AssociativityHelper.EQUIVALENCE_LINK_TO_DOWNSTREAM_PART_ATI);
               // A match means a persisted link already joins this upstream part to the resolved
               // downstream part.
               if (upstreamTII.isEquivalentTypeInstanceIdentifier(downstreamTII)) {
                  TypeInstanceIdentifier oldTii = (TypeInstanceIdentifier)upstreamTI.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI);
                  TypeInstanceIdentifier newTii = (TypeInstanceIdentifier)tiTemp.getIdentifier();
                  // Every reference to the transient link identifier is rewritten to the persisted
                  // link's. The attributes that now belong to that link, and the associations
                  // pointing at it, are marked UNCHANGED.
                  upstreamTI.replace(oldTii, newTii);
                  upstreamTI.clearReplacements();
                  AttributeIdentifier[] aids = upstreamTI.getAttributeIdentifiers();

                  for (AttributeIdentifier aid : aids) {
                     if (aid.getContext().isEquivalentTypeInstanceIdentifier(newTii) || aid instanceof AssociationIdentifier && ((AssociationIdentifier)aid).isEquivalentTypeInstanceIdentifier(newTii)) {
                        upstreamTI.setState(aid, State.UNCHANGED);
                     }
                  }

                  results[resultIndex] = upstreamTI;
                  found = true;
                  break;
               }
            }

            // No persisted link: EQUIVALENCE_DOWNSTREAM_IS_NEW tells whether the downstream part
            // already exists. checkAndReplaceByExistingDownstreamPart sets it false when it found
            // an existing version. A missing value counts as true, so no checkout happens.
            if (!found) {
               AttributeIdentifier[] ais = upstreamTI.getAttributeIdentifiers(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI);
               AttributeIdentifier ai = AssociativityHelper.EQUIVALENCE_DOWNSTREAM_IS_NEW_ATI.newAttributeIdentifier((AssociationIdentifier)ais[0]);
               Boolean newDownstream = (Boolean)upstreamTI.get(ai);
               if (newDownstream == null) {
                  newDownstream = true;
               }

               if (!newDownstream) {
                  // An existing downstream part is checked out with a filter of all its current
                  // attribute types. The working copy's downstream-equivalence associations are
                  // purged before merging, so the row keeps its transient link, and the row
                  // identifier goes into ciSet for check-in.
                  TypeInstance checkOutCopy = doCheckOut(upstreamTI, new AttributeContainerSpec(upstreamTI.getAttributeTypeIdentifiers()));
                  ais = checkOutCopy.getAttributeIdentifiers(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI);
                  if (ais != null && ais.length > 0) {
                     for (AttributeIdentifier purgeAi : ais) {
                        checkOutCopy.purge(purgeAi);
                     }
                  }

                  upstreamTI.merge(checkOutCopy);
                  ciSet.add((TypeInstanceIdentifier)upstreamTI.getIdentifier());
               }

               ais = upstreamTI.getAttributeIdentifiers(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI);
               // The link association is marked NEW, so the transient link is treated as a new
               // one.
               upstreamTI.setState(ais[0], State.NEW);
               // With allowPropagateIfExistingDownstreamPartDontHaveChildren set, an existing
               // downstream WTPart that uses no part masters is flagged as a new view version.
               if (AssociativityProperties.allowPropagateIfExistingDownstreamPartDontHaveChildren) {
                  TypeInstanceIdentifier partId = (TypeInstanceIdentifier)upstreamTI.getIdentifier();
                  if (partId != null) {
                     Persistable th = (Persistable)ServerCommandDelegateUtility.refresh(partId);
                     if (th != null && th instanceof WTPart) {
                        QueryResult mpr = WTPartHelper.service.getUsesWTPartMasters((WTPart)th);
                        if (mpr == null || mpr.size() == 0) {
                           AttributeIdentifier aid = AssociativityHelper.IS_NEW_VIEW_VERSION_ATI.newAttributeIdentifier((TypeInstanceIdentifier)upstreamTI.getIdentifier());
                           upstreamTI.put(aid, Boolean.TRUE);
                           upstreamTI.setState(aid, State.UNCHANGED);
                        }
                     }
                  }
               }

               results[resultIndex] = upstreamTI;
            }
         }

         return results;
      }
   }

   /**
    * Refreshes both identifiers in one call and copies the equivalence links of the part at docId
    * forward onto the part of oldPart. It uses the delegate chosen for the target part and the
    * navigation criteria in ncs.
    */
   public static void duplicateEquivalenceLinks(TypeInstance oldPart, TypeInstanceIdentifier docId, NCServerHolder ncs) throws Exception {
      TypeInstanceIdentifier tii = (TypeInstanceIdentifier)oldPart.getIdentifier();
      TypeInstanceIdentifier[] tiis = new TypeInstanceIdentifier[]{docId, tii};
      Persistable[] parts = ServerCommandDelegateUtility.refresh(tiis);
      WTPart from = (WTPart)parts[0];
      WTPart to = (WTPart)parts[1];
      BomDelegateFactory factory = new BomDelegateFactory();
      factory.getCopyEquivalenceLinkForwardDelegate(to).copyEquivalenceLinkForward(from, to, ncs, Boolean.TRUE, true);
   }

   /**
    * Resolves each row's downstream part; each result is re-centred on the chosen part, in input
    * order. A row whose master differs from the upstream part's master becomes a duplicate, made
    * in one DuplicateWithConfigSpecCommonCommand. A same-master row becomes the upstream part
    * itself when the paste is SAME or the view and variations already match. Otherwise it becomes
    * the existing later version getDownstreamPartTI finds, or failing that a new view version from
    * one batched call.
    */
   public static TypeInstance[] checkAndReplaceByExistingDownstreamPart(TypeInstance[] upstreamTis, NavigationCriteriaHolder criteriaHolder, NavigationCriteriaHolder[] nchs, Set<TypeInstanceIdentifier> ciSet, Locale locale) throws Exception {
      // Normalizes master associations first, changing the rows in place. Rows not pasted as
      // DUPLICATE now carry the upstream master and so take the same-master branch below.
      upstreamTis = checkAndReplaceByExistingDownstreamPartMaster(upstreamTis);
      TypeInstance[] results = new TypeInstance[upstreamTis.length];
      List<Integer> newVersionIndices = new ArrayList(upstreamTis.length);
      List<Integer> duplicateIndices = new ArrayList(upstreamTis.length);
      List<TypeInstance> newVersionTis = new ArrayList(upstreamTis.length);
      List<AssociationIdentifier> newVersionAIs = new ArrayList(upstreamTis.length);
      List<AssociationIdentifier> duplicateAIs = new ArrayList(upstreamTis.length);
      List<NavigationCriteriaHolder> newVersionNchs = new ArrayList(upstreamTis.length);

      for(int index = 0; index < upstreamTis.length; ++index) {
         TypeInstance ts = upstreamTis[index];
         NavigationCriteriaHolder prefer = nchs[index];
         TypeInstanceIdentifier masterTii = (TypeInstanceIdentifier)ts.get(AssociativityHelper.PART_TO_PART_MASTER_ATI);
         // Master of the upstream part, reached through the row's link.
         AssociationIdentifier eqMasterTii = (AssociationIdentifier)ts.getAttributeIdentifiers((AssociationTypeIdentifier)AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI.concatenate(AssociativityHelper.PART_TO_PART_MASTER_ATI))[0];
         TypeInstanceIdentifier existingMasterTii = eqMasterTii.getTail();
         AssociationIdentifier sdAI = AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.newAssociationIdentifier((TypeInstanceIdentifier)ts.getIdentifier(), (TypeInstanceIdentifier)ts.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI));
         if (!masterTii.isEquivalentTypeInstanceIdentifier(existingMasterTii)) {
            duplicateIndices.add(index);
            duplicateAIs.add(sdAI);
         } else {
            // dncTi is a copy re-centred on the link, from which both sides are read.
            TypeInstance dncTi = (TypeInstance)ts.cloneWithNewCenter(sdAI);
            // Example: a link whose downstream context name equals the upstream view name, and
            // whose variations equal the upstream part's, counts as matched even without
            // PASTE_AS_SAME.
            boolean matched = ((Integer)dncTi.get(AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_ATI)).equals(BOMHelper.PASTE_AS_SAME);
            if (!matched) {
               String downstreamContextName = (String)dncTi.get(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_ATI);
               String upstreamViewName = (String)dncTi.get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.concatenate(AssociativityHelper.PART_TO_VIEW_KEY_ATI));
               String dncVar1 = (String)ts.get(AssociativityHelper.PART_VARIATION1_ATI);
               String dncVar2 = (String)ts.get(AssociativityHelper.PART_VARIATION2_ATI);
               TypeInstanceIdentifier upstreamPartTii = (TypeInstanceIdentifier)dncTi.get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI);
               TypeInstance upsteamTi = (TypeInstance)dncTi.extractCopy(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier((TypeInstanceIdentifier)dncTi.getIdentifier(), upstreamPartTii), false, false);
               String upstreamVar1 = (String)upsteamTi.get(AssociativityHelper.PART_VARIATION1_ATI);
               String upstreamVar2 = (String)upsteamTi.get(AssociativityHelper.PART_VARIATION2_ATI);
               matched = BOMHelper.areObjectsEquals(downstreamContextName, upstreamViewName) && BOMHelper.areObjectsEquals(dncVar1, upstreamVar1) && BOMHelper.areObjectsEquals(dncVar2, upstreamVar2);
            }

            if (matched) {
               // Matched: the downstream side is dropped and a copy of the upstream part is
               // attached in its place. The result centre is the upstream part, with its link
               // association marked NEW.
               dncTi.purge((AttributeIdentifier)sdAI.getInverse());
               TypeInstanceIdentifier upstreamPartTii = (TypeInstanceIdentifier)dncTi.get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI);
               TypeInstance copyUpStreamTi = (TypeInstance)dncTi.extractCopy(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier((TypeInstanceIdentifier)dncTi.getIdentifier(), upstreamPartTii), true, false);
               copyUpStreamTi = (TypeInstance)copyUpStreamTi.clone();
               AssociationIdentifier upLinkAI = sdAI.getInverse().replaceTail((TypeInstanceIdentifier)copyUpStreamTi.getIdentifier());
               dncTi.merge(copyUpStreamTi, upLinkAI);
               TypeInstance upTi = (TypeInstance)dncTi.cloneWithNewCenter(upLinkAI);
               upTi.setState(upLinkAI.getInverse(), State.NEW);
               results[index] = upTi;
            } else {
               // The view key of the link's downstream part is passed where getDownstreamPartTI
               // compares view names.
               String existing = (String)ts.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.concatenate(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_VIEW_KEY_ATI));
               TypeInstance existingDnTii = getDownstreamPartTI(dncTi, sdAI, (String)ts.get(AssociativityHelper.PART_VARIATION1_ATI), (String)ts.get(AssociativityHelper.PART_VARIATION2_ATI), existing);
               if (existingDnTii != null) {
                  TypeInstanceIdentifier dncTII = (TypeInstanceIdentifier)dncTi.getIdentifier();
                  // EQUIVALENCE_DOWNSTREAM_IS_NEW set to false makes
                  // checkAndReplaceByExistingEquivalenceLink check this existing part out when no
                  // persisted link is found.
                  AttributeIdentifier aid = AssociativityHelper.EQUIVALENCE_DOWNSTREAM_IS_NEW_ATI.newAttributeIdentifier(dncTII);
                  dncTi.put(aid, Boolean.FALSE);
                  AssociationIdentifier oldDownstream = sdAI.getInverse();
                  dncTi.purge((AttributeIdentifier)oldDownstream);
                  AssociationIdentifier downLinkAI = oldDownstream.replaceTail((TypeInstanceIdentifier)existingDnTii.getIdentifier());
                  dncTi.merge(existingDnTii, downLinkAI);
                  TypeInstance downTi = (TypeInstance)dncTi.cloneWithNewCenter(downLinkAI);
                  results[index] = downTi;
               } else {
                  // No existing version in the target view: the row is queued, with its criteria,
                  // for one batched new-branch call.
                  newVersionIndices.add(index);
                  newVersionTis.add(dncTi);
                  newVersionNchs.add(prefer);
                  newVersionAIs.add(sdAI);
               }
            }
         }
      }

      if (!newVersionTis.isEmpty()) {
         Integer[] idsx = (Integer[])newVersionIndices.toArray(new Integer[newVersionIndices.size()]);
         TypeInstance[] src = (TypeInstance[])newVersionTis.toArray(new TypeInstance[newVersionTis.size()]);
         AssociationIdentifier[] sds = (AssociationIdentifier[])newVersionAIs.toArray(new AssociationIdentifier[newVersionAIs.size()]);
         NavigationCriteriaHolder[] srcNchs = (NavigationCriteriaHolder[])newVersionNchs.toArray(new NavigationCriteriaHolder[newVersionNchs.size()]);
         // updatedTis[id] belongs to row idsx[id]. Each is re-centred on its new downstream
         // version through a copy of the old association retargeted to it.
         TypeInstance[] updatedTis = updateTIIsWithNewViewVersions(src, ciSet, criteriaHolder, srcNchs, locale);

         for(int id = 0; id < updatedTis.length; ++id) {
            int ix = (Integer)idsx[id];
            TypeInstance newDnTi = updatedTis[id];
            AssociationIdentifier oldDnAi = sds[id];
            TypeInstanceIdentifier dnTii = (TypeInstanceIdentifier)newDnTi.get(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI);
            AssociationIdentifier sdAIx = oldDnAi.getInverse().replaceTail(dnTii);
            TypeInstance newCenterTi = (TypeInstance)newDnTi.cloneWithNewCenter(sdAIx);
            newCenterTi.setState(sdAIx.getInverse(), State.NEW);
            results[ix] = newCenterTi;
         }
      }

      // Duplicates: each row is cloned and stripped of its version and iteration identifiers and
      // of its link. It is given the upstream part's identity, while newTypeIds keeps the row's
      // own type for the result.
      if (!duplicateAIs.isEmpty()) {
         Integer[] idsx = (Integer[])duplicateIndices.toArray(new Integer[duplicateIndices.size()]);
         AssociationIdentifier[] sds = (AssociationIdentifier[])duplicateAIs.toArray(new AssociationIdentifier[duplicateAIs.size()]);
         TypeInstanceIdentifier[] relatedTiis = new TypeInstanceIdentifier[idsx.length];
         TypeIdentifier[] newTypeIds = new TypeIdentifier[idsx.length];
         TypeInstanceIdentifier[] containerTIIs = new TypeInstanceIdentifier[idsx.length];
         TypeInstance[] srcTypeInstances = new TypeInstance[idsx.length];
         Set<AttributeTypeIdentifier> attrIdSet = new HashSet();

         int index;
         for(index = 0; index < idsx.length; ++index) {
            int id = idsx[index];
            AssociationIdentifier sz = sds[index];
            TypeInstance srcTi = upstreamTis[id];
            TypeInstance copySrcTi = (TypeInstance)srcTi.clone(true);
            TypeInstanceIdentifier srcTii = (TypeInstanceIdentifier)copySrcTi.getIdentifier();
            TypeInstanceIdentifier containerTii = (TypeInstanceIdentifier)srcTi.getSingle(AssociativityHelper.CONTAINER_REFERENCE_ATI);
            AssociationIdentifier ai = (AssociationIdentifier)srcTi.getAttributeIdentifiers(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI)[0];
            TypeInstanceIdentifier upstreamPart = ai.getTail();
            AttributeTypeIdentifier[] attributeTypeIdentifiers = copySrcTi.getAttributeTypeIdentifiers();

            for (AttributeTypeIdentifier tId : attributeTypeIdentifiers) {
               String tIdStr = tId.toString();
               // Attribute types whose string contains the version or iteration identifier path
               // are purged from the copy. Every type, purged or not, still joins attrIdSet for
               // the command filter.
               if (tIdStr.indexOf("versionInfo.identifier.versionId") > 0 || tIdStr.indexOf("iterationInfo.identifier.iterationId") > 0) {
                  copySrcTi.purge(tId);
               }

               attrIdSet.add(tId);
            }

            copySrcTi.purge((AttributeIdentifier)sz);
            TypeIdentifier tIdx = (TypeIdentifier)srcTii.getDefinitionIdentifier();
            // If the row's type descends from the upstream part's type, the identity is swapped
            // directly. Otherwise it passes through a fresh generic part identifier first, with
            // replacements cleared between the two swaps.
            if (tIdx.isDescendedFrom(upstreamPart.getDefinitionIdentifier())) {
               copySrcTi.replace(srcTii, upstreamPart);
               copySrcTi.clearReplacements();
            } else {
               TypeInstanceIdentifier partTypeInstanceIdentifier = StructureConstants.getConstants().PART_TYPE_ID.newTypeInstanceIdentifier();
               copySrcTi.replace(srcTii, partTypeInstanceIdentifier);
               copySrcTi.clearReplacements();
               copySrcTi.replace(partTypeInstanceIdentifier, upstreamPart);
            }

            copySrcTi.clearReplacements();
            TypeIdentifier newTypeId = (TypeIdentifier)srcTii.getDefinitionIdentifier();
            relatedTiis[index] = upstreamPart;
            newTypeIds[index] = newTypeId;
            srcTypeInstances[index] = copySrcTi;
            containerTIIs[index] = containerTii;
         }

         AttributeTypeIdentifier[] tIds = (AttributeTypeIdentifier[])attrIdSet.toArray(new AttributeTypeIdentifier[attrIdSet.size()]);
         AttributeContainerSpec attrSpec = new AttributeContainerSpec(tIds);
         attrSpec.putEntry(AssociativityHelper.PART_TO_VIEW_KEY_ATI);
         attrSpec.putEntry(AssociativityHelper.PART_VARIATION1_ATI);
         attrSpec.putEntry(AssociativityHelper.PART_VARIATION2_ATI);
         DuplicateWithConfigSpecCommonCommand duplicateTIs = new DuplicateWithConfigSpecCommonCommand();
         // The first row serves as the command's source and source id; all rows go in through
         // setSourceTIs, with matching containers and types.
         duplicateTIs.setSourceId(relatedTiis[0]);
         duplicateTIs.setSource(srcTypeInstances[0]);
         duplicateTIs.setSourceTIs(srcTypeInstances);
         duplicateTIs.setFilter(attrSpec);
         duplicateTIs.setContainerTIIs(containerTIIs);
         duplicateTIs.setNavigationCriteriaHolder(criteriaHolder);
         duplicateTIs.setNewTypeIDs(newTypeIds);
         duplicateTIs.setLocale(locale);
         duplicateTIs.setCopyClassificationIBAs(false);
         duplicateTIs = (DuplicateWithConfigSpecCommonCommand)duplicateTIs.execute();
         TypeInstance[] duplicates = duplicateTIs.getResultTIs();
         // A null result array, or any null result or result without an identifier, aborts with
         // message key 21 before any row is re-centred.
         if (duplicates == null) {
            throw new WTException("com.lorlevik.core.foundation.associativity.server.impl.implResource", "21", (Object[])null);
         }

         for(index = 0; index < duplicates.length; ++index) {
            TypeInstance newDnTi = duplicates[index];
            if (newDnTi == null || newDnTi.getIdentifier() == null) {
               throw new WTException("com.lorlevik.core.foundation.associativity.server.impl.implResource", "21", (Object[])null);
            }
         }

         // Each original row is re-centred on its link and its old downstream association removed.
         // The duplicate is merged in through that association retargeted at it.
         for(index = 0; index < idsx.length; ++index) {
            int id = idsx[index];
            TypeInstance upTypeInstance = upstreamTis[id];
            TypeInstance newDnTi = duplicates[index];
            AssociationIdentifier sdAIx = sds[index];
            TypeInstance dnTi = (TypeInstance)upTypeInstance.cloneWithNewCenter(sdAIx);
            AssociationIdentifier oldAi = sdAIx.getInverse();
            dnTi.purge((AttributeIdentifier)oldAi);
            TypeInstanceIdentifier dnTii = (TypeInstanceIdentifier)newDnTi.getIdentifier();
            AssociationIdentifier upLinkAI = oldAi.replaceTail(dnTii);
            dnTi.merge(newDnTi, upLinkAI);
            results[id] = (TypeInstance)dnTi.cloneWithNewCenter(upLinkAI);
         }
      }

      return results;
   }

   /**
    * Finds an existing version of the upstream part in the view named folder; an unknown name
    * leaves vr null. A successor branch there yields the latest revision of the master in that
    * view and its variations. Without one, outside classic mode and for parts not in single-level
    * revision label mode, a later revision of the same version is used if its series is greater.
    * Returns null when nothing qualifies, otherwise the part loaded as below.
    */
   private static TypeInstance getDownstreamPartTI(TypeInstance upTi, AssociationIdentifier upLinkAI, String variation1, String variation2, String folder) throws Exception {
      TypeInstance tempCopy = (TypeInstance)upTi.extractCopy(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier((TypeInstanceIdentifier)upTi.getIdentifier(), (TypeInstanceIdentifier)upTi.get(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI)), false, false);
      ObjectReference part = TypeInstanceUtility.getObjectReference(tempCopy);
      Variation1 v1 = Variation1.toVariation1(variation1);
      Variation2 v2 = Variation2.toVariation2(variation2);
      ViewReference vr = null;

      // The first view whose name equals folder is used.
      for (View view : ViewHelper.service.getAllViews()) {
         if (view.getName().equals(folder)) {
            vr = ViewReference.newViewReference(view);
            break;
         }
      }

      VersionReference successorView = ViewHelper.service.getSuccessorVersionInViewVariations(part, vr, v1, v2);
      TypeInstanceIdentifier tii = null;
      if (successorView != null) {
         part = TypeIdentifierUtility.getObjectReference((TypeInstanceIdentifier)tempCopy.get(AssociativityHelper.PART_TO_PART_MASTER_ATI));
         LatestVersionsHelper latestVersionHelper = new LatestVersionsHelper();
         tii = TypeIdentifierUtility.getTypeInstanceIdentifier(latestVersionHelper.getLatestRevisionOfMasterInViewVariations(part, vr, v1, v2));
      } else if (!CLASSIC_MODE && !ViewHelper.service.isSingleLevelRevisionLabelMode((ViewManageable)part.getObject())) {
         Versionable versionInfoObj = (Versionable)ServerCommandDelegateUtility.refresh((TypeInstanceIdentifier)tempCopy.getIdentifier());
         LatestVersionsHelper latestVersionHelper = new LatestVersionsHelper();
         Versionable latestVersion = latestVersionHelper.getLatestRevisionOfVersionInViewVariations(versionInfoObj, vr, v1, v2);
         if (latestVersion != null && VersionControlHelper.getVersionIdentifier((Versioned)versionInfoObj).getSeries().lessThan(VersionControlHelper.getVersionIdentifier((Versioned)latestVersion).getSeries())) {
            tii = TypeIdentifierUtility.getTypeInstanceIdentifier(latestVersion);
         }
      }

      if (tii == null) {
         return null;
      } else {
         // The filter comes from the current downstream side of the link plus view and variations,
         // so the found part is loaded with the same attribute types.
         TypeInstance temp = (TypeInstance)upTi.extractCopy(upLinkAI.getInverse(), true, false);
         temp.purge((AttributeIdentifier)upLinkAI);
         AttributeContainerSpec filter = new AttributeContainerSpec();
         filter.putEntries(temp.getAttributeTypeIdentifiers());
         filter.putEntry(AssociativityHelper.PART_TO_VIEW_ATI);
         filter.putEntry(AssociativityHelper.PART_VARIATION1_ATI);
         filter.putEntry(AssociativityHelper.PART_VARIATION2_ATI);
         TypeInstance existTII = TypeInstanceUtility.newTypeInstance(tii);
         return AssociativityHelper.updateTypeInstance(new TypeInstance[]{existTII}, filter, (Locale)null)[0];
      }
   }

   /**
    * Finds a control branch whose predecessor is the branch of the object referenced by
    * masterReference, limited to the given view and variations. It returns a version reference of
    * that object's class to the first branch id returned. The referenced object must be Iterated,
    * since its branch id is read. A null reference, or no matching row, returns null.
    */
   public static VersionReference getSuccessorVersionInViewVariations(WTReference masterReference, ViewReference viewReference, Variation1 variation1, Variation2 variation2) throws WTException {
      if (masterReference == null) {
         return null;
      } else {
         Class clazz = masterReference.getObject().getClass();
         // Branch identifier of the referenced object; rows whose predecessor id equals it are the
         // successors looked for.
         long masterId = VersionControlHelper.getBranchIdentifier((Iterated)masterReference.getObject());
         // A null view reference becomes view id 0, which below matches rows with view id 0 or no
         // view at all.
         long viewId = viewReference == null ? 0L : ((ObjectIdentifier)viewReference.getKey()).getId();
         QuerySpec qs = new QuerySpec();

         try {
            // Only ControlBranch rows, without subclasses, and only their id column are selected.
            int con_idx = qs.appendClassList(ControlBranch.class, false);
            int[] idx = new int[]{con_idx};
            qs.setDescendantsIncluded(false, con_idx);
            ClassAttribute controlBranchAttribute = new ClassAttribute(ControlBranch.class, "thePersistInfo.theObjectIdentifier.id");
            qs.appendSelect(controlBranchAttribute, idx, false);
            qs.appendWhere(new SearchCondition(ControlBranch.class, "predecessorReference.key.id", "=", masterId), idx);
            qs.appendAnd();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(ControlBranch.class, "viewId", "=", viewId), idx);
            if (viewId == 0L) {
               qs.appendOr();
               qs.appendWhere(new SearchCondition(ControlBranch.class, "viewId", true), idx);
            }

            qs.appendCloseParen();
            qs.appendAnd();
            // A null variation matches only rows whose variation is null, not rows with any
            // variation.
            if (variation1 != null) {
               qs.appendWhere(new SearchCondition(ControlBranch.class, "variation1", "=", variation1.toString()), idx);
            } else {
               qs.appendWhere(new SearchCondition(ControlBranch.class, "variation1", true), idx);
            }

            qs.appendAnd();
            if (variation2 != null) {
               qs.appendWhere(new SearchCondition(ControlBranch.class, "variation2", "=", variation2.toString()), idx);
            } else {
               qs.appendWhere(new SearchCondition(ControlBranch.class, "variation2", true), idx);
            }
         } catch (WTPropertyVetoException e) {
            throw new WTException(e);
         } catch (QueryException e) {
            throw new WTException(e);
         }

         QueryResult qr = PersistenceHelper.manager.find((StatementSpec)qs);
         VersionReference successor = null;
         if (qr.hasMoreElements()) {
            // Each row is an Object array whose first element is the selected branch id as a
            // Number.
            successor = VersionReference.newVersionReference(VersionForeignKey.newVersionForeignKey(clazz, ((Number)((Object[])((Object[])qr.nextElement()))[0]).longValue()));
         }

         return successor;
      }
   }

   /**
    * Rewrites each row's master association in place and returns the same instances. Rows not
    * pasted as DUPLICATE drop their own master and take the upstream part's master, reached
    * through the link. DUPLICATE rows keep their new master unless a number was entered. An empty
    * number attribute is purged; a number matching a persisted master lets the first such master
    * replace the new one.
    */
   public static TypeInstance[] checkAndReplaceByExistingDownstreamPartMaster(TypeInstance[] upstreamTis) throws Exception {
      TypeInstance[] results = new TypeInstance[upstreamTis.length];

      for(int i = 0; i < upstreamTis.length; ++i) {
         TypeInstance ts = upstreamTis[i];
         if (!((Integer)ts.get(AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_LINK_PASTE_AS_ATI)).equals(BOMHelper.PASTE_AS_DUPLICATE)) {
            TypeInstanceIdentifier partMaster = (TypeInstanceIdentifier)ts.get(AssociativityHelper.PART_TO_PART_MASTER_ATI);
            AssociationIdentifier masterai = AssociativityHelper.PART_TO_PART_MASTER_ATI.newAssociationIdentifier((TypeInstanceIdentifier)ts.getIdentifier(), partMaster);
            ts.purge((AttributeIdentifier)masterai);
            AssociationIdentifier masterEqai = (AssociationIdentifier)ts.getAttributeIdentifiers((AssociationTypeIdentifier)AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI.concatenate(AssociativityHelper.PART_TO_PART_MASTER_ATI))[0];
            // The upstream master is copied out of the link path and merged under the row's own
            // master association, retargeted to the copied identifier.
            AttributeContainer resource = ts.extractCopy(masterEqai, false, false);
            AssociationIdentifier embeddedEq = masterai.replaceTail((TypeInstanceIdentifier)resource.getIdentifier());
            ts.merge(resource, embeddedEq);
            results[i] = ts;
         } else {
            TypeInstanceIdentifier partMaster = (TypeInstanceIdentifier)ts.get(AssociativityHelper.PART_TO_PART_MASTER_ATI);
            AssociationIdentifier masterai = AssociativityHelper.PART_TO_PART_MASTER_ATI.newAssociationIdentifier((TypeInstanceIdentifier)ts.getIdentifier(), partMaster);
            AttributeIdentifier numberAi = (AttributeIdentifier)masterai.concatenate(AssociativityHelper.PART_MASTER_NUMBER_ATI.newAttributeIdentifier(masterai.getTail()));
            Object value = ts.get(numberAi);
            if (value == null) {
               ts.purge(numberAi);
               results[i] = ts;
            } else {
               // A bare master instance holding only the number serves as the search template,
               // with an empty filter, no excluded types and no paging.
               TypeInstance valueTi = TypeInstanceFactory.newTypeInstance(StructureConstants.getConstants().PART_MASTER_TYPE_ID.newTypeInstanceIdentifier());
               valueTi.put(AssociativityHelper.PART_MASTER_NUMBER_ATI.newAttributeIdentifier((TypeInstanceIdentifier)valueTi.getIdentifier()), value);
               FindPersistentEntityCommand cmd = new FindPersistentEntityCommand();
               cmd.setFilter(new AttributeContainerSpec());
               cmd.setSource(valueTi);
               cmd.setExcludedTypes(null);
               cmd.setPageMode(PageMode.NONE);
               cmd = (FindPersistentEntityCommand)cmd.execute();
               TypeInstance[] processedData = cmd.getResultList();
               if (processedData != null && processedData.length > 0) {
                  ts.purge((AttributeIdentifier)masterai);
                  AssociationIdentifier masterent = masterai.replaceTail((TypeInstanceIdentifier)processedData[0].getIdentifier());
                  ts.merge(processedData[0], masterent);
               }

               results[i] = ts;
            }
         }
      }

      return results;
   }

   /**
    * Element-wise clone into a new array; null input gives null.
    */
   public static TypeInstance[] clone(TypeInstance[] sourceArray) {
      if (sourceArray == null) {
         return null;
      } else {
         TypeInstance[] newArray = new TypeInstance[sourceArray.length];

         for(int i = 0; i < sourceArray.length; ++i) {
            newArray[i] = (TypeInstance)sourceArray[i].clone();
         }

         return newArray;
      }
   }

   /**
    * Returns the tail of an association identifier, the object at the end of the path; any other
    * identifier is returned unchanged.
    */
   public static TypeInstanceIdentifier trimTII(TypeInstanceIdentifier tii) {
      if (tii instanceof AssociationIdentifier) {
         TypeInstanceIdentifier newTii = ((AssociationIdentifier)tii).getTail();
         return newTii;
      } else {
         return tii;
      }
   }

   /**
    * Same reduction for type identifiers: an association type gives its tail type.
    */
   public static TypeIdentifier trimTypeId(TypeIdentifier typeId) {
      if (typeId instanceof AssociationTypeIdentifier) {
         TypeIdentifier newType = ((AssociationTypeIdentifier)typeId).getTail();
         return newType;
      } else {
         return typeId;
      }
   }

   /**
    * Loads the version-iteration value of all identifiers in one call. The result is index-aligned
    * with tiis; an instance lacking the attribute is logged and leaves null in its slot.
    */
   public static Object[] getVersionIteration(TypeInstanceIdentifier[] tiis, Locale locale) throws Exception {
      TypeInstance[] tis = new TypeInstance[tiis.length];

      for(int i = 0; i < tis.length; ++i) {
         tis[i] = TypeInstanceFactory.newTypeInstance(tiis[i]);
      }

      AttributeContainerSpec spec = new AttributeContainerSpec();
      spec.putEntry(AssociativityHelper.PART_VERSION_ITERATION_ATI);
      TypeInstance[] newTis = AssociativityHelper.updateTypeInstance(tis, spec, locale);
      Object[] iterations = new Object[newTis.length];

      for(int x = 0; x < newTis.length; ++x) {
         AttributeIdentifier[] ais = newTis[x].getAttributeIdentifiers(AssociativityHelper.PART_VERSION_ITERATION_ATI);
         if (ais.length == 0) {
            logger.error("ERROR: No versionIteration found for : " + newTis[x].toString());
         } else {
            iterations[x] = newTis[x].get(ais[0]);
         }
      }

      return iterations;
   }

   /**
    * Returns a working-copy instance for ti. The input comes back unchanged when its identifier is
    * uninitialized, the object is not Workable, or it is already a working copy. A checked-out
    * object reuses its existing working copy; otherwise the object is checked out into the
    * checkout folder with an empty comment.
    */
   public static TypeInstance doCheckOut(TypeInstance ti, AttributeContainerSpec filter) throws Exception {
      if (!ti.getIdentifier().isInitialized()) {
         return ti;
      } else {
         Persistable p = (Persistable)ServerCommandDelegateUtility.refresh(ti);
         if (!(p instanceof Workable)) {
            return ti;
         } else if (WorkInProgressHelper.isWorkingCopy((Workable)p)) {
            return ti;
         } else {
            Workable w = null;
            if (WorkInProgressHelper.isCheckedOut((Workable)p)) {
               w = WorkInProgressHelper.service.workingCopyOf((Workable)p);
            } else {
               w = WorkInProgressHelper.service.checkout((Workable)p, WorkInProgressHelper.service.getCheckoutFolder(), "").getWorkingCopy();
            }

            // Entries are added to and removed from a clone of filter: the attributes
            // CopyLinkListener requires for this type are added, and ids containing ~MBA|upstream^
            // after their first character are removed.
            AttributeContainerSpec newFilter = (AttributeContainerSpec)filter.clone();
            CopyLinkListener cll = new CopyLinkListener("", (TypeIdentifier)ti.getIdentifier().getDefinitionIdentifier());
            AttributeTypeIdentifier[] attrIds = cll.getRequiredAtis();
            newFilter.putEntries(attrIds);
            AttributeTypeIdentifier[] ids = newFilter.getContentFilter();

            for (AttributeTypeIdentifier id : ids) {
               if (id.toString().indexOf("~MBA|upstream^") > 0) {
                  newFilter.removeEntry(id);
               }
            }

            // The working copy's identifier is converted to its persistable form before it is
            // prepared.
            WCTypeInstanceIdentifier workingCopyID = (WCTypeInstanceIdentifier)TypeIdentifierUtility.getTypeInstanceIdentifier(w);
            workingCopyID = workingCopyID.getWithWCPersistableInstanceIdentifier();
            PrepareEntityCommand cmd = new PrepareEntityCommand();

            try {
               cmd.setSource((TypeInstanceIdentifier)workingCopyID);
               cmd.setFilter(newFilter);
               cmd.setLocale((Locale)null);
               cmd = (PrepareEntityCommand)cmd.execute();
            } catch (Exception e) {
               StringBuffer buf = new StringBuffer();
               buf.append("EXCEPTION DURING CREATE: PREPARE OF PERSISTABLE TO TYPE INSTANCE[\n");
               buf.append("PERSISTABLE:\n");
               buf.append(workingCopyID);
               buf.append("FILTER:\n");
               buf.append(filter);
               buf.append("]EXCEPTION DURING CREATE: PREPARE OF PERSISTABLE TO TYPE INSTANCE");
               throw new CommandException(e, buf.toString());
            }

            return (TypeInstance)cmd.getResult();
         }
      }
   }

   /**
    * Batch form that maps each input instance to its result. Instances with uninitialized
    * identifiers, non-Workable objects and working copies map to themselves. The rest go through
    * one MultiCheckoutObjectsCommand; its results are paired with them by position, and its
    * identifier replacements are copied into replacements when that map is non-null.
    */
   public static Map<TypeInstance, TypeInstance> doCheckOut(TypeInstance[] tis, AttributeContainerSpec filter, Map<TypeInstanceIdentifier, TypeInstanceIdentifier> replacements) throws Exception {
      Map<TypeInstance, TypeInstance> retValue = new HashMap(tis.length);
      List<TypeInstance> nonPersistentInstances = new ArrayList();
      List<TypeInstanceIdentifier> persistentInstances = new ArrayList();

      for(int i = 0; i < tis.length; ++i) {
         TypeInstance ti = tis[i];
         if (!ti.getIdentifier().isInitialized()) {
            retValue.put(ti, ti);
         } else {
            persistentInstances.add((TypeInstanceIdentifier)ti.getIdentifier());
            // nonPersistentInstances is filled index-aligned with persistentInstances and with the
            // refreshed array; the loop below removes the entries that need no checkout.
            nonPersistentInstances.add(ti);
         }
      }

      TypeInstanceIdentifier[] tiis = new TypeInstanceIdentifier[persistentInstances.size()];
      persistentInstances.toArray(tiis);
      Persistable[] nonWorkingList = ServerCommandDelegateUtility.refresh(tiis);

      // walk backwards so that removals keep the remaining indices aligned with nonWorkingList
      for(int i = nonWorkingList.length - 1; i >= 0; --i) {
         Persistable p = nonWorkingList[i];
         if (!(p instanceof Workable)) {
            TypeInstance ti = (TypeInstance)nonPersistentInstances.get(i);
            nonPersistentInstances.remove(i);
            retValue.put(ti, ti);
         } else if (WorkInProgressHelper.isWorkingCopy((Workable)p)) {
            TypeInstance ti = (TypeInstance)nonPersistentInstances.get(i);
            nonPersistentInstances.remove(i);
            retValue.put(ti, ti);
         }
      }

      // Only the instances left after the removals are checked out.
      tis = (TypeInstance[])((TypeInstance[])nonPersistentInstances.toArray(new TypeInstance[nonPersistentInstances.size()]));
      MultiCheckoutObjectsCommand mdCmd = new MultiCheckoutObjectsCommand();
      mdCmd.setFilter(filter);
      mdCmd.setComment("");
      mdCmd.setSource(tis);
      mdCmd = (MultiCheckoutObjectsCommand)mdCmd.execute();
      if (replacements != null) {
         replacements.putAll(mdCmd.getReplacements());
      }

      TypeInstance[] checkedOutPersistables = mdCmd.getResult();

      for(int i = 0; i < checkedOutPersistables.length; ++i) {
         retValue.put(tis[i], checkedOutPersistables[i]);
      }

      return retValue;
   }

   /**
    * An uninitialized identifier returns false without a server refresh.
    */
   public static boolean isWorkingCopy(TypeInstance ti, Locale locale) throws WTException {
      TypeInstanceIdentifier id = (TypeInstanceIdentifier)ti.getIdentifier();
      if (!ti.getIdentifier().isInitialized()) {
         return false;
      } else {
         Persistable p = (Persistable)ServerCommandDelegateUtility.refresh(id);
         return p instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable)p);
      }
   }

   /**
    * Checks in, in one call with an empty comment, the objects in ciSet whose referenced class is
    * Iterated. Other identifiers are skipped, and a null or empty set does nothing.
    */
   public static void doCheckIn(Set<TypeInstanceIdentifier> ciSet) throws Exception {
      if (ciSet != null && ciSet.size() != 0) {
         WTKeyedHashMap map = new WTKeyedHashMap(ciSet.size());
         Iterator iterator = ciSet.iterator();

         while(iterator.hasNext()) {
            TypeInstanceIdentifier tii = (TypeInstanceIdentifier)iterator.next();
            ObjectReference id = TypeIdentifierUtility.getObjectReference(tii);
            if (Iterated.class.isAssignableFrom(id.getReferencedClass())) {
               map.put(id, "");
            }
         }

         if (!map.isEmpty()) {
            WorkInProgressHelper.service.checkin(map);
         }

      }
   }

   /**
    * Propagates the transformation matrix between an upstream and a downstream occurrence path. If
    * getPathOfPersistedOccurrences returns null for either path, nothing is propagated. Each path
    * is truncated against the other; if both truncations succeed they are used, otherwise the full
    * paths. Any exception is printed and not rethrown.
    */
   public static void computeTransformationMatrix(AssociationIdentifier upstream, AssociationIdentifier downstream, NCServerHolder upstreamHolder, NCServerHolder downstreamHolder) {
      try {
         AssociationIdentifier upstreamPath = (AssociationIdentifier)getPathOfPersistedOccurrences(upstream);
         AssociationIdentifier downstreamPath = (AssociationIdentifier)getPathOfPersistedOccurrences(downstream);
         if (upstreamPath != null && downstreamPath != null) {
            PathOccurrence upstreamAssociatedCollectorCon = BOMServerHelper.AIToPathOccurrence(upstreamPath);
            PathOccurrence downstreamAssociatedCollectorCon = BOMServerHelper.AIToPathOccurrence(downstreamPath);
            PathOccurrence upstreamPathForMatrix = WTAssociativityHelper.service.truncatePathToConsumableLink(upstreamAssociatedCollectorCon, null, true, downstreamAssociatedCollectorCon, false, null);
            PathOccurrence downstreamPathForMatrix = WTAssociativityHelper.service.truncatePathToConsumableLink(downstreamAssociatedCollectorCon, null, true, upstreamAssociatedCollectorCon, true, null);
            if (upstreamPathForMatrix != null && downstreamPathForMatrix != null) {
               WTAssociativityHelper.service.propagateTransformationMatrix(upstreamPathForMatrix, downstreamPathForMatrix, upstreamHolder, downstreamHolder);
            } else {
               WTAssociativityHelper.service.propagateTransformationMatrix(upstreamAssociatedCollectorCon, downstreamAssociatedCollectorCon, upstreamHolder, downstreamHolder);
            }

         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Walks from ai toward its root through the association contexts. If any tail on the way is a
    * uses-occurrence whose instance identifier is a NamedInstanceIdentifier, null is returned.
    * When no such tail exists, ai itself is returned, and any exception also yields null.
    */
   public static TypeInstanceIdentifier getPathOfPersistedOccurrences(AssociationIdentifier ai) {
      TypeInstanceIdentifier root = ai;
      int level = 0;
      int occurrenceLevel = 0;
      boolean hasElementaryPathOccured = false;
      boolean propagating = true;

      try {
         while(root instanceof AssociationIdentifier) {
            TypeInstanceIdentifier leaf = ((AssociationIdentifier)root).getTail();
            if (!hasElementaryPathOccured && leaf.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID) && leaf.getInstanceIdentifier() instanceof NamedInstanceIdentifier) {
               if (propagating) {
                  return null;
               }

               propagating = false;
               occurrenceLevel = level;
               hasElementaryPathOccured = true;
            }

            root = ((AssociationIdentifier)root).getContext();
            ++level;
         }

         ++level;
         AssociationIdentifier updatedOccurrencePath = ai;
         if (hasElementaryPathOccured) {
            TypeInstanceIdentifier currNode = ai.getInverse();

            for(int i = 0; i < level - occurrenceLevel; ++i) {
               currNode = ((AssociationIdentifier)currNode).getContext();
            }

            updatedOccurrencePath = (AssociationIdentifier)((AssociationIdentifier)currNode).getInverse();
         }

         return updatedOccurrencePath;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Returns a new spec of the mandatory link attributes plus eqReqContainer's entries. The
    * template is built on first use and cloned on each call, and the caller's entries go into the
    * clone. Example: passing a spec with attribute X yields the mandatory entries plus X, and the
    * next call starts again from the mandatory entries alone.
    */
   public static AttributeContainerSpec buildEquivalenceLinkFilter(AttributeContainerSpec eqReqContainer) throws Exception {
      if (mandatoryEquivalenceLinkFilter == null) {
         mandatoryEquivalenceLinkFilter = new AttributeContainerSpec();
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_NAME_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.EQUIVALENCE_UPSTREAM_CONTEXT_NAME_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.merge(AssociativityHelper.PART_CHECKOUT_INFO_STATE_ATI));
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_VERSION_ITERATION_DISPLAY_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_VERSION_DISPLAY_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ITERATION_DISPLAY_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.merge(AssociativityHelper.PART_VERSION_ATI));
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.merge(AssociativityHelper.PART_ITERATION_ATI));
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.merge(AssociativityHelper.PART_TO_VIEW_ATI));
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_TO_VIEW_KEY_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_VIEW_KEY_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_UNIT_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.EQUIVALENCE_DOWNSTREAM_CONTEXT_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.merge(AssociativityHelper.PART_FOLDER_KEY_ATI));
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.merge(AssociativityHelper.CONTAINER_REFERENCE_ATI));
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_UNIT_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_VARIATION1_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_VARIATION2_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_NAME_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_NUMBER_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_GENERIC_TYPE_ATI);
         mandatoryEquivalenceLinkFilter.putEntry(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_GENERIC_TYPE_ATI);
      }

      AttributeContainerSpec spec = (AttributeContainerSpec)mandatoryEquivalenceLinkFilter.clone();
      spec.putEntries(eqReqContainer);
      return spec;
   }

   /**
    * Returns a clone of the downstream sub-spec taken from the first call's incoming spec; the
    * argument of later calls is not read.
    */
   public static AttributeContainerSpec buildExceptionAttributesForCopyOverFilter(AttributeContainerSpec incoming) throws Exception {
      if (exceptionFilter == null) {
         exceptionFilter = incoming.getSubSpec(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_ATI);
      }

      return (AttributeContainerSpec)exceptionFilter.clone();
   }

   /**
    * Collects the distinct component ids of the given usage links in first-seen order. It then
    * scans the uses links of the part at downAI and returns, per component id, the identifier of
    * the last link found with it, or null. The result is aligned with the distinct ids, so slot i
    * matches ais[i] only when all inputs have different component ids.
    */
   public static TypeInstanceIdentifier[] getUsageLinkWithSameComponentID(TypeInstanceIdentifier[] ais, TypeInstanceIdentifier downAI) throws WTException {
      ArrayList<String> componentIDLst = new ArrayList();
      Persistable[] tempLst = ServerCommandDelegateUtility.refresh(ais);

      int i;
      for(i = 0; i < tempLst.length; ++i) {
         WTPartUsageLink usageNew = (WTPartUsageLink)tempLst[i];
         if (!componentIDLst.contains(usageNew.getComponentId())) {
            componentIDLst.add(usageNew.getComponentId());
         }
      }

      HashMap<String, TypeInstanceIdentifier> mapCompID_Usage = new HashMap();
      WTPart refreshDoc = (WTPart)ServerCommandDelegateUtility.refresh(downAI);
      QueryResult qr = StructHelper.service.navigateUses(refreshDoc, IteratedUsageLink.class, false);

      // The inner loop skips links whose component id is not wanted; once the query is exhausted,
      // the array is built and returned.
      while(true) {
         WTPartUsageLink existingUsageLink;
         do {
            if (!qr.hasMoreElements()) {
               TypeInstanceIdentifier[] returnArray = new TypeInstanceIdentifier[componentIDLst.size()];

               for(i = 0; i < componentIDLst.size(); ++i) {
                  returnArray[i] = (TypeInstanceIdentifier)mapCompID_Usage.get((String)componentIDLst.get(i));
               }

               return returnArray;
            }

            existingUsageLink = (WTPartUsageLink)qr.nextElement();
         } while(!componentIDLst.contains(existingUsageLink.getComponentId()));

         mapCompID_Usage.put(existingUsageLink.getComponentId(), TypeIdentifierUtility.getTypeInstanceIdentifier(existingUsageLink));
      }
   }

   /**
    * Deletes in one call every usage link the navigation criteria in ncs return for the part at
    * docId; each query row carries the usage link at position 0.
    */
   public static void deleteUsageLinksForPart(TypeInstanceIdentifier docId, NCServerHolder ncs) throws WTException {
      WTPart from = (WTPart)ServerCommandDelegateUtility.refresh(docId);
      WTSet usageLinksSet = new WTHashSet();
      QueryResult usageLinks = WTAssociativityHelper.service.getPartsFromPart(from, ncs, false);

      while(usageLinks.hasMoreElements()) {
         Object[] usage = (Object[])((Object[])usageLinks.nextElement());
         WTPartUsageLink usageLink = (WTPartUsageLink)usage[0];
         usageLinksSet.add(usageLink);
      }

      if (!usageLinksSet.isEmpty()) {
         PersistenceHelper.manager.delete(usageLinksSet);
      }

   }

   /**
    * Runs _doMove with SkipOccurrencePathValidationKey set in the method context, and removes it
    * in the finally block so it does not outlast the call, even on failure.
    */
   public static Map<String, Object> doMove(AssociationIdentifier[] upStreamTiis, TypeInstanceIdentifier oldParentTii, NavigationCriteriaHolder newParentHolder) throws Exception {
      Map result;
      try {
         MethodContext.getContext().put("SkipOccurrencePathValidationKey", "SkipOccurrencePathValidationKey");
         result = _doMove(upStreamTiis, oldParentTii, newParentHolder);
      } finally {
         MethodContext.getContext().remove("SkipOccurrencePathValidationKey");
      }

      return result;
   }

   /**
    * Moves the usage links on the given upstream paths under the part given by oldParentTii, which
    * the commands receive as the destination path. A first PreserveOccurrencesCommand records the
    * cut parts and the source paths. Usages are split where needed, reparented by doMoveUsages,
    * and occurrence links are preserved. The old occurrence chains are then paired with the new
    * occurrences and transformation matrices propagated. The returned map carries the split info
    * plus the keys of doMoveUsages and preserveOccurrenceLinks.
    */
   private static Map<String, Object> _doMove(AssociationIdentifier[] upStreamTiis, TypeInstanceIdentifier oldParentTii, NavigationCriteriaHolder newParentHolder) throws Exception {
      TypeInstanceIdentifier oldParentidentifier = oldParentTii;
      AssociationIdentifier oldParentAi = null;
      // A path identifier keeps its full form in oldParentidentifier and oldParentAi, while
      // oldParentTii is reduced to the part at its tail.
      if (oldParentTii instanceof AssociationIdentifier) {
         oldParentAi = (AssociationIdentifier)oldParentTii;
         oldParentTii = oldParentAi.getTail();
      }

      PreserveOccurrencesCommand command = new PreserveOccurrencesCommand();
      command.setSource(TypeInstanceFactory.newTypeInstance(oldParentTii));
      command.setFilter(new AttributeContainerSpec());
      command.setDestinationPathTII(oldParentidentifier, newParentHolder);
      command.setSourcePathAIs(upStreamTiis, newParentHolder);
      // This pass only gathers the cut parts with their upstream paths and occurrence identifiers;
      // preserveOccurrenceLinks runs the same command later to create the links.
      command.setGetOccurrenceLinksToPreserve(true);
      command = (PreserveOccurrencesCommand)command.execute();
      HashMap<TypeInstanceIdentifier, ArrayList<LightWeightPath>> cutPartsAndUpstreamPathAIs = command.getCutPartsAndUpstreamPathAIs();
      Map<TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>> cutPartsAndUpstreamPathOccurrenceTIIs = command.getCutPartsAndUpstreamPathOccurrenceTIIs();
      ArrayList<SplitUsageDataHolder> splitInfoList = new ArrayList(upStreamTiis.length);
      // Paths are rewritten to point at split usage links, and the split details go into
      // splitInfoList for the caller.
      AssociationIdentifier[] splitCorrectedUpstreamPaths = splitIfRequired(upStreamTiis, splitInfoList);
      HashMap output = new HashMap();
      output.put("SPLIT_USAGE_INFO_KEY", splitInfoList);
      // The command's source paths, not the split-corrected ones, supply the upstream occurrence
      // chains.
      AssociationIdentifier UpstreamPartsPaths[] = (AssociationIdentifier[])((AssociationIdentifier[])command.getSourcePathAIs());
      LightWeightPath upstreamCollectors[] = new LightWeightPath[UpstreamPartsPaths.length];
      List<TypeInstanceIdentifier> usageOccurrenceListTIIs = new ArrayList();

      for(int i = 0; i < UpstreamPartsPaths.length; ++i) {
         upstreamCollectors[i] = BOMHelper.getLightWeightPath(UpstreamPartsPaths[i]);
         usageOccurrenceListTIIs.addAll(upstreamCollectors[i]);
      }

      LightWeightPath downStreamCollectors = new LightWeightPath();
      // A destination occurrence chain exists only when the destination was given as a path.
      if (oldParentidentifier instanceof AssociationIdentifier) {
         downStreamCollectors = BOMHelper.getLightWeightPath((AssociationIdentifier)command.getDestinationPathTII());
         usageOccurrenceListTIIs.addAll(downStreamCollectors);
      }

      TypeInstanceIdentifier[] occurrenceTIIs = new TypeInstanceIdentifier[usageOccurrenceListTIIs.size()];
      occurrenceTIIs = (TypeInstanceIdentifier[])((TypeInstanceIdentifier[])usageOccurrenceListTIIs.toArray(occurrenceTIIs));
      // All occurrence identifiers of all chains are refreshed in one call, and only objects that
      // come back as UsesOccurrence are kept.
      Persistable[] delUsageOccurrences = ServerCommandDelegateUtility.refresh(occurrenceTIIs);
      HashMap<TypeInstanceIdentifier, UsesOccurrence> occurrenceTIItoOccurrence = new HashMap();

      int k;
      for(k = 0; k < delUsageOccurrences.length; ++k) {
         if (delUsageOccurrences[k] instanceof UsesOccurrence) {
            occurrenceTIItoOccurrence.put(occurrenceTIIs[k], (UsesOccurrence)delUsageOccurrences[k]);
         }
      }

      LightWeightPath upstreamPathWithZeroMarkers[] = new LightWeightPath[upstreamCollectors.length];

      // Each chain is translated into occurrences position by position. An identifier with no
      // UsesOccurrence adds null, so chain positions stay intact.
      for(int i = 0; i < upstreamCollectors.length; ++i) {
         upstreamPathWithZeroMarkers[i] = new LightWeightPath();

         for(k = 0; k < upstreamCollectors[i].size(); ++k) {
            UsesOccurrence rmOccurrence = (UsesOccurrence)occurrenceTIItoOccurrence.get(upstreamCollectors[i].get(k));
            upstreamPathWithZeroMarkers[i].add(rmOccurrence);
         }
      }

      LightWeightPath downStreamPathWithZeroMarkers = new LightWeightPath();
      if (!downStreamCollectors.isEmpty()) {
         for(k = 0; k < downStreamCollectors.size(); ++k) {
            UsesOccurrence rmOccurrence = (UsesOccurrence)occurrenceTIItoOccurrence.get(downStreamCollectors.get(k));
            downStreamPathWithZeroMarkers.add(rmOccurrence);
         }
      }

      Map<String, Object> outputMap = doMoveUsages(splitCorrectedUpstreamPaths, oldParentAi, oldParentTii);
      if (outputMap != null) {
         output.putAll(outputMap);
      }

      Map outputPoMap;
      // Occurrence links are preserved only when the first command found cut parts.
      if (!cutPartsAndUpstreamPathAIs.isEmpty()) {
         outputPoMap = preserveOccurrenceLinks(cutPartsAndUpstreamPathAIs, splitCorrectedUpstreamPaths, oldParentAi, oldParentTii, newParentHolder, cutPartsAndUpstreamPathOccurrenceTIIs);
         if (outputPoMap != null && !outputPoMap.isEmpty()) {
            output.putAll(outputPoMap);
         }
      }

      // Each upstream chain takes the new occurrence of the first of its occurrences that
      // doMoveUsages recreated, removing that entry so no other chain takes the same one. A chain
      // that reaches an occurrence already taken gets an unnamed copy of the recorded new
      // occurrence instead. Chains with no match keep null.
      Map<PartUsesOccurrence, PartUsesOccurrence> oldToNewMap = (Map)outputMap.get("OLD_TO_NEW_OCCURRENCE_MAP_KEY");
      UsesOccurrence[] downStreamPartsPaths = new UsesOccurrence[upstreamCollectors.length];
      Map<PartUsesOccurrence, PartUsesOccurrence> postParentMoveMap = new HashMap();

      for(k = 0; k < upstreamPathWithZeroMarkers.length; ++k) {
         for(int k1 = 0; k1 < upstreamPathWithZeroMarkers[k].size(); ++k1) {
            UsesOccurrence current = (UsesOccurrence)upstreamPathWithZeroMarkers[k].get(k1);
            if (oldToNewMap != null && oldToNewMap.containsKey(current)) {
               downStreamPartsPaths[k] = (UsesOccurrence)oldToNewMap.remove(current);
               postParentMoveMap.put((PartUsesOccurrence)current, (PartUsesOccurrence)downStreamPartsPaths[k]);
               break;
            }

            if (postParentMoveMap.containsKey(current)) {
               downStreamPartsPaths[k] = PartUsesOccurrence.newPartUsesOccurrence((PartUsesOccurrence)postParentMoveMap.get(current));
               downStreamPartsPaths[k].setName((String)null);
               break;
            }
         }
      }

      // Persisted targets are refreshed before propagation; copies made above are not persisted
      // and stay as built.
      for(k = 0; k < downStreamPartsPaths.length; ++k) {
         if (downStreamPartsPaths[k] != null && PersistenceHelper.isPersistent(downStreamPartsPaths[k])) {
            downStreamPartsPaths[k] = (UsesOccurrence)PersistenceHelper.manager.refresh(downStreamPartsPaths[k]);
         }
      }

      // downStreamPartsPaths[k] is the target for upstreamPathWithZeroMarkers[k]; the destination
      // chain is passed alongside.
      WTAssociativityHelper.service.propagateTransformationMatrix(upstreamPathWithZeroMarkers, downStreamPartsPaths, downStreamPathWithZeroMarkers);
      return output;
   }

   /**
    * Creates occurrence links for the moved usages. Each distinct upstream usage link is mapped to
    * the tail of its first path. The links now under the destination with the same component ids
    * are found and grouped by that tail. They go to a second PreserveOccurrencesCommand with the
    * cut-part data from the first pass, and the command's occurrence replacements are returned
    * under ALL_OCCURRENCE_REPLACEMENT_MAP_KEY.
    */
   private static Map<String, Object> preserveOccurrenceLinks(HashMap<TypeInstanceIdentifier, ArrayList<LightWeightPath>> cutPartsAndUpstreamPathAIs, AssociationIdentifier[] splitCorrectedUpstreamPaths, AssociationIdentifier oldParentAi, TypeInstanceIdentifier oldParentTii, NavigationCriteriaHolder newParentHolder, Map<TypeInstanceIdentifier, List<List<TypeInstanceIdentifier>>> cutPartsAndUpstreamPathOccurrenceTIIs) throws Exception {
      HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> upstreamLinkToOccurrenceCollectorMap = new HashMap(splitCorrectedUpstreamPaths.length);

      for(int i = 0; i < splitCorrectedUpstreamPaths.length; ++i) {
         TypeInstanceIdentifier linkID = PathAssistanceHelper.getUsageLinkTII(splitCorrectedUpstreamPaths[i]);
         if (!upstreamLinkToOccurrenceCollectorMap.containsKey(linkID)) {
            upstreamLinkToOccurrenceCollectorMap.put(linkID, splitCorrectedUpstreamPaths[i].getTail());
         }
      }

      TypeInstanceIdentifier[] uniqueUpstreamLinks = new TypeInstanceIdentifier[upstreamLinkToOccurrenceCollectorMap.keySet().size()];
      uniqueUpstreamLinks = (TypeInstanceIdentifier[])((TypeInstanceIdentifier[])upstreamLinkToOccurrenceCollectorMap.keySet().toArray(uniqueUpstreamLinks));
      // afteReparentLinks[i] is taken to belong to uniqueUpstreamLinks[i], which holds when the
      // distinct links have distinct component ids. A null slot means no link with that component
      // id was found, and it is skipped.
      TypeInstanceIdentifier[] afteReparentLinks = getUsageLinkWithSameComponentID(uniqueUpstreamLinks, oldParentTii);
      HashMap<TypeInstanceIdentifier, List<TypeInstanceIdentifier>> afterReparenttoOldLinkMap = new HashMap();

      for(int i = 0; i < afteReparentLinks.length; ++i) {
         if (afteReparentLinks[i] != null) {
            TypeInstanceIdentifier originalUpstream = (TypeInstanceIdentifier)upstreamLinkToOccurrenceCollectorMap.get(uniqueUpstreamLinks[i]);
            List<TypeInstanceIdentifier> links = (List)afterReparenttoOldLinkMap.get(originalUpstream);
            if (links == null) {
               links = new ArrayList();
               afterReparenttoOldLinkMap.put(originalUpstream, links);
            }

            links.add(afteReparentLinks[i]);
         }
      }

      PreserveOccurrencesCommand command = new PreserveOccurrencesCommand();
      command.setSource(TypeInstanceFactory.newTypeInstance(oldParentTii));
      command.setFilter(new AttributeContainerSpec());
      command.setDestinationPathTII(oldParentAi != null ? oldParentAi : oldParentTii, newParentHolder);
      command.setCreateOccurrenceLinks(true);
      command.setNewlyPastedPartAndUsages(afterReparenttoOldLinkMap);
      command.setCutPartsAndUpstreamPathAIs(cutPartsAndUpstreamPathAIs);
      command.setCutPartsAndUpstreamPathOccurrenceTIIs(cutPartsAndUpstreamPathOccurrenceTIIs);
      command = (PreserveOccurrencesCommand)command.execute();
      Map<String, Object> outPutMap = new HashMap();
      outPutMap.put("ALL_OCCURRENCE_REPLACEMENT_MAP_KEY", command.getAllOccurrenceReplacements());
      return outPutMap;
   }

   /**
    * Returns copies of the paths, rewritten where a usage link had to be split. Usages reached by
    * any path without an occurrence link are left alone. A split uses the count of selected
    * occurrences when one has a NamedInstanceIdentifier, otherwise 1.0 with the refreshed
    * occurrences. Split details go to splitInfoList when it is non-null.
    */
   private static AssociationIdentifier[] splitIfRequired(AssociationIdentifier[] upstreamAIs, List<SplitUsageDataHolder> splitInfoList) throws WTException {
      HashSet<TypeInstanceIdentifier> dummyOccurrenceUsageSet = new HashSet();

      int k;
      for(k = 0; k < upstreamAIs.length; ++k) {
         if (PathAssistanceHelper.getOccurrenceLinkTII(upstreamAIs[k]) == null) {
            dummyOccurrenceUsageSet.add(PathAssistanceHelper.getUsageLinkTII(upstreamAIs[k]));
         }
      }

      HashMap<TypeInstanceIdentifier, Double> usageTIItoQuantityMap = new HashMap();
      HashMap<TypeInstanceIdentifier, HashSet<TypeInstanceIdentifier>> usageTIItoOccurrenceSetMap = new HashMap();
      HashMap<TypeInstanceIdentifier, ArrayList<Integer>> usageTIItoIndexListMap = new HashMap();

      TypeInstanceIdentifier usageTII;
      for(int i = 0; i < upstreamAIs.length; ++i) {
         usageTII = PathAssistanceHelper.getUsageLinkTII(upstreamAIs[i]);
         if (!dummyOccurrenceUsageSet.contains(usageTII)) {
            if (!usageTIItoQuantityMap.containsKey(usageTII)) {
               WTPartUsageLink persLink = (WTPartUsageLink)ServerCommandDelegateUtility.refresh(usageTII);
               usageTIItoQuantityMap.put(usageTII, persLink.getQuantity().getAmount());
            }

            TypeInstanceIdentifier occurrenceTII = PathAssistanceHelper.getOccurrenceLinkTII(upstreamAIs[i]);
            if (!usageTIItoOccurrenceSetMap.containsKey(usageTII)) {
               usageTIItoOccurrenceSetMap.put(usageTII, new HashSet());
            }

            ((HashSet)usageTIItoOccurrenceSetMap.get(usageTII)).add(occurrenceTII);
            if (!usageTIItoIndexListMap.containsKey(usageTII)) {
               usageTIItoIndexListMap.put(usageTII, new ArrayList());
            }

            ((ArrayList)usageTIItoIndexListMap.get(usageTII)).add(i);
         }
      }

      AssociationIdentifier[] tempArray = new AssociationIdentifier[upstreamAIs.length];

      for(k = 0; k < upstreamAIs.length; ++k) {
         tempArray[k] = upstreamAIs[k];
      }

      Iterator iter = usageTIItoQuantityMap.keySet().iterator();
      ArrayList<TypeInstanceIdentifier> persistenceRequired = new ArrayList();

      while(iter.hasNext()) {
         usageTII = (TypeInstanceIdentifier)iter.next();
         // Example: a usage of quantity 4 with occurrences o1 and o2 selected gives 4 > 2, so it
         // is split. The same usage with four occurrences selected gives 4 > 4, false, and moves
         // whole.
         if ((Double)usageTIItoQuantityMap.get(usageTII) > (double)((HashSet)usageTIItoOccurrenceSetMap.get(usageTII)).size()) {
            persistenceRequired.add(usageTII);
         }
      }

      TypeInstanceIdentifier[] usageTIILst = new TypeInstanceIdentifier[persistenceRequired.size()];
      persistenceRequired.toArray(usageTIILst);
      Persistable modifiablePersistables[] = ServerCommandDelegateUtility.refresh(usageTIILst);

      for(int i = 0; i < modifiablePersistables.length; ++i) {
         boolean occurrenceFound = false;
         WTPartUsageLink persLink = (WTPartUsageLink)modifiablePersistables[i];
         usageTII = usageTIILst[i];
         HashSet<TypeInstanceIdentifier> occurrenceTIIs = (HashSet)usageTIItoOccurrenceSetMap.get(usageTII);
         WTPartUsageLink newLink = null;

         // A named occurrence identifier among the selected ones makes the split take the
         // occurrence count, without occurrence objects.
         for (TypeInstanceIdentifier occurrenceTII : occurrenceTIIs) {
            if (occurrenceTII.getInstanceIdentifier() instanceof NamedInstanceIdentifier) {
               newLink = WTAssociativityHelper.service.splitUsageLink((double)occurrenceTIIs.size(), persLink, null);
               occurrenceFound = true;
               break;
            }
         }

         if (!occurrenceFound) {
            WTArrayList occurrences = new WTArrayList();
            TypeInstanceIdentifier[] occurrencTIILst = new TypeInstanceIdentifier[occurrenceTIIs.size()];
            occurrenceTIIs.toArray(occurrencTIILst);
            Persistable occurrencePersistables[] = ServerCommandDelegateUtility.refresh(occurrencTIILst);
            occurrences.addAll(Arrays.asList(occurrencePersistables));
            newLink = WTAssociativityHelper.service.splitUsageLink(1.0, persLink, occurrences);
            occurrenceFound = true;
         }

         if (occurrenceFound) {
            // Every path through this usage is rewritten to the identifier of persLink as it
            // stands after the split.
            TypeInstanceIdentifier newUsageTII = TypeIdentifierUtility.getTypeInstanceIdentifier(persLink);
            ArrayList<Integer> indexList = (ArrayList)usageTIItoIndexListMap.get(usageTII);

            for(int n = 0; n < indexList.size(); ++n) {
               int index = (Integer)indexList.get(n);
               tempArray[index] = (AssociationIdentifier)upstreamAIs[index].replace(usageTII, newUsageTII);
            }

            if (newLink != null && splitInfoList != null) {
               TypeInstanceIdentifier splitTii = TypeIdentifierUtility.getTypeInstanceIdentifier(newLink);
               splitInfoList.add(new SplitUsageDataHolder(usageTII, newUsageTII, splitTii));
            }
         }
      }

      return tempArray;
   }

   /**
    * Reparents the distinct usage links on the paths to the target part and recreates their
    * persisted, non-placeholder occurrences on the moved links. Line numbers already used under
    * the target are cleared on a moved link. Option links are deleted when a link leaves a dynamic
    * parent for a non-dynamic one. The result map reports the parts losing options and the
    * old-to-new occurrence map, each only when non-empty.
    */
   private static Map<String, Object> doMoveUsages(AssociationIdentifier[] upstreamPaths, AssociationIdentifier targetPartContextAI, TypeInstanceIdentifier targetPartTII) throws WTException, WTPropertyVetoException {
      List<TypeInstanceIdentifier> usageTIIs = new ArrayList();

      for(int i = 0; i < upstreamPaths.length; ++i) {
         TypeInstanceIdentifier usageTII = PathAssistanceHelper.getUsageLinkTII(upstreamPaths[i]);
         if (!usageTIIs.contains(usageTII)) {
            usageTIIs.add(usageTII);
         }
      }

      WTPart moveDest = (WTPart)ServerCommandDelegateUtility.refresh(targetPartTII);
      WTCollection usages = new WTArrayList(usageTIIs.size());
      boolean destinationIsDynamicPart = false;
      WTSet optionableLinks = new WTHashSet();
      ArrayList partsLosingUsageOptionLinks = new ArrayList();
      if (GenericType.DYNAMIC.equals(moveDest.getGenericType())) {
         destinationIsDynamicPart = true;
      }

      TypeInstanceIdentifier[] usageTIIArray = new TypeInstanceIdentifier[usageTIIs.size()];
      usageTIIArray = (TypeInstanceIdentifier[])((TypeInstanceIdentifier[])usageTIIs.toArray(usageTIIArray));
      Persistable[] usagesInDestination = ServerCommandDelegateUtility.refresh(usageTIIArray);
      WTPartUsageLink[] upstreamUsages = new WTPartUsageLink[usagesInDestination.length];

      int k;
      for(k = 0; k < usagesInDestination.length; ++k) {
         upstreamUsages[k] = (WTPartUsageLink)usagesInDestination[k];
      }

      // Taken before any link moves, so they reflect what the destination already has.
      List upstreamPathLineNumbers = WTAssociativityHelper.getAllLineNumbersUnderPart(moveDest);
      List upstreamPathReferenceDesignators = WTAssociativityHelper.getAllReferenceDesignatorUnderPart(moveDest);

      for(k = 0; k < upstreamUsages.length; ++k) {
         WTPartUsageLink partUsageLink = upstreamUsages[k];
         WTPart sourceParent = partUsageLink.getUsedBy();
         partUsageLink.setUsedBy(moveDest);
         // Example: a moved link with line number 10, under a destination that already uses 10,
         // loses its line number; a number not yet used there is kept.
         if (partUsageLink.getLineNumber() != null && upstreamPathLineNumbers.contains(partUsageLink.getLineNumber().getValue())) {
            partUsageLink.setLineNumber(null);
         }

         usages.add(partUsageLink);
         // Option links are removed only when the source parent is DYNAMIC and the destination is
         // not; the used master of each such link is reported.
         if (!destinationIsDynamicPart && GenericType.DYNAMIC.equals(sourceParent.getGenericType())) {
            Vector partOptionlinks = BOMOptionHelper.findChoiceMappableChoiceLinksFromChoiceMappable(partUsageLink);
            if (!partOptionlinks.isEmpty()) {
               optionableLinks.addAll(partOptionlinks);
               partsLosingUsageOptionLinks.add(partUsageLink.getUses());
            }
         }
      }

      if (!optionableLinks.isEmpty()) {
         PersistenceHelper.manager.delete(optionableLinks);
      }

      // The modified links are taken from the returned references, so the occurrence query runs on
      // the saved objects.
      WTCollection persistence = PersistenceHelper.manager.modify(usages);
      Vector savedUsages = new Vector();
      Iterator iter = persistence.iterator();

      while(iter.hasNext()) {
         ObjectReference ref = (ObjectReference)iter.next();
         savedUsages.add((WTPartUsageLink)ref.getObject());
      }

      // Rows are [usage link, occurrence]. Persisted, non-placeholder occurrences are deleted and
      // recreated. The rest get their context set to the link's new parent and are saved as they
      // are at the end.
      QueryResult delUsageOccurrences = wt.occurrence.OccurrenceHelper.service.getOccurrences(savedUsages);
      // Kept in query order: the recreated occurrences are saved in this order, and the pasted
      // paths built from them are later paired by position with the cut paths' upstream links.
      HashMap<PartUsesOccurrence, ObjectReference> delOccurrenceToNewUsageReferenceMap = new java.util.LinkedHashMap();
      WTKeyedMap occurrenceNewNoDelete = new WTKeyedHashMap(delUsageOccurrences.size());

      while(delUsageOccurrences.hasMoreElements()) {
         Object[] occurrenceLinkPair = (Object[])((Object[])delUsageOccurrences.nextElement());
         if (((PartUsesOccurrence)occurrenceLinkPair[1]).getPersistInfo().isPersisted() && !((PartUsesOccurrence)occurrenceLinkPair[1]).isPlaceholder()) {
            delOccurrenceToNewUsageReferenceMap.put((PartUsesOccurrence)occurrenceLinkPair[1], ObjectReference.newObjectReference(((WTPartUsageLink)occurrenceLinkPair[0]).getPersistInfo().getObjectIdentifier()));
         } else {
            ((PartUsesOccurrence)occurrenceLinkPair[1]).setContext(((WTPartUsageLink)occurrenceLinkPair[0]).getUsedBy());
            occurrenceNewNoDelete.put(occurrenceLinkPair[1], null);
         }
      }

      // The keys are deleted in one call, and the returned set drives the recreation loop, so only
      // occurrences actually deleted are recreated.
      WTHashSet delOccurrences = new WTHashSet(delOccurrenceToNewUsageReferenceMap.keySet());
      WTSet delDataElements = PersistenceHelper.manager.delete(delOccurrences);
      Map<PartUsesOccurrence, PartUsesOccurrence> oldToNewOccurrenceMap = new HashMap();
      iter = delDataElements.persistableIterator();

      // For each deleted occurrence a new one is created on its link and added to the link's
      // occurrence vector, which is created if null. It takes the old transform and, unless that
      // name is already a reference designator under the destination, the old name. Each is saved
      // on its own.
      while(iter.hasNext()) {
         PartUsesOccurrence delOcc = (PartUsesOccurrence)iter.next();
         WTPartUsageLink newLink = (WTPartUsageLink)((ObjectReference)delOccurrenceToNewUsageReferenceMap.get(delOcc)).getObject();
         PartUsesOccurrence newOccurrence = PartUsesOccurrence.newPartUsesOccurrence(newLink);
         Vector occurrenceDataVector = newLink.getUsesOccurrenceVector();
         if (occurrenceDataVector == null) {
            occurrenceDataVector = new Vector();
            newLink.setUsesOccurrenceVector(occurrenceDataVector);
         }

         occurrenceDataVector.add(newOccurrence);
         WTPartUsageLink oldLink = (WTPartUsageLink)delOcc.getLinkReference().getObject();
         // The quantity amount of the link referenced by the deleted occurrence grows by 1.0.
         oldLink.getQuantity().setAmount(oldLink.getQuantity().getAmount() + 1.0);
         if (delOcc.getName() != null && !upstreamPathReferenceDesignators.contains(delOcc.getName())) {
            newOccurrence.setName(delOcc.getName());
         }

         newOccurrence.setTransform(delOcc.toMatrix4d());
         WTKeyedMap tempOccurrenceNewNoDelete = new WTKeyedHashMap();
         tempOccurrenceNewNoDelete.put(newOccurrence, null);
         Iterator savedIter = wt.occurrence.OccurrenceHelper.service.saveUsesOccurrenceAndData(tempOccurrenceNewNoDelete).persistableIterator();
         if (savedIter.hasNext()) {
            newOccurrence = (PartUsesOccurrence)savedIter.next();
         }

         oldToNewOccurrenceMap.put(delOcc, newOccurrence);
      }

      // The non-persisted or placeholder occurrences are saved in one call, after the recreated
      // ones.
      if (!occurrenceNewNoDelete.isEmpty()) {
         wt.occurrence.OccurrenceHelper.service.saveUsesOccurrenceAndData(occurrenceNewNoDelete);
      }

      Map<String, Object> outPutMap = new HashMap();
      if (!partsLosingUsageOptionLinks.isEmpty()) {
         outPutMap.put("PARTS_LOSING_USAGE_OPTION_INFO_KEY", partsLosingUsageOptionLinks);
      }

      if (!oldToNewOccurrenceMap.isEmpty()) {
         outPutMap.put("OLD_TO_NEW_OCCURRENCE_MAP_KEY", oldToNewOccurrenceMap);
      }

      return outPutMap;
   }

   /**
    * Returns the first occurrence in the list that matches by uses-occurrence identifier, else by
    * the same non-blank name, else by equal transforms when both have one. Null when none match or
    * the list is empty.
    */
   public static PartUsesOccurrence getMatchingOccurrence(PartUsesOccurrence occurrence, List<PartUsesOccurrence> occurrenceList) {
      boolean match = false;
      PartUsesOccurrence matchedOccurrence = null;
      long deletedOccID = occurrence.getUsesOccurrenceIdentifier();
      String deletedOccName = occurrence.getName();
      Matrix4d deletedOccTransform = occurrence.toMatrix4d();
      boolean hasTransformation = occurrence.isHasTransform();

      for (PartUsesOccurrence option : occurrenceList) {
         long optionID = option.getUsesOccurrenceIdentifier();
         String optionName = option.getName();
         Matrix4d optionTransform = option.toMatrix4d();
         boolean optionHasTransformation = option.isHasTransform();
         if (deletedOccID == optionID) {
            match = true;
         } else if (deletedOccName != null && deletedOccName.trim().length() > 0 && deletedOccName.equals(optionName)) {
            match = true;
         } else if (hasTransformation && optionHasTransformation && deletedOccTransform != null && deletedOccTransform.equals(optionTransform)) {
            match = true;
         }

         if (match) {
            matchedOccurrence = option;
            break;
         }
      }

      return matchedOccurrence;
   }

   /**
    * Loads and saves the occurrences of a usage link whose occurrence vector is still null and
    * whose unit allows occurrences. It returns those already persisted followed by the newly saved
    * ones. Null is returned when the vector was already set, the unit is not occurrenceable, or
    * full population leaves no vector.
    */
   public static Vector<UsesOccurrence> populateAndPersistOccurrencesOnUsage(WTPartUsageLink link) throws Exception {
      if (link.getUsesOccurrenceVector() != null) {
         return null;
      } else if (!OccurrenceHelper.isOccurrenceableUnit(link.getQuantity().getUnit().toString())) {
         return null;
      } else {
         Vector fatUsageOccurrences = new Vector();
         // The vector is attached before it is filled, so the queried occurrences are already on
         // the link when fullyPopulateOccurrences runs.
         link.setUsesOccurrenceVector(fatUsageOccurrences);
         QueryResult slimUsageOccurrences = wt.occurrence.OccurrenceHelper.service.getUsesOccurrences(link);

         while(slimUsageOccurrences.hasMoreElements()) {
            fatUsageOccurrences.add(slimUsageOccurrences.nextElement());
         }

         link = WTPartHelper.fullyPopulateOccurrences(link, null);
         if (link.getUsesOccurrenceVector() == null) {
            logger.debug("Could not populate occurrences in usage link.");
            return null;
         } else {
            fatUsageOccurrences = link.getUsesOccurrenceVector();
            WTKeyedMap occurrenceNoDeletes = new WTKeyedHashMap();
            Vector outPut = new Vector();

            for(int i = 0; i < fatUsageOccurrences.size(); ++i) {
               PartUsesOccurrence occurrence = (PartUsesOccurrence)fatUsageOccurrences.get(i);
               if (!PersistenceHelper.isPersistent(occurrence)) {
                  occurrenceNoDeletes.put(occurrence, null);
               } else {
                  outPut.add(occurrence);
               }
            }

            // Only occurrences not yet persisted are saved; the output lists persisted ones first,
            // in vector order, then the saved ones.
            if (!occurrenceNoDeletes.isEmpty()) {
               Iterator iter = wt.occurrence.OccurrenceHelper.service.saveUsesOccurrenceAndData(occurrenceNoDeletes).persistableIterator();

               while(iter.hasNext()) {
                  outPut.add((PartUsesOccurrence)iter.next());
               }
            }

            return outPut;
         }
      }
   }

   /**
    * Checks out the part of currentLinkTi, adds the working copy to set and merges it in, then
    * rewrites the upstream paths to the working copy and splits usages where needed. It then
    * deletes each usage link of the working copy whose component id does not appear on those
    * paths. Returns currentLinkTi with the checkout merged.
    */
   public static TypeInstance deleteNotRequiredUsagesOccurrencesForPart(TypeInstance currentLinkTi, TypeInstanceIdentifier upStreamPartPathTII, AssociationIdentifier[] upStreamLinkPaths, Set<TypeInstanceIdentifier> set) throws Exception {
      AttributeContainerSpec fullFilter = new AttributeContainerSpec(currentLinkTi.getAttributeTypeIdentifiers());
      TypeInstance currentCheckedOut = doCheckOut(currentLinkTi, fullFilter);
      TypeInstanceIdentifier refreshedTii = (TypeInstanceIdentifier)currentCheckedOut.getIdentifier();
      set.add(refreshedTii);
      currentLinkTi.merge(currentCheckedOut);
      List<TypeInstanceIdentifier> updatedAIs = updatePathWithNewValues(upStreamLinkPaths, new TypeInstanceIdentifier[]{upStreamPartPathTII}, new TypeInstanceIdentifier[]{refreshedTii}, (HashMap)null);
      AssociationIdentifier[] pathsAIs = new AssociationIdentifier[updatedAIs.size()];
      int i = 0;
      Iterator iterator = updatedAIs.iterator();

      while(iterator.hasNext()) {
         pathsAIs[i++] = (AssociationIdentifier)iterator.next();
      }

      // Split details are not collected here.
      AssociationIdentifier[] avoidSplitPaths = splitIfRequired(pathsAIs, (List)null);
      List<String> componentIdLst = new ArrayList();
      TypeInstanceIdentifier[] ais = new TypeInstanceIdentifier[avoidSplitPaths.length];

      int x;
      for(x = 0; x < avoidSplitPaths.length; ++x) {
         ais[x] = PathAssistanceHelper.getUsageLinkTII(avoidSplitPaths[x]);
      }

      Persistable[] tempLst = ServerCommandDelegateUtility.refresh(ais);

      for(x = 0; x < tempLst.length; ++x) {
         WTPartUsageLink usage = (WTPartUsageLink)tempLst[x];
         componentIdLst.add(usage.getComponentId());
      }

      WTSet usageLinksToDelete = new WTHashSet();
      // The working copy is refreshed and its current uses links listed; a link survives only if
      // its component id appears on the rewritten paths.
      WTPart refreshedCheckedOutPart = (WTPart)ServerCommandDelegateUtility.refresh(currentCheckedOut);
      QueryResult usageLinks = WTPartHelper.service.getUsesWTPartMasters(refreshedCheckedOutPart);

      while(usageLinks.hasMoreElements()) {
         WTPartUsageLink usage = (WTPartUsageLink)usageLinks.nextElement();
         // Example: paths reaching usages with component ids c1 and c2 keep those links, and a
         // third usage on the working copy with c3 is deleted.
         if (!componentIdLst.contains(usage.getComponentId())) {
            usageLinksToDelete.add(usage);
         }
      }

      if (!usageLinksToDelete.isEmpty()) {
         PersistenceHelper.manager.delete(usageLinksToDelete);
      }

      return currentLinkTi;
   }

   /**
    * For each replacement pair j, rewrites every current variant of each path. pathToReplace[j]
    * becomes replaceWith[j], and the usage link under the new part is found from
    * UsageLinkToReplacements or by component id. The occurrence on the path is swapped for a
    * matching occurrence of that link, or for a dummy. One path may yield several variants, one
    * per replacement link. The result lists all variants grouped by original path, in HashMap
    * iteration order rather than input order.
    */
   public static List<TypeInstanceIdentifier> updatePathWithNewValues(TypeInstanceIdentifier[] oldArray, TypeInstanceIdentifier[] pathToReplace, TypeInstanceIdentifier[] replaceWith, HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>> UsageLinkToReplacements) throws IllegalFormatException, WTException {
      Map<TypeInstanceIdentifier, List<PartUsesOccurrence>> usageToOcurrencelist = new HashMap();
      Map<TypeInstanceIdentifier, Integer> usageToCounter = new HashMap();
      Set<TypeInstanceIdentifier> populatedLinks = new HashSet();
      List<TypeInstanceIdentifier> finalArray = new ArrayList();
      Map<TypeInstanceIdentifier, List<TypeInstanceIdentifier>> AIIntermediateMap = new HashMap();

      for(int x = 0; x < oldArray.length; ++x) {
         List<TypeInstanceIdentifier> aicreatedList = new ArrayList();
         aicreatedList.add(oldArray[x]);
         AIIntermediateMap.put(oldArray[x], aicreatedList);
      }

      for(int j = 0; j < pathToReplace.length; ++j) {
         Set<TypeInstanceIdentifier> keyList = AIIntermediateMap.keySet();
         int dummyCount = 0;

         for (TypeInstanceIdentifier mainParentAttrib : keyList) {
            List<TypeInstanceIdentifier> AIMainList = AIIntermediateMap.get(mainParentAttrib);
            List<TypeInstanceIdentifier> AICreatedList = new ArrayList();
            AIIntermediateMap.put(mainParentAttrib, AICreatedList);

            for (TypeInstanceIdentifier aiToReplace : AIMainList) {
               if (aiToReplace instanceof AssociationIdentifier) {
                  // A path not affected by this replacement is kept as it is.
                  TypeInstanceIdentifier aiToReplaceT = (TypeInstanceIdentifier)((AssociationIdentifier)aiToReplace).replace(pathToReplace[j], replaceWith[j]);
                  if (aiToReplaceT.equals(aiToReplace)) {
                     AICreatedList.add(aiToReplace);
                     continue;
                  }

                  // No usage link right below the new part: the replaced path is kept without
                  // occurrence handling.
                  TypeInstanceIdentifier usageLinkTii = PathAssistanceHelper.getUsageLinkTII((AssociationIdentifier)aiToReplaceT, replaceWith[j]);
                  if (usageLinkTii == null) {
                     AICreatedList.add(aiToReplaceT);
                     continue;
                  }

                  TypeInstanceIdentifier oldUpstreamPart = ((AssociationIdentifier)aiToReplaceT).getTail();
                  Map<TypeInstanceIdentifier, TypeInstanceIdentifier> upstreamPartToMultiplyAI = new HashMap();
                  // In each replacement entry for this usage link, element 0 becomes the new usage
                  // link key and element 1 replaces the path's tail; entries apply only when the
                  // list's first element is non-null.
                  if (UsageLinkToReplacements != null && !UsageLinkToReplacements.isEmpty()) {
                     ArrayList<TypeInstanceIdentifier[]> newPartAndReplacingAI = UsageLinkToReplacements.get(usageLinkTii);
                     if (newPartAndReplacingAI != null && newPartAndReplacingAI.size() > 0 && newPartAndReplacingAI.get(0) != null) {
                        for (TypeInstanceIdentifier[] partAndMultiplyAI : newPartAndReplacingAI) {
                           TypeInstanceIdentifier newMultiplyAI = (TypeInstanceIdentifier)((AssociationIdentifier)aiToReplaceT).replace(oldUpstreamPart, partAndMultiplyAI[1]);
                           upstreamPartToMultiplyAI.put(partAndMultiplyAI[0], newMultiplyAI);
                        }
                     }
                  }

                  if (upstreamPartToMultiplyAI.isEmpty()) {
                     // Otherwise the link with the same component id under the new part is used;
                     // if none is found, the replaced path is kept.
                     TypeInstanceIdentifier[] replacingLinks = getUsageLinkWithSameComponentID(new TypeInstanceIdentifier[]{usageLinkTii}, replaceWith[j]);
                     if (replacingLinks == null || replacingLinks.length == 0 || replacingLinks[0] == null) {
                        AICreatedList.add(aiToReplaceT);
                        continue;
                     }

                     upstreamPartToMultiplyAI.put(replacingLinks[0], aiToReplaceT);
                  }

                  for (TypeInstanceIdentifier newUsageLink : upstreamPartToMultiplyAI.keySet()) {
                     TypeInstanceIdentifier newPath = (TypeInstanceIdentifier)((AssociationIdentifier)upstreamPartToMultiplyAI.get(newUsageLink)).replace(usageLinkTii, newUsageLink);
                     TypeInstanceIdentifier occurrenceLinkTii = PathAssistanceHelper.getOccurrenceLinkTII((AssociationIdentifier)newPath, replaceWith[j]);
                     if (occurrenceLinkTii == null) {
                        AICreatedList.add(newPath);
                        continue;
                     }

                     // The occurrences of each new usage link are loaded once and share one
                     // counter across all paths in this call.
                     if (!populatedLinks.contains(newUsageLink)) {
                        populateUsesOccurrences(newUsageLink, usageToOcurrencelist, usageToCounter);
                        populatedLinks.add(newUsageLink);
                     }

                     Integer multiplicityCounter = usageToCounter.get(newUsageLink);
                     // A match advances the link's counter, so the next path falling back to
                     // position takes the next stored occurrence.
                     PartUsesOccurrence matchedOccurrence = getDownStreamOccurrence(occurrenceLinkTii, usageToOcurrencelist.get(newUsageLink), multiplicityCounter);
                     TypeInstanceIdentifier updatedPath;
                     if (matchedOccurrence != null) {
                        usageToCounter.put(newUsageLink, multiplicityCounter.intValue() + 1);
                        TypeInstanceIdentifier occurrenceTii = TypeIdentifierUtility.getTypeInstanceIdentifier(matchedOccurrence);
                        updatedPath = (TypeInstanceIdentifier)((AssociationIdentifier)newPath).replace(occurrenceLinkTii, occurrenceTii);
                     } else {
                        // An unmatched occurrence gets a dummy. A named one keeps its own index;
                        // others are numbered from oldArray.length upward. Example: with 3 input
                        // paths, two unmatched unnamed occurrences become dummies 3 and 4.
                        String dummyName = Integer.toString(oldArray.length + dummyCount++);
                        if (occurrenceLinkTii.getInstanceIdentifier() instanceof NamedInstanceIdentifier) {
                           dummyName = Integer.toString(OccurrenceHelper.getIndexOfDummyOccurrence(occurrenceLinkTii).intValue());
                        }

                        TypeInstanceIdentifier dummyOccurrence = OccurrenceHelper.buildDummyUsesOccurrence(newUsageLink, dummyName, usageLinkTii.isInitialized());
                        updatedPath = (TypeInstanceIdentifier)((AssociationIdentifier)newPath).replace(occurrenceLinkTii, dummyOccurrence);
                     }

                     AICreatedList.add(updatedPath);
                  }
               } else if (aiToReplace.isEquivalentTypeInstanceIdentifier(pathToReplace[j])) {
                  AICreatedList.add(replaceWith[j]);
               } else {
                  AICreatedList.add(aiToReplace);
               }
            }
         }
      }

      for (List<TypeInstanceIdentifier> aicreatedList : AIIntermediateMap.values()) {
         finalArray.addAll(aicreatedList);
      }

      return finalArray;
   }

   /**
    * Loads the occurrences of the usage link in query order and resets its counter to 0.
    */
   private static void populateUsesOccurrences(TypeInstanceIdentifier uSageLinkAI, Map<TypeInstanceIdentifier, List<PartUsesOccurrence>> usageToOcurrencelist, Map<TypeInstanceIdentifier, Integer> usageToCounter) throws WTException {
      WTPartUsageLink upstreamUsage = (WTPartUsageLink)ServerCommandDelegateUtility.refresh(uSageLinkAI);
      QueryResult unpopulatedOccurrences = wt.occurrence.OccurrenceHelper.service.getUsesOccurrences(upstreamUsage);
      List<PartUsesOccurrence> tempOccurrence = new ArrayList();

      while(unpopulatedOccurrences.hasMoreElements()) {
         PartUsesOccurrence occurrence = (PartUsesOccurrence)unpopulatedOccurrences.nextElement();
         tempOccurrence.add(occurrence);
      }

      usageToOcurrencelist.put(uSageLinkAI, tempOccurrence);
      usageToCounter.put(uSageLinkAI, 0);
   }

   /**
    * Picks the stored occurrence for an upstream occurrence. A persisted, non-named one is
    * refreshed and matched through getMatchingOccurrence. Failing that, or for a named one, the
    * occurrence at positionPointer is returned, or null past the end. Example: three stored
    * occurrences with pointer 1 give the second; pointer 3 gives null.
    */
   private static PartUsesOccurrence getDownStreamOccurrence(TypeInstanceIdentifier occcurrenceLinkTT, List<PartUsesOccurrence> storedOccurrences, Integer positionPointer) throws WTException {
      PartUsesOccurrence upstreamOccurrence = null;
      PartUsesOccurrence matchedOccurrence = null;
      if (!(occcurrenceLinkTT.getInstanceIdentifier() instanceof NamedInstanceIdentifier)) {
         upstreamOccurrence = (PartUsesOccurrence)ServerCommandDelegateUtility.refresh(occcurrenceLinkTT);
         matchedOccurrence = getMatchingOccurrence(upstreamOccurrence, storedOccurrences);
         if (matchedOccurrence != null) {
            return matchedOccurrence;
         }
      }

      if (storedOccurrences.size() > positionPointer) {
         matchedOccurrence = (PartUsesOccurrence)storedOccurrences.get(positionPointer);
         return matchedOccurrence;
      } else {
         return null;
      }
   }

   /**
    * Checks out target with alternate expansion and the context locale. It then rewrites element 0
    * of every array in upstreamPathMap, in place, to the working copy identifier the checkout
    * recorded for it; unmapped elements stay as they are.
    */
   public static TypeInstance checkOutPartAndUpdateMapWithCheckedOutPartUsageLinks(TypeInstance target, AttributeContainerSpec filterSpecforPartCheckOut, HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>> upstreamPathMap) throws WTPropertyVetoException, CommandException {
      CheckoutFromVaultCommand command = new CheckoutFromVaultCommand();
      command.setLocale(WTContext.getContext().getLocale());
      command.setFilter(filterSpecforPartCheckOut);
      command.setSource(target);
      command.setHandleAlternateExpansion(true);
      command = (CheckoutFromVaultCommand)command.execute();
      Map replacements = command.getWorkingCopy().getReplacements();
      if (upstreamPathMap != null && !upstreamPathMap.isEmpty()) {
         for (ArrayList<TypeInstanceIdentifier[]> value : upstreamPathMap.values()) {
            for (TypeInstanceIdentifier[] arrayOfParentAndMultiplyAI : value) {
               TypeInstanceIdentifier checkedOutTii = (TypeInstanceIdentifier)replacements.get(arrayOfParentAndMultiplyAI[0]);
               if (checkedOutTii != null) {
                  arrayOfParentAndMultiplyAI[0] = checkedOutTii;
               }
            }
         }
      }

      TypeInstance checkedOut = command.getResult();
      return checkedOut;
   }

   /**
    * Builds number, version.iteration, view, variations and name into one label. Example: number
    * 0001, version A, iteration 2, view Design, variation1 V1, no variation2 and name Bracket give
    * 0001, A.2(Design, V1) (Bracket). A null variation is left out; other null values print as
    * null.
    */
   public static String getPartNameNumberViewVariationDescription(TypeInstance ti) throws IllegalFormatException {
      TypeInstanceIdentifier partMasterTii = (TypeInstanceIdentifier)ti.get(AssociativityHelper.PART_TO_PART_MASTER_ATI);
      AssociationIdentifier partMasterAi = AssociativityHelper.PART_TO_PART_MASTER_ATI.newAssociationIdentifier((TypeInstanceIdentifier)ti.getIdentifier(), partMasterTii);
      String variation1 = (String)ti.get(AssociativityHelper.PART_VARIATION1_ATI);
      String variation2 = (String)ti.get(AssociativityHelper.PART_VARIATION2_ATI);
      String varString = (variation1 != null ? ", " + variation1 : "") + (variation2 != null ? ", " + variation2 : "");
      return (String)ti.get(partMasterAi.concatenate(AssociativityHelper.PART_MASTER_NUMBER_ATI.newAttributeIdentifier(partMasterAi.getTail()))) + ", " + ti.get(AssociativityHelper.PART_VERSION_ATI) + "." + ti.get(AssociativityHelper.PART_ITERATION_ATI) + "(" + ti.get(AssociativityHelper.PART_TO_VIEW_KEY_ATI) + varString + ") (" + ti.get(partMasterAi.concatenate(AssociativityHelper.PART_MASTER_NAME_ATI.newAttributeIdentifier(partMasterAi.getTail()))) + ")";
   }

   /**
    * Adapts identifier arrays to the persistable overload. It refreshes the sources in one call
    * and builds one-element context view references, the view by name and the optional variation1.
    * The result is re-keyed by identifier, so a source with no valid alternates maps to null and
    * duplicate identifiers share one entry. All arrays are index-aligned with sources.
    */
   public static Map<TypeInstanceIdentifier, Set<Variation2>> fetchValidAlternateBOMForNewBranch(TypeInstanceIdentifier[] sources, TypeInstanceIdentifier[] upContexts, TypeInstanceIdentifier[] downContexts, String[] views, String[] variation1s) throws WTPropertyVetoException, WTException {
      Map<TypeInstanceIdentifier, ObjectReference> sourceToReference = new HashMap();
      ObjectReference[] partReferenceArray = new ObjectReference[sources.length];
      ViewReference[][] upContextRef = new ViewReference[sources.length][1];
      ViewReference[][] downContextRef = new ViewReference[sources.length][1];
      ViewReference[] viewRef = new ViewReference[sources.length];
      Variation1[] vararr = new Variation1[sources.length];
      Persistable[] persistArray = ServerCommandDelegateUtility.refresh(sources);

      for(int i = 0; i < sources.length; ++i) {
         partReferenceArray[i] = ObjectReference.newObjectReference(persistArray[i]);
         // Each context view reference is wrapped in a one-element array per source, the shape the
         // persistable overload takes.
         upContextRef[i][0] = ViewReference.newViewReference(ServerCommandDelegateUtility.getObjectIdentifier(upContexts[i]));
         downContextRef[i][0] = ViewReference.newViewReference(ServerCommandDelegateUtility.getObjectIdentifier(downContexts[i]));
         viewRef[i] = ViewReference.newViewReference(ViewHelper.service.getView(views[i]));
         if (variation1s[i] != null) {
            vararr[i] = Variation1.toVariation1(variation1s[i]);
         }

         sourceToReference.put(sources[i], partReferenceArray[i]);
      }

      Map<ObjectReference, Set<Variation2>> latestOfAllAlternateMap = fetchValidAlternateBOMForNewBranch(persistArray, partReferenceArray, upContextRef, downContextRef, viewRef, vararr);
      Map<TypeInstanceIdentifier, Set<Variation2>> result = new HashMap();

      for (Map.Entry<TypeInstanceIdentifier, ObjectReference> entry : sourceToReference.entrySet()) {
         result.put(entry.getKey(), latestOfAllAlternateMap.get(entry.getValue()));
      }

      return result;
   }

   /**
    * For each part, takes every variation2 found among its BOM-group iterations and gathers the
    * latest revision in the target view and variation1 for it. Only candidates that are
    * equivalents of the part are kept, and their variation2 values are returned per part
    * reference. Parts with no candidates are absent from the map. The equivalents of all parts
    * come from one query, read back by index.
    */
   public static Map<ObjectReference, Set<Variation2>> fetchValidAlternateBOMForNewBranch(Persistable[] sources, ObjectReference[] partReferenceArray, ViewReference[][] upContextRef, ViewReference[][] downContextRef, ViewReference[] viewRef, Variation1[] vararr) throws WTPropertyVetoException, WTException {
      Map<ObjectReference, Set<Variation2>> returnMap = new HashMap();
      Map<WTPart, WTCollection> allIteratioMap = new HashMap();

      int i;
      for(i = 0; i < sources.length; ++i) {
         WTPart part = (WTPart)sources[i];
         WTCollection partIterationLst = WTAssociativityHelper.getAllIterationsInBOMGroup(part.getClass(), part.getMaster(), viewRef[i], vararr[i], true);
         allIteratioMap.put(part, partIterationLst);
      }

      Map<ObjectReference, Set<WTPart>> latestOfAlternateMap = new HashMap();

      for(i = 0; i < sources.length; ++i) {
         WTPart part = (WTPart)sources[i];
         ViewReference viewRef_ = viewRef[i];
         Variation1 vararr_ = vararr[i];
         WTCollection partIterationLst = (WTCollection)allIteratioMap.get(part);
         // A part with no iterations in its group is skipped and gets no entry.
         if (partIterationLst == null || partIterationLst.isEmpty()) {
            continue;
         }

         Set<WTPart> latestOfAllAlternateObjects = new HashSet();
         Iterator iterationIterator = partIterationLst.persistableIterator();

         while(iterationIterator.hasNext()) {
            WTPart iterationPart = (WTPart)iterationIterator.next();
            // The candidate for each iteration is the latest revision of its master with that
            // iteration's own variation2, so each variation2 alternate enters the set once; a null
            // result is skipped.
            WTPart latestVariant = (WTPart) new LatestVersionsHelper().getLatestRevisionOfMasterInViewVariations(iterationPart.getMasterReference(), viewRef_, vararr_, iterationPart.getVariation2());
            if (latestVariant != null) {
               latestOfAllAlternateObjects.add(latestVariant);
            }
         }

         if (!latestOfAllAlternateObjects.isEmpty()) {
            latestOfAlternateMap.put(partReferenceArray[i], latestOfAllAlternateObjects);
         }
      }

      // With no candidates at all, the equivalence query is not run.
      if (latestOfAlternateMap.isEmpty()) {
         return returnMap;
      } else {
         // Equivalents are fetched in one call for all part references, filtered to WTPart;
         // resultPartReferences.get(i) belongs to partReferenceArray[i].
         QueryResult[] equivalentResults = WTAssociativityHelper.service.findAndFilterEquivalent(partReferenceArray, null, upContextRef, downContextRef, true, -1, true, true, TypeFilter.includeAll(new Class[]{WTPart.class}));
         List<List<WTPart>> resultPartReferences = convertToPersistableCollection(equivalentResults, WTPart.class);

         for(i = 0; i < partReferenceArray.length; ++i) {
            ObjectReference reference = partReferenceArray[i];
            Set<WTPart> latestOfAlternateParts = latestOfAlternateMap.get(reference);
            if (latestOfAlternateParts != null) {
               List<WTPart> equivalentParts = resultPartReferences.get(i);
               if (equivalentParts != null) {
                  // Only candidates that are also equivalents of the part keep their variation2.
                  latestOfAlternateParts.retainAll(equivalentParts);
                  Set<Variation2> result = new HashSet();

                  for (WTPart part : latestOfAlternateParts) {
                     result.add(part.getVariation2());
                  }

                  returnMap.put(reference, result);
               }
            }
         }

         return returnMap;
      }
   }

   /**
    * Turns each query result into a list of persistables of the given class, index-aligned with
    * the input, with an empty list for a null or empty result. All results are connected into one
    * collection so inflate loads them in one batch.
    */
   private static <T> List<List<T>> convertToPersistableCollection(QueryResult[] predecesorQueryResult, Class<T> clazz) throws WTException {
      List<List<T>> returnCollection = new ArrayList();
      if (predecesorQueryResult == null) {
         return returnCollection;
      } else {
         WTCollection[] tiiCollectionArray = new WTCollection[predecesorQueryResult.length];
         WTCollection immediateObject = new WTArrayList();

         for(int i = 0; i < predecesorQueryResult.length; ++i) {
            QueryResult tiiResult = predecesorQueryResult[i];
            if (tiiResult != null && tiiResult.size() != 0) {
               tiiCollectionArray[i] = new WTArrayList(tiiResult);
               immediateObject.connectAll(tiiCollectionArray[i]);
            }
         }

         immediateObject.inflate();

         for(int i = 0; i < tiiCollectionArray.length; ++i) {
            List<T> collection = new ArrayList();
            WTCollection tiiCollection = tiiCollectionArray[i];
            if (tiiCollection != null) {
               Iterator iterator = tiiCollection.persistableIterator();

               while(iterator.hasNext()) {
                  collection.add((T)iterator.next());
               }
            }

            returnCollection.add(collection);
         }

         return returnCollection;
      }
   }

   /**
    * Gives each refreshed object in tiiSet a new random UUID as componentId and saves all changed
    * objects in one call. Null refresh results are skipped, as are objects whose direct superclass
    * declares no componentId field. A null or empty set does nothing.
    */
   public static void updateUsageLinkComponentId(HashSet<TypeInstanceIdentifier> tiiSet) throws Exception {
      if (tiiSet != null && !tiiSet.isEmpty()) {
         WTCollection usageDataObjects = new WTArrayList();
         TypeInstanceIdentifier[] tiiLst = new TypeInstanceIdentifier[tiiSet.size()];
         tiiSet.toArray(tiiLst);
         Persistable[] tempLst = ServerCommandDelegateUtility.refresh(tiiLst);

         for (Persistable currentTemp : tempLst) {
            if (currentTemp != null) {
               // the componentId field is declared on the superclass and set directly by reflection
               Class superClass = currentTemp.getClass().getSuperclass();
               Field[] declaredFields = superClass.getDeclaredFields();

               for (Field field : declaredFields) {
                  if (field.getName().equals("componentId")) {
                     field.setAccessible(true);
                     field.set(currentTemp, UUID.randomUUID().toString());
                     usageDataObjects.add(currentTemp);
                     break;
                  }
               }
            }
         }

         PersistenceHelper.manager.save(usageDataObjects);
      }
   }

   /**
    * Exposes the value read at class load from wt.vc.views.newViewVersionClassicBehavior.
    */
   public static boolean getClassicMode() {
      return CLASSIC_MODE;
   }
}
