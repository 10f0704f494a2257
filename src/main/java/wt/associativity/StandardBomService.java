/*
 * Implements the BOM associativity service over two kinds of links: equivalence links between
 * iterations, and consumption links between path occurrences. Read methods first resolve unsaved
 * paths to persisted ones with one batched query. They then navigate links, filter them against
 * navigation criteria, and return collections or numeric statuses. Writes are driven by
 * persistence events registered in performStartupProcess. Storing a consumption link first saves
 * its paths; storing an equivalence link gives it an equivalence identifier and copies it onto the
 * alternates of its downstream BOM group. Deleting a view is refused while links reference it. The
 * DAOs arrive through setter injection, so newStandardBomService builds instances through an
 * injector before calling initialize.
 */
package wt.associativity;

import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.lorlevik.windchill.associativity.AssociativeIOCHelper;
import com.lorlevik.windchill.associativity.AssociativeModule;
import com.lorlevik.windchill.associativity.AssociativePath;
import com.lorlevik.windchill.associativity.bll.AssociativePathManager;
import com.lorlevik.windchill.associativity.dao.EquivalenceLinkDAO;
import com.lorlevik.windchill.associativity.dao.PreferenceDAO;
import com.lorlevik.windchill.baseserver.BaseServerModule;
import com.lorlevik.windchill.baseserver.util.TypeFilter;
import com.lorlevik.windchill.option.model.ATONavigationFilter;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Matrix4d;

import org.apache.log4j.Logger;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.epm.navigator.CollectItem;
import wt.epm.navigator.EPMNavigateHelper;
import wt.epm.navigator.relationship.LinkRelationship;
import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedMap;
import wt.filter.FilteredStatus;
import wt.filter.NavigationCriteria;
import wt.filter.NavigationCriteriaHelper;
import wt.filter.NavigationFilter2;
import wt.identity.DisplayIdentification;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.navigation.cs.CSCollectedFromObj;
import wt.occurrence.OccurrenceException;
import wt.occurrence.OccurrenceHelper;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.PathOccurrence;
import wt.occurrence.PathOccurrenceMasterContext;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceForeignKey;
import wt.org.WTPrincipal;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartMaster;
import wt.part.WTPartStandardConfigSpec;
import wt.part.WTPartUsageLink;
import wt.pds.StatementSpec;
import wt.pom.Transaction;
import wt.query.ConstantExpression;
import wt.query.ExistsExpression;
import wt.query.KeywordExpression;
import wt.query.NullTableExpression;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.representation.Representable;
import wt.representation.Representation;
import wt.representation.RepresentationHelper;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.VersionControlServiceEvent;
import wt.vc.config.ConfigSpec;
import wt.vc.config.OwnershipIndependentLatestConfigSpec;
import wt.vc.config.ViewConfigSpec;
import wt.vc.struct.StructHelper;
import wt.vc.views.View;
import wt.vc.views.ViewException;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;
import wt.viewmarkup.DerivedImage;
import wt.wvs.VisualizationHelperFactory;
import wt.wvs.VisualizationHelperIfc;

/**
 * Besides the static flags and sets below, each instance holds only the three injected
 * collaborators. Each DataAccess is built on demand through getDataAccess, so instances carry no
 * query state between calls.
 */
public class StandardBomService extends StandardManager implements BomService, Serializable
{

   /**
    * Resource bundle name for every localized WTException and ViewException raised here, and for
    * the message built by validateSameOccurrenceLink. The short numeric strings passed with it are
    * keys into that bundle.
    */
   private static final String RESOURCE = "wt.associativity.associativityResource";
   /**
    * Object identifiers of downstream iterations for which adjustDownstreamEquivalenceLink is
    * saving a duplicated link at this moment. propagateEquivalenceLinkToBOMGroup returns early for
    * them, so the POST_STORE listener does not propagate again from links that the propagation
    * itself creates. The set is static and shared by every instance and calling thread, which is
    * why it is wrapped as a synchronized set.
    */
   private static final Set<ObjectIdentifier> CREATED_EQUIVALENCE_LINK_ID_MAP = Collections.synchronizedSet(new HashSet<ObjectIdentifier>());
   /**
    * Process types that findOutOfDateEquivalence passes to findEquivalence. Each value reaches
    * filterEquivalenceLinks as configSpecAppliedOnTo, where -1 applies no config spec and 2
    * returns iterations instead of link references.
    */
   private static final Set<Integer> outOfDateProcessTypeSet = new HashSet<Integer>();
   private static final Logger log = LogR.getLogger(StandardBomService.class.getName());
   /**
    * Filled once at class load. Nothing in this class changes the set afterwards, so it can be
    * read without locking.
    */
   static
   {
      outOfDateProcessTypeSet.add(new Integer(-1));
      outOfDateProcessTypeSet.add(new Integer(2));

   }
   /**
    * Local properties, loaded by the second static initializer near the end of the class. That
    * initializer runs after this field's null initializer because it comes later in the text.
    */
   private static WTProperties wtproperties = null;
   private static String update_downstream_default_rep_when_part_has_owner_link_str = "wt.associativity.UpdateDownstreamDefaultRepresentationWhenPartHasOwnerLinkedCadDocument";
   /**
    * Defaults to true and is overwritten from local properties at class load. When true, the
    * POST_STORE listener copies the upstream image with its last copy flag set to true, without
    * checking the downstream part for build-rule links to CAD documents.
    */
   private static boolean updateDownstreamDefaultRepWhenPartHasOwnerLink = true;
   /**
    * Key looked up in the current MethodContext. When it is present, the PRE_STORE listener does
    * not save consumption link paths and the POST_STORE listener does not recompute transformation
    * matrices.
    */
   public static final String SKIP_CONSUMPTION_LINK_VALIDATION_AND_PROCESSING = "SKIP_CONSUMPTION_LINK_VALIDATION_AND_PROCESSING";

   public static StandardBomService newStandardBomService() throws WTException {
       Injector injector = Guice.createInjector(new BaseServerModule(), new AssociativeModule());
       StandardBomService instance = (StandardBomService)injector.getInstance(StandardBomService.class);
       instance.initialize();
       return instance;
   }

   /**
    * Injected setter. populateEquivalenceIdentifier uses the DAO to assign new equivalence
    * identifiers or carry existing ones forward.
    */
   @Inject
   public void setEquivalenceDAO(EquivalenceLinkDAO linkDAO){
        this.equivalenceDAO = linkDAO;
    }
   private EquivalenceLinkDAO equivalenceDAO;

   /**
    * Injected setter. getEquivalentStatus reads the implied-equivalence preference through this
    * DAO before it calls updateImpliedEquivalenceStatusResults.
    */
   @Inject
   public void setPreferenceDAO(PreferenceDAO prefDAO){
       this.preferenceDAO = prefDAO;
   }
   private PreferenceDAO preferenceDAO;

   @Inject
   public void setPathManager(AssociativePathManager<AssociativePath> aom){
       this.associativePathManager = aom;
   }
   private AssociativePathManager<AssociativePath> associativePathManager;


   /**
    * No work here; the collaborators come later through the setters.
    */
   public StandardBomService()
   {
   }

   /**
    * Runs a one-off CollectorHelper. The holder, collection definition, feature and parent must
    * all be set before callCollector, and retrieveQueryResult then reads what that call gathered.
    * The filter flag is passed to retrieveQueryResult unchanged.
    */
   @Override
   public QueryResult getChildrenFromParent(Persistable persistable, NCServerHolder nch,
           String collectionDefinitionName, String feature, boolean filter) throws WTException {
       CollectorHelper ch = new CollectorHelper();
       ch.setNCServerHolder(nch);
       ch.setCollectionDefinitionName(collectionDefinitionName);
       ch.addToFeatureSet(feature);
       ch.setParent(persistable);
       ch.callCollector();
       return ch.retrieveQueryResult(filter);
   }

   /**
    * Same collector sequence as the single-feature overload. The whole feature set is added before
    * the collector runs.
    */
   @Override
   public QueryResult getChildrenFromParent(Persistable persistable, NCServerHolder nch,
           String collectionDefinitionName, Set<String> features, boolean filter) throws WTException {
       CollectorHelper ch = new CollectorHelper();
       ch.setNCServerHolder(nch);
       ch.setCollectionDefinitionName(collectionDefinitionName);
       ch.addToFeatureSet(features);
       ch.setParent(persistable);
       ch.callCollector();
       return ch.retrieveQueryResult(filter);
   }

   /**
    * Same collector sequence with the fixed definition WTPART_WHERE_USED and no feature.
    * getAncestors calls it with filter true at every level it climbs.
    */
   public QueryResult getWhereUsedPartsFromPart(WTPart wtpart, NCServerHolder nch, boolean filter)
           throws WTException {
       CollectorHelper ch = new CollectorHelper();
       ch.setNCServerHolder(nch);
       ch.setCollectionDefinitionName("WTPART_WHERE_USED");
       ch.setParent(wtpart);
       ch.callCollector();
       return ch.retrieveQueryResult(filter);
   }

   /**
    * Same collector sequence with the fixed definition WTPART_OCCURENCE and no feature.
    */
   @Override
   public QueryResult getPartsFromPart(WTPart wtpart, NCServerHolder nch, boolean filter)
           throws WTException {
       CollectorHelper ch = new CollectorHelper();
       ch.setNCServerHolder(nch);
       ch.setCollectionDefinitionName("WTPART_OCCURENCE");
       ch.setParent(wtpart);
       ch.callCollector();
       return ch.retrieveQueryResult(filter);
   }

   /**
    * Like getPartsFromPart, but the collector also receives filteredStatus. The result is a map
    * from each collected-from entry to its child persistable, built relative to wtpart.
    */
   @Override
   public Map<CSCollectedFromObj, Persistable> getPartsMapFromPart(WTPart wtpart, NCServerHolder nch, FilteredStatus filteredStatus, boolean filter)
   throws WTException {
       CollectorHelper ch = new CollectorHelper();
       ch.setNCServerHolder(nch);
       ch.setCollectionDefinitionName("WTPART_OCCURENCE");
       ch.setParent(wtpart);
       ch.setFilteredStatus(filteredStatus);
       ch.callCollector();
       return ch.retrieveCollectedDataWithProperChildMap(wtpart, filter);
   }

   /**
    * Trims each path to the nearest level whose parent part has a consumable equivalence link to
    * something on the other path, then builds a link between the two trimmed paths. The link is
    * returned without being saved here. Saving it later triggers the PRE_STORE listener, which
    * persists any unsaved path.
    */
   @Override
   public ConsumptionLink createConsumptionLink(PathOccurrence upstream, PathOccurrence downstream)
           throws WTException {
       if (log.isDebugEnabled()) {
           log.debug("in createConsumptionLink between:" + WTAssociativityHelper.dumpPathOccurrence(upstream) + " AND " + WTAssociativityHelper.dumpPathOccurrence((PartPathOccurrence)downstream));
           log.debug("Upstream IN :" + WTAssociativityHelper.dumpPathOccurrence(upstream));
           log.debug("Downstream IN :" + WTAssociativityHelper.dumpPathOccurrence(downstream));
       }
       // The upstream path is trimmed with processTargetAsUpstream false, so the downstream
       // masters of its links are looked for in the downstream path. The downstream path is
       // trimmed the mirror way, matching upstream masters against the upstream path.
       PathOccurrence truncatedUpath = truncatePathToConsumableLink(upstream, null, true, downstream, false, null);
       PathOccurrence truncatedDpath = truncatePathToConsumableLink(downstream, null, true, upstream, true, null);
       if (log.isDebugEnabled()) {
           log.debug("Truncate Upstream :" + WTAssociativityHelper.dumpPathOccurrence(truncatedUpath));
           log.debug("Truncate Downstream :" + WTAssociativityHelper.dumpPathOccurrence(truncatedDpath));
           log.debug("the path has been truncated to:" + WTAssociativityHelper.dumpPathOccurrence(truncatedUpath) + " AND " + WTAssociativityHelper.dumpPathOccurrence(truncatedDpath));
       }
       // If either trim fails, both original paths are used. The link is therefore never built
       // from one trimmed and one untrimmed path.
       if (truncatedUpath == null || truncatedDpath == null) {
           truncatedUpath = upstream;
           truncatedDpath = downstream;
       } else {
           upstream = truncatedUpath;
           downstream = truncatedDpath;
       }
       ConsumptionLink cLink = ConsumptionLink.newConsumptionLink(upstream, downstream);
       return cLink;
   }

   /**
    * All the consumption-link finders delegate to findAllConsumptionFromConsumex. Downstream
    * lookups pass true and upstream lookups pass false as its isUpstream flag; the flag picks the
    * role name navigated and which end of each link is validated. Array forms return a map keyed
    * by input path, and single forms return a collection.
    */
   @Override
   public Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromDownstream(PathOccurrence[] downstreams, NCServerHolder filterCriteria) throws WTException {
       return findAllConsumptionFromConsumex(downstreams, true, filterCriteria);
   }

   @Override
   public WTCollection findAllConsumptionLinkFromDownstream(PathOccurrence downstream, NCServerHolder nch)
           throws WTException {
       return findAllConsumptionFromConsumex(downstream, true, nch);
   }

   @Override
   public WTCollection findAllConsumptionLinkFromDownstream(PathOccurrence downstream)
           throws WTException {
       // No holder is given, so the config-spec check runs with a null holder.
       return findAllConsumptionFromConsumex(downstream, true, null);
   }

   @Override
   public Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromDownstream(PathOccurrence[] downstreams)
   throws WTException {
       return findAllConsumptionFromConsumex(downstreams, true, null);
   }

   @Override
   public WTCollection findAllConsumptionLinkFromUpstream(PathOccurrence upstream, NCServerHolder nch)
           throws WTException {
       return findAllConsumptionFromConsumex(upstream, false, nch);
   }

   @Override
   public Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromUpstream(PathOccurrence[] upstreams, NCServerHolder nch) throws WTException {
       return findAllConsumptionFromConsumex(upstreams, false, nch);
   }

   @Override
   public WTCollection findAllConsumptionLinkFromUpstream(PathOccurrence upstream)
           throws WTException {
       return findAllConsumptionFromConsumex(upstream, false, null);
   }

   @Override
   public Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionLinkFromUpstream(PathOccurrence[] upstreams) throws WTException {
       return findAllConsumptionFromConsumex(upstreams, false, null);
   }

   /**
    * Wraps each non-empty QueryResult in a WTArrayList and leaves the slot null for null or empty
    * ones. Slot positions stay aligned with the input, which matters because the collection
    * overload gives earlier slots priority over later ones.
    */
   private QueryResult filterEquivalenceLinks(QueryResult[] equivies, NCServerHolder downstream_nc_server_holder, boolean containsIterated, int configSpecAppliedOnTo, boolean applyConfigSpecOnUpstream, TypeFilter typeFilter) throws WTException
   {
       WTCollection[] equiviesCollections = new WTCollection[equivies.length];
       for (int i = 0; i < equivies.length; i++) {
           if (equivies[i] == null || equivies[i].size() == 0) {
               continue;
           }
           equiviesCollections[i] = new WTArrayList(equivies[i]);
       }
       return filterEquivalenceLinks(equiviesCollections, downstream_nc_server_holder, containsIterated, configSpecAppliedOnTo, applyConfigSpecOnUpstream, typeFilter);
  }

   /**
    * Filters a collection of equivalence links. It returns references to the
    * EquivalenceLinks when containsIterated is set to false and
    * configSpecAppliedOnTo is not 2, and the iterations otherwise.
    * 
    * If applyConfigSpecOnUpstream is set to true, the config spec is applied
    * on the upstream iterations rather than the downstream ones.
    * 
    * configSpecAppliedOnTo tells how the config spec is applied; -1 means no
    * config spec is applied.
    */
   private QueryResult filterEquivalenceLinks(WTCollection[] equivies, NCServerHolder downstream_nc_server_holder, boolean containsIterated, int configSpecAppliedOnTo, boolean applyConfigSpecOnUpstream, TypeFilter typeFilter) throws WTException
   {
       // Reused as the loop variable when the kept objects are copied into contextForNextRound.
       Persistable obj=null;
       // First pass: any collection that is not already inflated is rebuilt by inflating its
       // members one at a time. An element whose inflation throws is dropped instead of failing
       // the whole filter.
       for (int i = 0; i < equivies.length; i++) {
           if (equivies[i] == null || equivies[i].size() == 0) {
               continue;
           }
           if (CollectionsHelper.isInflated(equivies[i])) {
               continue;
           }
           WTArrayList newEquivies = new WTArrayList();
           Iterator itr = equivies[i].iterator();
           while (itr.hasNext()) {
               try {
                    WTList aList = CollectionsHelper.singletonWTList(itr.next());
                    aList.inflate();
                	newEquivies.addAll(aList );
               } catch (Exception ex) {
                   continue;
               }
           }
           equivies[i] = newEquivies;
       }
       // objectVector collects the output from all slots. contextForNextRound holds the master
       // reference of each kept iteration, or a plain reference for non-iterated results. Because
       // of it, a later slot, which is a later view index from findEquivalent, cannot add another
       // iteration of a master an earlier slot already kept, unless the mode is -1.
       ObjectVector objectVector = new ObjectVector();
       WTCollection contextForNextRound = new WTHashSet();
       for (int i = 0; i < equivies.length; i++) {
           WTCollection equiviesCollection = equivies[i];
           if (equiviesCollection == null || equiviesCollection.size() == 0) {
               continue;
           }
           // The TreeMap is keyed by the link's object id, so link references come out in
           // ascending id order regardless of query order.
           Map<Long, EquivalenceLink> mapIdToEqLink = new TreeMap<Long, EquivalenceLink>();
           Map<EquivalenceLink, Iterated> mapLinkToIteration = new HashMap<EquivalenceLink, Iterated>();
           WTCollection iterationCollection = new WTArrayList();
           Iterator iterator = equiviesCollection.persistableIterator();
           while (iterator.hasNext()) {
               Iterated iter = null;
               try {
                   EquivalenceLink equiv = (EquivalenceLink)iterator.next();
                   // applyConfigSpecOnUpstream chooses which end of the link is tested against the
                   // criteria. The caller passes the negation of its isDownstream or useUpstream
                   // flag.
                   if (applyConfigSpecOnUpstream){
                       iter = equiv.getUpstream();
                   }else{
                       iter = equiv.getDownstream();
                   }
                   if(contextForNextRound.contains(iter.getMasterReference()) && configSpecAppliedOnTo != -1){
                	   continue;
                   }
                   mapIdToEqLink.put(((ObjectIdentifier)ObjectReference.newObjectReference(equiv).getKey()).getId(), equiv);
                   mapLinkToIteration.put(equiv, iter);
                   iterationCollection.add(iter);
               } catch (Exception ex) {
                   continue;
               }
           }
           WTCollection objectsToIncludeOnlyForIteration = new WTArrayList();
           // With no holder, or with mode -1, every collected iteration is kept. Otherwise
           // IteratedNavigationCriteriaHelper.process decides which iterations pass the criteria
           // in the given mode, and the result may contain iterations that are on no link.
           if (downstream_nc_server_holder == null || configSpecAppliedOnTo == -1 ) {
               objectsToIncludeOnlyForIteration.addAll(iterationCollection);
           }else{
               if(iterationCollection.size() > 0){
                   objectsToIncludeOnlyForIteration = IteratedNavigationCriteriaHelper.process(iterationCollection, downstream_nc_server_holder, configSpecAppliedOnTo);
               }
           }
           // If nothing passed in this slot, the slot adds nothing to the output or to
           // contextForNextRound.
           if(objectsToIncludeOnlyForIteration == null || objectsToIncludeOnlyForIteration.size() == 0){
        	   continue;
           }
           Iterator objectsToIncludeOnlyForIterationIter = objectsToIncludeOnlyForIteration.persistableIterator();
           while(objectsToIncludeOnlyForIterationIter.hasNext()){
        	   obj = (Persistable)objectsToIncludeOnlyForIterationIter.next();

        	   if(obj instanceof Iterated){
        		   contextForNextRound.add(((Iterated)obj).getMasterReference());
        	   }else{
                   contextForNextRound.add(ObjectReference.newObjectReference(obj));
               }
           }
           // Output form: references to the surviving links in id order, unless iterations were
           // requested or the mode is 2. In those cases whatever process returned is copied as is.
           // Example: containsIterated false with mode -1 yields link references, while mode 2
           // yields iterations even when containsIterated is false.
           if (!containsIterated && configSpecAppliedOnTo != 2) {
               Iterator iter = mapIdToEqLink.keySet().iterator();
               while (iter.hasNext()) {
                   EquivalenceLink link = mapIdToEqLink.get(iter.next());
                   if (objectsToIncludeOnlyForIteration.contains(mapLinkToIteration.get(link))) {
                       objectVector.addElement(ObjectReference.newObjectReference(link));
                   }
               }
           } else {
               iterator = objectsToIncludeOnlyForIteration.iterator();
               while (iterator.hasNext()) {
                   objectVector.addElement(iterator.next());
               }
           }
       }
       QueryResult qr = new QueryResult(objectVector);
       return qr;
   }

   /**
    * Looks up the links of a single object once, then filters them once per process type,
    * returning a map from each type to its result. Flat view arrays are wrapped into a single row
    * because findEquivalent takes one row per object. The config spec is applied to the side
    * opposite the useUpstream flag passed to the finder.
    */
   @Override
   public Map<Integer, QueryResult> findEquivalence(ObjectReference uso, NCServerHolder nch, ViewReference[] sourceViews,
			ViewReference[] otherSideViews, boolean returnIterated, Set processTypes, boolean useUpstream,
			TypeFilter filter) throws WTException {

		// Stays empty when the finder returns no row for the object, and findOutOfDateEquivalence
		// relies on that to take its fallback path.
		Map<Integer, QueryResult> equivelenceStates = new HashMap<Integer, QueryResult>();
		ViewReference[][] sourceViewRef = null;
		if (sourceViews != null && sourceViews.length > 0) {
			sourceViewRef = new ViewReference[1][sourceViews.length];
			for (int i = 0; i < sourceViews.length; i++) {
				sourceViewRef[0][i] = sourceViews[i];
			}
		}
		ViewReference[][] otherViewRef = null;
		if (otherSideViews != null && otherSideViews.length > 0) {
			otherViewRef = new ViewReference[1][otherSideViews.length];
			for (int i = 0; i < otherSideViews.length; i++) {
				otherViewRef[0][i] = otherSideViews[i];
			}
		}
		ObjectReference[] uso_array = { uso };
		QueryResult[][] results = WTAssociativityHelper.service
				.findEquivalent(uso_array, sourceViewRef, otherViewRef, false, useUpstream, filter);
		// results[0] holds one QueryResult per view index of uso. Each of them is rewrapped for
		// every process type.
		QueryResult[] equivies = results[0];
		if (equivies == null || equivies.length == 0) {
			return equivelenceStates;
		}
		Iterator iterator = processTypes.iterator();
		while (iterator.hasNext()) {
			Integer procType = (Integer) iterator.next();
			QueryResult qr = filterEquivalenceLinks(equivies, nch, returnIterated, procType.intValue(), !useUpstream, filter);
			equivelenceStates.put(procType, qr);
		}
		return equivelenceStates;
	}

   /**
    * Finds and filters links for many objects and returns one QueryResult per input, in input
    * order, empty where nothing was found. A failure in the finder, or in filtering one object, is
    * logged as a warning and leaves that object empty instead of aborting. With the acquire flag
    * set, view-managed objects with no surviving links fall back to equivalents of their earlier
    * iterations.
    */
   @Override
   public QueryResult[] findAndFilterEquivalent(ObjectReference[] sourceUSOs, NCServerHolder svelte_nc_server_holder, ViewReference[][] sourceViews, ViewReference[][] other_sideViews,
           boolean containsIterated, int configSpecAppliedOnTo, boolean acquireLatestVersionIfNoEquivalentExistAndSourceIsAVersionedObject, boolean isDownstream, TypeFilter typeFilter) throws WTException
           {

       // Keyed by the input reference, so repeated inputs share a single entry and receive the
       // same result object.
       Map<ObjectReference, QueryResult> sourceUSOWithEquivalentLinks = new HashMap<ObjectReference, QueryResult>(); //will be used to return the results
       QueryResult[][] equivies = null;
       try {
           equivies = findEquivalent(sourceUSOs, sourceViews, other_sideViews, false, isDownstream, typeFilter);
       } catch (Exception e) {
           log.warn(e.getMessage());
       }
       List<Integer> list_of_sourceUSOs_with_no_equivlaentLinks = new ArrayList<Integer>();
       if (equivies != null) {
           for (int k = 0; k < sourceUSOs.length; k++) {
               try {
            	   // Filtering happens per object: equivies[k] is that object's row of per-view
            	   // results, and the config spec goes to the side opposite isDownstream.
            	   QueryResult equivaleneLinksPersisibleCollection = filterEquivalenceLinks(equivies[k], svelte_nc_server_holder, containsIterated, configSpecAppliedOnTo, !isDownstream, typeFilter);
	               if (equivaleneLinksPersisibleCollection != null && equivaleneLinksPersisibleCollection.hasMoreElements()) {
	                   sourceUSOWithEquivalentLinks.put(sourceUSOs[k], equivaleneLinksPersisibleCollection);
	               } else {
	                   // Only view-managed sources qualify for the earlier-iteration fallback, and
	                   // their input index is kept so their view rows can be picked out later.
	                   if (ViewManageable.class.isAssignableFrom(sourceUSOs[k].getReferencedClass())) {
	                       list_of_sourceUSOs_with_no_equivlaentLinks.add(new Integer(k));
	                   }
	               }
               } catch (Exception e) {
                   log.warn(e.getMessage());
               }
           }
       }
       if (acquireLatestVersionIfNoEquivalentExistAndSourceIsAVersionedObject && !list_of_sourceUSOs_with_no_equivlaentLinks.isEmpty()) {
           List<ObjectReference> objectReferenceList = new ArrayList<ObjectReference>();
           for (Integer intWrapper : list_of_sourceUSOs_with_no_equivlaentLinks) {
               objectReferenceList.add(sourceUSOs[intWrapper.intValue()]);
           }
           // rowsAt picks the view rows of just the fallback objects, keeping rows aligned with
           // objectReferenceList, which the previous-iteration lookup indexes by position.
           QueryResult[] results = findAndFilterEquivalentForPreviousIterationsOnly((ObjectReference[])(objectReferenceList.toArray(new ObjectReference[objectReferenceList.size()])), svelte_nc_server_holder, rowsAt(sourceViews, sourceUSOs.length, list_of_sourceUSOs_with_no_equivlaentLinks),
                   rowsAt(other_sideViews, sourceUSOs.length, list_of_sourceUSOs_with_no_equivlaentLinks), containsIterated, configSpecAppliedOnTo, isDownstream, typeFilter);
           for (int i = 0; i < objectReferenceList.size(); i++) {
               sourceUSOWithEquivalentLinks.put(objectReferenceList.get(i), results[i]);
           }
       }
       // Inputs with neither direct nor fallback results get a fresh empty QueryResult, so callers
       // never see a null slot.
       QueryResult[] results = new QueryResult[sourceUSOs.length];
       for (int i = 0; i < sourceUSOs.length; i++) {
           QueryResult equiviesState = (QueryResult)sourceUSOWithEquivalentLinks.get((ObjectReference)sourceUSOs[i]);
           if (equiviesState == null) {
               equiviesState = new QueryResult();
           }
           results[i] = equiviesState;
       }
       return results;

   }

   /**
    * Returns the iterations on this side of the equivalence link that still
    * need to be processed.
    * 
    * When the latest iterations have no equivalence at all, the equivalents
    * found through the previous iterations are returned. Otherwise, the
    * iterations without an equivalence link are returned, together with the
    * equivalents of previous iterations that are not already known.
    */
   @Override
   public WTCollection findOutOfDateEquivalence(ObjectReference sourceUSO, NCServerHolder svelte_nc_server_holder,
         ViewReference[] sourceViews, ViewReference[] other_sideViews, boolean isDownstream, TypeFilter typeFilter) throws WTException
   {
      // Collects results in order: new iterations first, then equivalents of earlier iterations
      // that are not yet present.
      WTCollection objectsToReturn = new WTArrayList();

      // Iterations that pass the criteria and are already on a link. They are used only to exclude
      // duplicates from the earlier-iteration results.
      WTCollection latestIteratedFromTheLatestIterationExcludingEquivLinks = new WTArrayList();

      // Evaluates the links of sourceUSO under process types -1 and 2, both returning iterations.
      // The -1 entry holds every linked iteration unfiltered; the 2 entry holds what
      // IteratedNavigationCriteriaHelper.process keeps in that mode.
      Map<Integer,QueryResult> results = findEquivalence(sourceUSO,svelte_nc_server_holder,sourceViews,other_sideViews,true,outOfDateProcessTypeSet, isDownstream, typeFilter);
      if(results == null){
         return objectsToReturn;

      }
      QueryResult equivelenceLessObjectsFromPreviousIteration = null;
      QueryResult equivelenceLessObjectsFromLatestIteration = null;
      if(results.containsKey(-1)){
         equivelenceLessObjectsFromPreviousIteration = (QueryResult)results.get(-1);
      }
      if(results.containsKey(2)){
         equivelenceLessObjectsFromLatestIteration = (QueryResult) results.get(2);

      }

      // When the unfiltered entry is empty, or the filtered entry is missing, the method delegates
      // to findAndFilterEquivalent in mode 2 for this single object with the earlier-iteration
      // fallback on. That result is returned alone.
      if(equivelenceLessObjectsFromPreviousIteration == null || !equivelenceLessObjectsFromPreviousIteration.hasMoreElements() || equivelenceLessObjectsFromLatestIteration == null ){
         ViewReference[][] sourceViewsWithIndirection = null;
         if(sourceViews != null && sourceViews.length >0){
            sourceViewsWithIndirection = new ViewReference[1][sourceViews.length];
            for(int i=0; i<sourceViews.length; i++){
               sourceViewsWithIndirection[0][i]=sourceViews[i];
            }
         }

         ViewReference[][] other_sideViewsWithIndirection = null;
         if(other_sideViews != null && other_sideViews.length >0){
            other_sideViewsWithIndirection = new ViewReference[1][other_sideViews.length];
            for(int i=0; i<other_sideViews.length; i++){
               other_sideViewsWithIndirection[0][i]=other_sideViews[i];
            }
         }


         QueryResult[] qrArray = findAndFilterEquivalent(new ObjectReference[] {sourceUSO}, svelte_nc_server_holder, sourceViewsWithIndirection, other_sideViewsWithIndirection, true,2,true, isDownstream, typeFilter);
         if(qrArray != null && qrArray[0] != null ){
            objectsToReturn.addAll(qrArray[0]);
         }
         return objectsToReturn;
      }
      // A filtered iteration that also appears in the unfiltered set already has a link and is
      // only remembered; any other filtered iteration is returned. Example: unfiltered {A1, B1}
      // and filtered {A1, C2} remember A1 and return C2.
      ObjectVector ovContainningAllObjectsThatHaveEquivs = (ObjectVector)equivelenceLessObjectsFromPreviousIteration.getObjectVectorIfc();
      while(equivelenceLessObjectsFromLatestIteration.hasMoreElements()){
         Object currentObject = equivelenceLessObjectsFromLatestIteration.nextElement();
         if(ovContainningAllObjectsThatHaveEquivs.contains(currentObject)){
            latestIteratedFromTheLatestIterationExcludingEquivLinks.add(currentObject);
         }else{
            objectsToReturn.add(currentObject);
         }
      }


      ViewReference[][] sourceViewsWithIndirection = null;
      if(sourceViews != null && sourceViews.length >0){
         sourceViewsWithIndirection = new ViewReference[1][sourceViews.length];
         for(int i=0; i<sourceViews.length; i++){
            sourceViewsWithIndirection[0][i]=sourceViews[i];
         }
      }

      ViewReference[][] other_sideViewsWithIndirection = null;
      if(other_sideViews != null && other_sideViews.length >0){
         other_sideViewsWithIndirection = new ViewReference[1][other_sideViews.length];
         for(int i=0; i<other_sideViews.length; i++){
            other_sideViewsWithIndirection[0][i]=other_sideViews[i];
         }
      }

      // Adds equivalents reached through earlier iterations of sourceUSO. Anything already
      // remembered or already in the result is skipped, so nothing is returned twice.
      QueryResult[] previousIterationsEquivalents = findAndFilterEquivalentForPreviousIterationsOnly(new ObjectReference[] {sourceUSO}, svelte_nc_server_holder, sourceViewsWithIndirection, other_sideViewsWithIndirection, true, 2, isDownstream, typeFilter);
      if(previousIterationsEquivalents != null && previousIterationsEquivalents[0] != null ){
         while(previousIterationsEquivalents[0].hasMoreElements()){
            Object currentObject = previousIterationsEquivalents[0].nextElement();
            if(!latestIteratedFromTheLatestIterationExcludingEquivLinks.contains(currentObject) && !objectsToReturn.contains(currentObject)){
               objectsToReturn.add(currentObject);
            }
         }
      }

      return objectsToReturn;
   }

   @Override
   public QueryResult findDownstreamEquivalent(Iterated iterated) throws WTException
   {
      // Navigates EquivalenceLink from the iteration and returns the objects in the downstream
      // role.
      return PersistenceHelper.manager.navigate(iterated, "downstream", EquivalenceLink.class);
   }

   @Override
   public WTCollection findDownstreamFromUpstream(PathOccurrence p)
         throws WTException
   {
      // Passes false, so the 'downstream' role is navigated and each link's downstream path is
      // validated. Stale links may be deleted on the way, through validateConsumptionLinkPath.
      return findConsumexFromConsumex(p, false);
   }

   /**
    * Wraps the single path for the batch overload and flattens its list. A null path, or a path
    * with no match, gives an empty list rather than null.
    */
   @Override
   public WTCollection findPersistedPath(PathOccurrence occ, boolean bySubContext) throws WTException
   {
       if (log.isDebugEnabled()) {
           log.debug("inside findPersistedPath:" + WTAssociativityHelper.dumpPathOccurrence(occ));
       }
       try {
           WTArrayList list = new WTArrayList();
           if (occ == null) {
               return list;
           }
           PathOccurrence[] paths = new PathOccurrence[1];
           paths[0] = occ;
           Map<PathOccurrence, List<PathOccurrence>> map = findPersistedPath(paths, bySubContext);
           if ((map != null) && (map.containsKey(occ)) && (map.get(occ) != null)) {
               list.addAll((Collection)map.get(occ));
           }
           return list;
       } catch (QueryException e) {

           e.printStackTrace();
           throw new WTException(e);
       }
   }

   /**
    * Queries the persisted paths matching each of the given paths.
    * 
    * When bySubContext is false, a persisted path is looked up in the same
    * context as the given path; a given path that is already persisted is
    * returned as is. When bySubContext is true, the persisted paths are looked
    * up in the sub contexts of the given paths.
    * 
    * All given paths are resolved with a single query, and the matching
    * persisted paths are returned as a list for each given path.
    */
   @Override
   @Deprecated
   public Map<PathOccurrence, List<PathOccurrence>> findPersistedPath(PathOccurrence[] paths, boolean bySubContext) throws WTException
   {
       if (log.isDebugEnabled()) {
           log.debug("findPersistedPath(PathOccurrence[] paths ...): [Start]");
           log.debug("Finding persisted paths for below paths: ");
           for (int i = 0; i < paths.length; i++) {
               log.debug(WTAssociativityHelper.dumpPathOccurrence(paths[i]));
           }
           log.debug("useSubContext: " + bySubContext);
       }
       Map<PathOccurrence, List<PathOccurrence>> map = new HashMap<PathOccurrence, List<PathOccurrence>>();
       // Null entries are dropped before any lookup, so they never get a key in the returned map.
       List paths2 = new ArrayList();
       for (int i = 0; i < paths.length; i++) {
           if (paths[i] != null) {
               paths2.add(paths[i]);
           }
       }
       if (paths2.isEmpty()) {
           return map;
       }
       paths = (PathOccurrence[])paths2.toArray(new PathOccurrence[paths2.size()]);

       Set usesIds = new HashSet();
       Set contextIds = new HashSet();
       try {
           // Same-context mode. A non-persistent path adds its uses id and context id to the query
           // and maps to null until a match is found. A persistent path maps to a one-element list
           // of itself and adds nothing to the query.
           if (!bySubContext) {
               log.debug("look for a path but in same context");
               for (int i = 0; i < paths.length; i++) {
                   PathOccurrence path = paths[i];
                   if (!PersistenceHelper.isPersistent(path)) {
                       if (path.getUsesReference().getKey() != null) {
                           usesIds.add(((UsesOccurrenceForeignKey)path.getUsesReference().getKey()).getUsesId());
                           contextIds.add((ObjectIdentifier)path.getContextReference().getKey());
                       }
                       map.put(path, null);
                   } else {
                       List list = new ArrayList();
                       list.add(path);
                       map.put(path, list);
                   }
               }
           } else {
               // Sub-context mode. Every path adds its uses id, while the context ids come from
               // the master contexts of all sub paths collected by getSubMasterContext.
               log.debug("look for a path but with a different context (sub context)");
               for (int i = 0; i < paths.length; i++) {
                   PathOccurrence path = paths[i];
                   if (path.getUsesReference().getKey() != null) {
                       usesIds.add(((UsesOccurrenceForeignKey)path.getUsesReference().getKey()).getUsesId());
                   }
               }
               WTCollection cols = getSubMasterContext(paths);
               if (log.isDebugEnabled()) {
                   log.debug("the original path contains " + cols.size() + " sub context");
               }
               Iterator iter = cols.iterator();
               while (iter.hasNext()) {
                   ObjectReference odjectRef = (ObjectReference)iter.next();
                   contextIds.add((ObjectIdentifier)odjectRef.getKey());
               }
           }
           // If either id set is empty, no stored path can match. The map is returned as built:
           // null values for unsaved paths in same-context mode, and no entries at all in
           // sub-context mode.
           if ((usesIds.isEmpty()) || (contextIds.isEmpty())) {
               return map;
           }
           long[] usesId = new long[usesIds.size()];
           Iterator iter = usesIds.iterator();
           int i = 0;
           while (iter.hasNext()) {
               usesId[(i++)] = ((Long)iter.next()).longValue();
           }
           long[] ccId = new long[contextIds.size()];

           iter = contextIds.iterator();
           i = 0;
           while (iter.hasNext()) {
               ccId[(i++)] = ((ObjectIdentifier)iter.next()).getId();
           }
           // The query class is the concrete class of the first path, so stored paths of other
           // classes are not searched even when other inputs have them.
           Class cls = null;
           for (int k = 0; k < paths.length; k++) {
               if (paths[k] != null) {
                   cls = paths[k].getClass();
                   break;
               }
           }
           if (cls == null) {
               return map;
           }
           // Selects every stored path whose context id is in ccId and whose uses id is in usesId.
           // This cross product can return candidates that belong to no single input; the per-path
           // loop below keeps only real matches.
           QuerySpec querySpec = new QuerySpec(cls);
           querySpec.setUseBind(true);

           querySpec.appendWhere(new SearchCondition(PathOccurrence.class, "contextReference.key.id", ccId, false), new int[] { 0 });
           querySpec.appendAnd();
           querySpec.appendWhere(new SearchCondition(PathOccurrence.class, "usesReference.key.usesId", usesId, false), new int[] { 0 });
           if (log.isDebugEnabled()) {
               log.debug("performing query to find path with all these context:" + querySpec);
           }
           QueryResult qr = PersistenceHelper.manager.find((StatementSpec)querySpec);

           // Each candidate is tested against every input path, with isEquivalent in same-context
           // mode and isContained2 in sub-context mode. One stored path can therefore land in
           // several lists.
           while (qr.hasMoreElements()) {
               PathOccurrence storedPath = (PathOccurrence)qr.nextElement();
               for (int k = 0; k < paths.length; k++) {
                   boolean match = false;
                   if (!bySubContext) {
                       match = WTAssociativityHelper.isEquivalent(paths[k], storedPath);
                   } else {
                       match = WTAssociativityHelper.isContained2(paths[k], storedPath);
                   }
                   if (match) {
                       if (log.isDebugEnabled()) {
                           log.debug("found the following path:" + WTAssociativityHelper.dumpPathOccurrence(storedPath));
                       }
                       List list = (List)map.get(paths[k]);
                       if (list == null) {
                           list = new ArrayList();
                           map.put(paths[k], list);
                       }
                       list.add(storedPath);
                   }
               }
           }
       } catch (QueryException e) {
           log.error("Exception while finding persisted paths", e);
           throw new WTException(e);
       } catch (WTPropertyVetoException e1) {
           log.error("Exception while finding persisted paths", e1);
           throw new WTException(e1);
       }
       if (log.isDebugEnabled()) {
           log.debug("findPersistedPath(PathOccurrence[] paths ...): [End]");
       }
       return map;
   }


   @Override
   public QueryResult findUpstreamEquivalent(Iterated iterated) throws WTException
   {
      // Navigates EquivalenceLink from the iteration and returns the objects in the upstream role.
      return PersistenceHelper.manager.navigate(iterated, "upstream", EquivalenceLink.class, true);
   }

   /**
    * Finds the equivalence links of each given object. The result holds one
    * QueryResult per object and per view index. The objects are grouped by
    * their pair of source and other side views, so that one query is done per
    * pair.
    */
   @Override
   public QueryResult[][] findEquivalent(ObjectReference[] sourceUsos, ViewReference[][] sourceViews,
			ViewReference[][] other_sideViews, boolean containsIterated, boolean isDownstream, TypeFilter filter)
			throws WTException {
       if (sourceUsos == null) {
           return (QueryResult[][])null;
       }
       // Null view arrays become one row per object holding a single null view. Every such object
       // is then grouped under the null/null view pair and queried without view limits.
       if (sourceViews == null) {
           sourceViews = new ViewReference[sourceUsos.length][1];
       }
       if (other_sideViews == null) {
           other_sideViews = new ViewReference[sourceUsos.length][1];
       }
       // A single row of views, as the commands build from navigation criteria, applies to every
       // object.
       sourceViews = viewsForEach(sourceViews, sourceUsos.length);
       other_sideViews = viewsForEach(other_sideViews, sourceUsos.length);
       // Returns null when either view array has the wrong length.
       if ((sourceViews.length != sourceUsos.length) || (other_sideViews.length != sourceUsos.length)) {
           return (QueryResult[][])null;
       }

       // Maps each pair of source and other-side view to the objects and view indexes that need
       // that query. Grouping relies on ContextViewReferences equality over the two views.
       HashMap viewRefsToObjects = new HashMap();

       // The widest view row, at least 1. It sets the second dimension of the result grid.
       int maximumLength = 1;
       for (int i = 0; i < sourceUsos.length; i++) {
           int sourceUsosViewRefsLength = 0;
           int other_sideUsosViewRefsLength = 0;
           if ((other_sideViews[i] != null) && (other_sideViews[i].length > 0)) {
               other_sideUsosViewRefsLength = other_sideViews[i].length;
           }
           if ((sourceViews[i] != null) && (sourceViews[i].length > 0)) {
               sourceUsosViewRefsLength = sourceViews[i].length;
           }
           // An object's row length is the longer of its two view rows, and the shorter side
           // contributes null views at the missing positions. Example: source views [A, B] with
           // other side [X] give the pairs (A, X) at index 0 and (B, null) at index 1.
           int currentLoopLength = sourceUsosViewRefsLength;
           if (other_sideUsosViewRefsLength > sourceUsosViewRefsLength) {
               currentLoopLength = other_sideUsosViewRefsLength;
           }
           if (currentLoopLength > maximumLength) {
               maximumLength = currentLoopLength;
           }
           // With no views on either side, the object is added under the null/null key.
           if (currentLoopLength == 0) {
               ContextViewReferences viewRefs = new ContextViewReferences(this, null, null);
               if ((ArrayList)viewRefsToObjects.get(viewRefs) == null) {
                   ArrayList objectReferenceAndIndexes = new ArrayList();
                   objectReferenceAndIndexes.add(new ObjectReferenceAndIndexes(sourceUsos[i], i, 0));
                   viewRefsToObjects.put(viewRefs, objectReferenceAndIndexes);
               } else {
                   ((ArrayList)viewRefsToObjects.get(viewRefs)).add(new ObjectReferenceAndIndexes(sourceUsos[i], i, 0));
               }
           } else {
               // Each view position is registered under its own pair. Two positions with the same
               // pair append the object twice under one key and receive separate results from the
               // same query.
               for (int j = 0; j < currentLoopLength; j++) {
                   ViewReference sourceView = null;
                   ViewReference otherSideView = null;
                   if ((other_sideUsosViewRefsLength > j) && (other_sideViews[i] != null) && (other_sideViews[i][j] != null)) {
                       otherSideView = other_sideViews[i][j];
                   }
                   if ((sourceUsosViewRefsLength > j) && (sourceViews[i] != null) && (sourceViews[i][j] != null)) {
                       sourceView = sourceViews[i][j];
                   }
                   ContextViewReferences viewRefs = new ContextViewReferences(this, sourceView, otherSideView);
                   ArrayList objectReferenceAndIndexes = (ArrayList)viewRefsToObjects.get(viewRefs);
                   if (objectReferenceAndIndexes == null) {
                       objectReferenceAndIndexes = new ArrayList();
                   }
                   objectReferenceAndIndexes.add(new ObjectReferenceAndIndexes(sourceUsos[i], i, j));
                   viewRefsToObjects.put(viewRefs, objectReferenceAndIndexes);
               }
           }
       }
       // Cells of objects whose rows are shorter than maximumLength stay null. The filter methods
       // skip null slots.
       QueryResult[][] resultArray = new QueryResult[sourceUsos.length][maximumLength];
       for (ContextViewReferences contextViewRefs : (Set<ContextViewReferences>)viewRefsToObjects.keySet()) {
           ArrayList objectReferenceAndIndexes = (ArrayList)viewRefsToObjects.get(contextViewRefs);
           ObjectReference[] sourceUsosToPass = new ObjectReference[objectReferenceAndIndexes.size()];
           for (int k = 0; k < objectReferenceAndIndexes.size(); k++) {
               sourceUsosToPass[k] = ((ObjectReferenceAndIndexes)objectReferenceAndIndexes.get(k)).objectReference;
           }
           // One data-access query per view pair. Its results come back in the order of
           // sourceUsosToPass and are scattered back to their (object index, view index) cells.
           QueryResult[] qrArray = getDataAccess().findEquivalent(sourceUsosToPass, contextViewRefs.sourceViewReference,
					contextViewRefs.otherSideViewReference, containsIterated, isDownstream, filter);
           for (int k = 0; k < objectReferenceAndIndexes.size(); k++) {
               resultArray[((ObjectReferenceAndIndexes)objectReferenceAndIndexes.get(k)).objectReferenceIndex][((ObjectReferenceAndIndexes)objectReferenceAndIndexes.get(k)).viewIndex] = qrArray[k];
           }
       }
       return resultArray;
   }

   /**
    * Repeats a single view row for every object, with all rows sharing the same array. Any other
    * shape is returned unchanged. Example: one row [A] for three objects gives three references to
    * [A].
    */
   private static ViewReference[][] viewsForEach(ViewReference[][] views, int objectCount) {
       if (views.length != 1 || objectCount <= 1) {
           return views;
       }
       ViewReference[][] rows = new ViewReference[objectCount][];
       Arrays.fill(rows, views[0]);
       return rows;
   }

   /**
    * Picks the view rows of the objects at the given indexes after expanding a single shared row.
    * Null stays null, so callers keep the no-view behaviour. Example: rows R0, R1, R2 with indexes
    * [2, 0] give [R2, R0].
    */
   private static ViewReference[][] rowsAt(ViewReference[][] views, int objectCount, List<Integer> indexes) {
       if (views == null) {
           return null;
       }
       ViewReference[][] allRows = viewsForEach(views, objectCount);
       ViewReference[][] rows = new ViewReference[indexes.size()][];
       for (int i = 0; i < rows.length; i++) {
           rows[i] = allRows[indexes.get(i).intValue()];
       }
       return rows;
   }

   /**
    * Records where a grouped object's query result belongs in the result grid: the object's
    * position in the input and the view index.
    */
   private class ObjectReferenceAndIndexes
   {
      ObjectReference objectReference = null;
      int objectReferenceIndex = 0;
      int viewIndex = 0;

      public ObjectReferenceAndIndexes(ObjectReference objectReference, int objectReferenceIndex, int viewIndex)
      {
         this.objectReference = objectReference;
         this.objectReferenceIndex = objectReferenceIndex;
         this.viewIndex = viewIndex;
      }
   }

   @Override
   public WTCollection findUpstreamFromDownstream(PathOccurrence p)
         throws WTException
   {
      // Passes true, so the 'upstream' role is navigated and each link's upstream path is
      // validated. Stale links may be deleted on the way.
      return findConsumexFromConsumex(p, true);
   }

   @Override
   public HashMap<String, WTPartUsageLink> getAssemblyUsages(WTPart wtpart)
         throws WTException
   {
      // Maps each usage link of the part by its component id. navigateUses with false returns the
      // links themselves, and a later link with the same component id replaces an earlier one.
      HashMap partLinks = new HashMap();
      QueryResult usageLinks = StructHelper.service.navigateUses(wtpart, false);
      if ((usageLinks == null) || (usageLinks.size() <= 0)) {
    	  return partLinks;
      }
      while (usageLinks.hasMoreElements()) {
         WTPartUsageLink link = (WTPartUsageLink)usageLinks.nextElement();
         partLinks.put(link.getComponentId(), link);
      }
      return partLinks;
   }


   /**
    * Intersects the ancestor lists of all given parts, each list starting with the part itself. It
    * returns the first survivor in the order of the first part's list, or null when the
    * intersection empties or the input is empty. Example: P1 has [P1, A, R] and P2 has [P2, A, R];
    * [A, R] remains and A is returned.
    */
   @Override
   public WTPart getCommonParent(List<WTPart> usedByParts, NCServerHolder wtPartNSH)
		throws WTException {
	   	List<WTPart> commonUsedByParts = null;

		for (WTPart usedByPart : usedByParts)
		{
			List<WTPart> commonParents =  getAncestors(usedByPart, wtPartNSH);

			if (commonUsedByParts == null)
			{
				commonUsedByParts = new ArrayList<WTPart>();
				commonUsedByParts.addAll(commonParents);
			}
			else
			{
				// retainAll keeps the order of the first list, which is why nearer ancestors win
				// over the root.
				commonUsedByParts.retainAll(commonParents);
			}
			if (commonUsedByParts.isEmpty())
			{
				return null;
			}
		}
		if (commonUsedByParts == null || commonUsedByParts.isEmpty())
		{
			return null;
		}
		return commonUsedByParts.get(0);
	}


   /**
    * Collects the part and everything above it through filtered where-used queries, in depth-first
    * order. A part reachable by two routes appears once per route.
    */
   private List<WTPart> getAncestors(WTPart commonChild, NCServerHolder wtPartNSH)
   	throws WTException {
   	List<WTPart> ancestors = new ArrayList<WTPart>();
   	ancestors.add(commonChild);
   	QueryResult qr = getWhereUsedPartsFromPart(commonChild, wtPartNSH,true);
   	if(qr == null || qr.size() == 0)
   	{
        return ancestors;
    }
       // get immediate parents
   	 List<WTPart> initialUsedByParts = new ArrayList<WTPart>();
   	 while(qr.hasMoreElements()) {
   		 initialUsedByParts.add((WTPart)qr.nextElement());
   	 }
        if (initialUsedByParts.isEmpty())
        {
            return ancestors;
        }

        else
        {
        	//Recursively find the parents of the next level
        	for(WTPart initialUsedByPart : initialUsedByParts)
        	{
	    		ancestors.addAll(getAncestors(initialUsedByPart, wtPartNSH));
	        }
        	return ancestors;
        }
   }


   @Override
   public int getDownstreamConsumptionStatus(PathOccurrence downstream, boolean full, NCServerHolder nch)
           throws WTException {
       // isUpStream false navigates the 'downstream' role. With full true, a consumed path reports
       // 1 instead of 2.
       return getConsumptionStatus(downstream, false, full, nch);
   }

   @Override
   public int[] getDownstreamConsumptionStatus(WTCollection downstreams, NCServerHolder nch)
           throws WTException {
       // Computes one status per path in the collection's iteration order, each with full false.
       // Each call does its own lookups, so the cost grows with the number of paths; the elapsed
       // time is logged at debug level.
       long s = System.currentTimeMillis();
       int[] resultArray = new int[downstreams.size()];
       Iterator iter = downstreams.persistableIterator();
       int i = 0;
       while (iter.hasNext()) {
           resultArray[i] = getDownstreamConsumptionStatus((PathOccurrence)iter.next(), false, nch);
           i++;
       }
       log.debug("in multiple getConsumptionUpstreamStatus time passed is:" + (System.currentTimeMillis() - s));
       return resultArray;
   }

   @Override
   public int[] getUpstreamEquivalentStatus(ObjectReference[] sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceSvelteNch, NCServerHolder otherSideSvelteNch,
           TypeFilter filter)
   throws WTException
   {
       // Swaps the holders before delegating. In the upstream direction the other side's criteria
       // supply the source views, and the source criteria supply the other side.
       return getEquivalentStatus(sourceUSOs, otherSideUSO, otherSideSvelteNch, sourceSvelteNch, false, filter);
   }

   @Override
   public int[] getDownstreamEquivalentStatus(ObjectReference[] sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceSvelteNch, NCServerHolder otherSideSvelteNch,
           TypeFilter filter)
   throws WTException
   {
      // Keeps the holders in order and sets isDownstream true.
      return getEquivalentStatus(sourceUSOs,otherSideUSO,sourceSvelteNch, otherSideSvelteNch, true, filter);
   }

   @Override
   public List<EquivalenceStatus> getUpstreamEquivalentStatus(List<ObjectReference> sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceSvelteNch, NCServerHolder otherSideSvelteNch, TypeFilter filter)
		throws WTException {

	   // Converts each numeric status with EquivalenceStatus.fromInt, in input order.
	   List<EquivalenceStatus> eqStatus = Lists.newArrayList();
	   int[] equivId = getUpstreamEquivalentStatus(sourceUSOs.toArray(new ObjectReference[sourceUSOs.size()]), otherSideUSO, sourceSvelteNch, otherSideSvelteNch,filter);
	   for(int i = 0;i<equivId.length;i++)
		   eqStatus.add(EquivalenceStatus.fromInt(equivId[i]));
	return eqStatus;
   }

   @Override
   public List<EquivalenceStatus> getDownstreamEquivalentStatus(List<ObjectReference> sourceUSOs, ObjectReference otherSideUSO, NCServerHolder sourceSvelteNch, NCServerHolder otherSideSvelteNch, TypeFilter filter)
		throws WTException {

	   // Converts each numeric status with EquivalenceStatus.fromInt, in input order.
	   List<EquivalenceStatus> eqStatus = Lists.newArrayList();
	   int[] equivId = getDownstreamEquivalentStatus(sourceUSOs.toArray(new ObjectReference[sourceUSOs.size()]), otherSideUSO, sourceSvelteNch, otherSideSvelteNch,filter);
	   for(int i = 0;i<equivId.length;i++)
		   eqStatus.add(EquivalenceStatus.fromInt(equivId[i]));
	return eqStatus;
   }


   /**
    * Computes a status per object from its links under the views of both criteria. Objects with no
    * link at all (-1) are retried through their predecessors in the same view and variations. The
    * first predecessor giving anything other than -1 decides, with 0 reported as 1. Objects with
    * no predecessor or no usable link end as 2, so -1 never leaves the method.
    */
   @Override
   public int[] getEquivalentStatus(ObjectReference[] uso_ref_array, NCServerHolder wtPartNSH, NCServerHolder otherNch, boolean isDownstream, TypeFilter filter)
           throws WTException
   {
		if (uso_ref_array == null || uso_ref_array.length == 0) {
			return null;
		}
		if (log.isDebugEnabled()) {
			log.debug("inside getEquivalentStatus, verify if have an existing link on that iterated");
		}

		ViewReference[][] sourceViewRef = null;
		// Every object gets the same view row, taken from the criteria's expansion views.
		sourceViewRef = extractViewReferenceFromCriteria(wtPartNSH, uso_ref_array.length);

		ViewReference[][] otherViewRef = null;
		otherViewRef = extractViewReferenceFromCriteria(otherNch, uso_ref_array.length);

		QueryResult[][] results = findEquivalent(uso_ref_array, sourceViewRef, otherViewRef, false, isDownstream, filter);
		int[] state = new int[results.length];
		List<ObjectReference> sourcesWithNoEquivlanetLinks = new ArrayList<ObjectReference>();
		for (int i = 0; i < results.length; i++) {
			ObjectReference sourceLink = uso_ref_array[i];
			int status = getEquivalentStatus(sourceLink, results[i], otherNch, isDownstream, filter);
			state[i] = status;
			if (status == -1) {
				sourcesWithNoEquivlanetLinks.add(sourceLink);
			}
		}
		if (sourcesWithNoEquivlanetLinks.isEmpty()) {
			return state;
		}
		// Predecessors are fetched in one batch. qrArray is aligned with
		// sourcesWithNoEquivlanetLinks, not with uso_ref_array, hence the map.
		QueryResult[] qrArray = WTAssociativityHelper.getAllPredecessorsInSameViewVariations(sourcesWithNoEquivlanetLinks);
		Map<ObjectReference, QueryResult> previousIterationSourceUSOs = new HashMap<ObjectReference, QueryResult>();
		if (qrArray != null) {
			for (int k = 0; k < qrArray.length; k++) {
				previousIterationSourceUSOs.put(sourcesWithNoEquivlanetLinks.get(k), qrArray[k]);
			}
		}
		for (int i = 0; i < results.length; i++) {
			if (state[i] != -1) {
				continue;
			}
			QueryResult queryReslut = previousIterationSourceUSOs.get(uso_ref_array[i]);
			if (queryReslut == null) {
				state[i] = 2;
			} else {
				if (!queryReslut.hasMoreElements()) {
					state[i] = 2;
					continue;
				}
				// Single-row view arrays for this object, so each predecessor is queried with the
				// same views as the object itself.
				ViewReference[][] sourceViewRefs = null;
                if (sourceViewRef != null && sourceViewRef.length > 0) {
                    sourceViewRefs = new ViewReference[1][sourceViewRef[i].length];
                    for (int j = 0; j < sourceViewRef[i].length; j++) {
                        sourceViewRefs[0][j] = sourceViewRef[i][j];
                    }
                }
                ViewReference[][] other_sideViewRefs = null;
                if (otherViewRef != null && otherViewRef.length > 0) {
                    other_sideViewRefs = new ViewReference[1][otherViewRef[i].length];
                    for (int j = 0; j < otherViewRef[i].length; j++) {
                        other_sideViewRefs[0][j] = otherViewRef[i][j];
                    }
                }
				while (queryReslut != null && queryReslut.hasMoreElements()) {
				    ObjectReference previousIteration = (ObjectReference)queryReslut.nextElement();
				    QueryResult[][] results2 = findEquivalent(new ObjectReference[] {previousIteration}, sourceViewRefs, other_sideViewRefs, false, isDownstream, filter);
				    if (results2 == null) {
				        results2 = new QueryResult[1][1];
				    }
					state[i] = getEquivalentStatus(previousIteration, results2[0], otherNch, isDownstream, filter);
					// A predecessor status of 0 is reported as 1 for the current object. Other
					// statuses are copied as they are.
					if(state[i] == 0){
					    state[i] = 1;
					}
					if (state[i] != -1) {
						break;
					}
				}
				if (state[i] == -1) {
					state[i] = 2;
				}
			}
		}
		return state;
	}

    /**
     * Turns the expansion views of the criteria into size identical rows, one per object. When the
     * criteria yield no views it returns null, which findEquivalent treats as one null view per
     * object.
     */
    private ViewReference[][] extractViewReferenceFromCriteria(NCServerHolder wtPartNSH, int size)
            throws WTException {
        ViewReference[] viewRefs = WTAssociativityHelper.convertViewsToViewReferences(IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(wtPartNSH));
        if ((viewRefs == null) || (viewRefs.length == 0)) {
            return (ViewReference[][])null;
        }
        ViewReference[][] sourceViewRef = new ViewReference[size][viewRefs.length];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < viewRefs.length; j++) {
                sourceViewRef[i][j] = viewRefs[j];
            }
        }
        return sourceViewRef;
    }

    /**
     * Computes the equivalence status of the given source objects. When an
     * other side object is given and the implied equivalence preference is
     * set, the statuses are updated with the implied equivalences.
     */
   @Override
   public int[] getEquivalentStatus(ObjectReference[] uso_ref_array, ObjectReference otherSideUSO, NCServerHolder wtPartNSH, NCServerHolder otherNch, boolean isDownstream, TypeFilter filter)
           throws WTException
   {
       int exitStatus[] = getEquivalentStatus(uso_ref_array, wtPartNSH, otherNch, isDownstream, filter);
       try {
           // Returns the plain statuses unless an other-side object is given and the preference
           // asks for implied equivalence. In that case only statuses equal to 2 can change.
           if ((otherSideUSO==null) || (!preferenceDAO.getEquivalenceIndicatorIncludesImpliedEquivalencePreference())) {
               return exitStatus;
           }
           return updateImpliedEquivalenceStatusResults(exitStatus,uso_ref_array, otherSideUSO, otherNch, isDownstream, wtPartNSH);
       } catch (WTPropertyVetoException e) {
           throw new WTException(e);
       }
   }

   /**
    * Derives one status from an object's per-view link results. Returns -1 when there are no
    * results or no link end could be read, and 2 when no linked iteration passes the criteria in
    * mode 2. Otherwise compares the passing iterations with those on the links: 1 if some passing
    * iteration is not on a link and the object itself does not pass, 4 if both hold, 3 if the
    * object passes and all passing ones are linked, and 0 if all are linked but the object is not
    * among them.
    */
   private int getEquivalentStatus(WTReference uso_ref, QueryResult[] results, NCServerHolder nch, boolean isDownstream, TypeFilter filter)
           throws WTException
   {
       if ((results == null) || (results.length == 0) || (uso_ref == null)) {
           return -1;
       }
       // Reading the QueryResults consumes them. Each element is inflated alone, so one unreadable
       // link is skipped without losing the rest.
       WTCollection[] equivies = new WTCollection[results.length];
       for (int i = 0; i < results.length; i++) {
           if ((results[i] == null) || (results[i].size() == 0)) {
               continue;
           }
           equivies[i] = new WTArrayList();
           while (results[i].hasMoreElements()) {
               try {
                   WTList aList = CollectionsHelper.singletonWTList(results[i].nextElement());
                   aList.inflate();
				equivies[i].addAll(aList);
               } catch (Exception ex) {
                   continue;
               }
           }
       }

       WTCollection objectsToReturn = new WTHashSet();

       // sourceObjs holds references to the link ends on the side chosen by isDownstream.
       // objectsToReturn only gathers their masters, to detect the case where no end could be
       // read.
       WTCollection sourceObjs = new WTArrayList();
       for (int i = 0; i < equivies.length; i++) {
           WTCollection equiviesCollection = equivies[i];
           if ((equiviesCollection == null) || (equiviesCollection.size() == 0)) {
               continue;
           }
           Iterator iterator = equiviesCollection.persistableIterator();
           while (iterator.hasNext()) {
               Iterated iter = null;
               try {
                   EquivalenceLink equiv = (EquivalenceLink)iterator.next();
                   if (isDownstream) {
                       iter = equiv.getDownstream();
                   } else {
                       iter = equiv.getUpstream();
                   }
                   sourceObjs.add(ObjectReference.newObjectReference(iter));
                   if (!objectsToReturn.contains(iter.getMasterReference())) {
                       objectsToReturn.add(iter.getMasterReference());
                   }
               } catch (Exception ex) {
               }
           }
       }
       if (objectsToReturn.isEmpty()) {
           return -1;
       }
       // Mode 2 returns iterations. The config spec goes to the side opposite isDownstream, that
       // is, the other end from the one collected above.
       QueryResult equiviesResults = filterEquivalenceLinks(equivies, nch, true, 2, !isDownstream, filter);
       WTArrayList allCollected = new WTArrayList();
       if (equiviesResults != null) {
           allCollected.addAll(equiviesResults);
       }
       Iterator iter = allCollected.persistableIterator();
       WTCollection masters = new WTHashSet();
       while (iter.hasNext()) {
           Iterated pers = (Iterated)iter.next();
           if (!masters.contains(pers.getMasterReference())) {
               masters.add(pers.getMasterReference());
           }
       }
       if (masters.isEmpty()) {
           log.debug("DS: None of masters have an iteration that matches config spec ... returning NO_EQUIVALENT");
           return 2;
       }
       boolean isOutOfSyncIteratedPresent = false; //means equivalent with not all configspec itr on links
       boolean isXPhasePresent = false; //means equivalent with same and out of synch iteration

       // Each passing iteration is checked against the link ends and against the object itself.
       // The two flags together select one of the four outcomes below.
       Iterator iter2 = allCollected.iterator();
       while (iter2.hasNext()) {
           ObjectReference compareRef = (ObjectReference)iter2.next();
           if (!sourceObjs.contains(compareRef)) {
               isOutOfSyncIteratedPresent = true;
           }
           if (compareRef.equals(uso_ref)) {
               isXPhasePresent = true;
           }
       }
       if ((isOutOfSyncIteratedPresent) && (!isXPhasePresent)) {
           log.debug("DS: Not all config spec itr present on links ... returning NO_EQUIVALENT");
           return 1;
       }

       if ((isOutOfSyncIteratedPresent) && (isXPhasePresent)) {
           log.debug("DS: Not all config spec itr present on links, and with Same... returning SAME_OUT_OF_SYNCH_EQUIVALENT");
           return 4;
       }

       if (isXPhasePresent) {
           log.debug("DS: returning SAME_EQUIVALENT");
           return 3;
       }
       log.debug("DS: returning UPDATED_EQUIVALENT");

       return 0;
   }

   @Override
   public int getUpstreamConsumptionStatus(PathOccurrence upstream, boolean full, NCServerHolder nch)
           throws WTException {
       // isUpStream true navigates the 'upstream' role, and full true turns a consumed result into
       // 1.
       return getConsumptionStatus(upstream, true, full, nch);
   }

   @Override
   public int[] getUpstreamConsumptionStatus(WTCollection upstreams, NCServerHolder nch)
           throws WTException {
       // Computes one status per path in iteration order, each with full false, and logs the
       // elapsed time at debug level.
       long s = System.currentTimeMillis();
       int[] resultArray = new int[upstreams.size()];

       Iterator iter = upstreams.persistableIterator();
       int i = 0;
       while (iter.hasNext()) {
           resultArray[i] = getUpstreamConsumptionStatus((PathOccurrence)iter.next(), false, nch);
           i++;
       }
       log.debug("in multiple getConsumptionUpstreamStatus time passed is:" + (System.currentTimeMillis() - s));
       return resultArray;
   }


   @Override
   protected synchronized void performStartupProcess() throws ManagerException {
       super.performStartupProcess();

       log.debug("Starting BomServices...");
       // POST_STORE listener. For stored equivalence links, it propagates each link to the
       // alternates of its downstream BOM group and copies the upstream representation to the
       // downstream when no matching one exists. For stored consumption links, it recomputes their
       // transformation matrices.
       getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
       {

           public void notifyVetoableMultiObjectEvent(Object eventObject) throws WTException, ClassNotFoundException, IOException, NoSuchMethodException, IllegalAccessException,
                                                                                InvocationTargetException {
               log.debug("in notifyVetoableMultiObjectEvent for event POST_STORE");
               PersistenceManagerEvent event = (PersistenceManagerEvent)eventObject;
               WTCollection possibleLinks = (WTCollection)event.getEventTarget();
               // Returns at once when the stored batch holds neither link class, so ordinary
               // stores pay only this check.
               if ((!possibleLinks.containsInstance(EquivalenceLink.class)) && (!possibleLinks.containsInstance(ConsumptionLink.class))) {
                   return;
               }

               TypeFilter filter = TypeFilter.includeAll();

               Iterator iter = possibleLinks.persistableIterator(EquivalenceLink.class, true);
               while (iter.hasNext()) {
                   EquivalenceLink equivalenceLink = (EquivalenceLink)iter.next();
                   try {
				// Propagation saves new links, which fire this listener again.
				// CREATED_EQUIVALENCE_LINK_ID_MAP makes those nested calls return without
				// propagating further.
				propagateEquivalenceLinkToBOMGroup(equivalenceLink, filter);
                   } catch (WTPropertyVetoException ex) {
                       throw new WTException(ex);
                   }

                   //Update Downstream default image
                   Iterated upstream = equivalenceLink.getUpstream();
                   Iterated downstream = equivalenceLink.getDownstream();
                   // The image copy only runs when both ends are Representable and the
                   // visualization helper finds a representation for the upstream.
                   if (((upstream instanceof Representable)) && ((downstream instanceof Representable))) {
                       VisualizationHelperIfc wvsHelper = new VisualizationHelperFactory().getHelper();
                       Representation rep = wvsHelper.getRepresentation(upstream);
                       if (rep != null) {
                           if (downstream instanceof Representable) {
                               QueryResult results = RepresentationHelper.service.getRepresentations((Representable)downstream);
                               if (results != null) {
                                   boolean downstreamAlreadyHasRep = false;
                                   // Duplicate check. Two derived images match when both
                                   // derived-from references are set and equal; any other pair
                                   // matches on trimmed, case-insensitive names. Example: an
                                   // upstream named 'Default ' and a downstream representation
                                   // named 'default' count as a match, and no copy is made.
                                   String repName = rep.getName().trim();
                                   while (results.hasMoreElements()) {
                                       Representation downstreamRep = (Representation)results.nextElement();
                                       if (((rep instanceof DerivedImage)) && ((downstreamRep instanceof DerivedImage))) {
                                           if (((DerivedImage)rep).getDerivedFromReference() != null && ((DerivedImage)downstreamRep).getDerivedFromReference() != null &&
                                                   ((DerivedImage)rep).getDerivedFromReference().getKey() != null && ((DerivedImage)downstreamRep).getDerivedFromReference().getKey() != null &&
                                                   ((DerivedImage)rep).getDerivedFromReference().equals(((DerivedImage)downstreamRep).getDerivedFromReference())) {
                                               downstreamAlreadyHasRep = true;
                                               break;
                                           }
                                       } else {
                                           if (downstreamRep.getName().trim().equalsIgnoreCase(repName)) {
                                               downstreamAlreadyHasRep = true;
                                               break;
                                           }
                                       }
                                   }
                                   if (!downstreamAlreadyHasRep) {
                                       if (StandardBomService.updateDownstreamDefaultRepWhenPartHasOwnerLink) {
                                           wvsHelper.copyDerivedImage((DerivedImage)rep, (Representable)downstream, false, false, false, null, true);
                                       } else {
                                           WTArrayList downstreamSet = new WTArrayList();
						downstreamSet.add(downstream);

						// Navigates build-rule links from the downstream part to CAD documents.
						// The last copy flag is true only when none are found.
						WTKeyedMap map = (WTKeyedMap) EPMNavigateHelper.navigate(downstreamSet,
								new LinkRelationship(WTPart.class, EPMDocument.class, EPMBuildRule.class),
								new CollectItem[] { CollectItem.SEED_ID, CollectItem.LINK }).getResults(
								new WTKeyedHashMap(), new String[0]);

                                           if ((map == null) || (!map.containsKey(downstream)) || !(map.get(downstream) instanceof WTHashSet) || ((WTHashSet)map.get(downstream)).isEmpty()) {
                                               wvsHelper.copyDerivedImage((DerivedImage)rep, (Representable)downstream, false, false, false, null, true);
                                           } else {
                                               wvsHelper.copyDerivedImage((DerivedImage)rep, (Representable)downstream, false, false, false, null, false);
                                           }
                                       }
                                   }
                               }
                           }
                       }
                   }
               }

               // Skipped when the MethodContext carries the skip key. The holders are read from
               // the context keys upstream_nc_server_holder and downstream_nc_server_holder; if
               // either is missing, propagateTransformationMatrix returns without changes.
               if (!MethodContext.getContext().containsKey(StandardBomService.SKIP_CONSUMPTION_LINK_VALIDATION_AND_PROCESSING)) {
                   WTCollection possibleConsumex = possibleLinks.subCollection(ConsumptionLink.class, true);
                   if (!possibleConsumex.isEmpty()) {
                       Collection persistableConsumptionLinks = possibleConsumex.persistableCollection();
                       MethodContext context = MethodContext.getContext();
                       propagateTransformationMatrix(new ArrayList(persistableConsumptionLinks), (NCServerHolder)context.get("upstream_nc_server_holder"), (NCServerHolder)context.get("downstream_nc_server_holder"));
                   }
               }
           }

       }, PersistenceManagerEvent.generateEventKey("POST_STORE"));

       // PRE_STORE listener. Each equivalence link receives its equivalence identifier before it
       // is written. Unless the skip key is set, each consumption link has any unsaved end path
       // saved first, so the stored link refers to persisted paths.
       getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
       {

           public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
               PersistenceManagerEvent persistEvent = (PersistenceManagerEvent)event;
               WTCollection cols = (WTCollection)persistEvent.getEventTarget();
               if ((!cols.containsInstance(EquivalenceLink.class)) && (!cols.containsInstance(ConsumptionLink.class))) {
                   return;
               }

               Iterator iterator = cols.persistableIterator(EquivalenceLink.class, true);
               while (iterator.hasNext()) {
                   try {
				EquivalenceLink link = (EquivalenceLink) iterator.next();
				populateEquivalenceIdentifier(link);
                   } catch (WTPropertyVetoException ex) {
                       throw new WTException(ex);
                   }
               }

               if (!MethodContext.getContext().containsKey(StandardBomService.SKIP_CONSUMPTION_LINK_VALIDATION_AND_PROCESSING)) {
                   iterator = cols.persistableIterator(ConsumptionLink.class, true);
                   while (iterator.hasNext()) {
                       try {
				ConsumptionLink link = (ConsumptionLink) iterator.next();
				log.debug("in notifyVetoableMultiObjectEvent for event PRE_STORE");
				validateAndProcessConsumptionLink(link);
                       } catch (WTPropertyVetoException ex) {
                           throw new WTException(ex);
                       }
                   }
               }
           }

       }, PersistenceManagerEvent.generateEventKey("PRE_STORE"));

       // PRE_DELETE listener. The check is delegated to the control delegate chosen by the link's
       // downstream. Its return value is ignored, so only an exception from canBeDeleted stops the
       // delete.
       getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
       {

           public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
               PersistenceManagerEvent persistEvent = (PersistenceManagerEvent)event;
               WTCollection cols = (WTCollection)persistEvent.getEventTarget();
               if (!cols.containsInstance(EquivalenceLink.class)) {
                   return;
               }
               Iterator iterator = cols.persistableIterator(EquivalenceLink.class, true);
               while (iterator.hasNext()) {
                   log.debug("in notifyVetoableMultiObjectEvent for event PRE_DELETE");
                   EquivalenceLink link = (EquivalenceLink)iterator.next();

                   BomDelegateFactory fac = new BomDelegateFactory();
                   fac.getEquivalenceBasicControlDelegate(link.getDownstream()).canBeDeleted(link);
               }
           }

       }, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));

       // Reject the deletion of a view that is still referenced by equivalence links.
       getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
       {

           public void notifyVetoableMultiObjectEvent(Object event) throws WTException {

               // Only view targets matter here. Each deleted view is checked separately, with its
               // own query.
               PersistenceManagerEvent persistEvent = (PersistenceManagerEvent)event;
               WTCollection cols = (WTCollection)persistEvent.getEventTarget();

               if (!cols.containsInstance(View.class)) {
                   return;
               }

               for (Iterator iterator = cols.subCollection(View.class, true).iterator(); iterator.hasNext();) {
                       ViewReference viewRef = (ViewReference)iterator.next();

                       // Find an EquivalenceLink instance that references the View being deleted.
					View deletedView = (View) viewRef.getObject();

					// Builds SELECT TRUE FROM a null table WHERE EXISTS (a link whose upstream or
					// downstream context id is the view's id). The database then only reports
					// whether any such link exists, without loading links.
					QuerySpec query = new QuerySpec();
					query.setAdvancedQueryEnabled(true);
					query.appendSelect(new ConstantExpression(Boolean.TRUE), false);
					query.setSelect(query.appendFrom(new NullTableExpression()), false);

					QuerySpec subQuery = new QuerySpec();
					int entryIdx = subQuery.appendClassList(EquivalenceLink.class, false);
					subQuery.appendSelect(KeywordExpression.NULL, true);
					long[] viewIds = new long[1];
					viewIds[0] = deletedView.getPersistInfo().getObjectIdentifier().getId();
					subQuery.appendWhere(
							new SearchCondition(EquivalenceLink.class, "upstreamContextRef.key.id", viewIds),
							new int[] { entryIdx });
					subQuery.appendOr();
					subQuery.appendWhere(
							new SearchCondition(EquivalenceLink.class, "downstreamContextRef.key.id", viewIds),
							new int[] { entryIdx });
					query.appendWhere(new ExistsExpression(subQuery), new int[0]);

					QueryResult qr = PersistenceServerHelper.manager.query(query);

					// Throwing ViewException with the view's name fails the event.
					if (qr.hasMoreElements()) {
						throw new ViewException(RESOURCE, "VIEW_IN_USE_BY_EQUIVALENCE_LINKS",
								new Object[] { deletedView.getName() });
                       }
                   }
           }

       }, PersistenceManagerEvent.generateEventKey("POST_DELETE"));

       // PRE_INSERT listener. The delegate chosen by the downstream decides; only an exception
       // from canBeCreated blocks the insert.
       getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
       {

           public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
               PersistenceManagerEvent persistEvent = (PersistenceManagerEvent)event;
               WTCollection cols = (WTCollection)persistEvent.getEventTarget();
               if (!cols.containsInstance(EquivalenceLink.class)) {
                   return;
               }
               Iterator iterator = cols.persistableIterator(EquivalenceLink.class, true);
               while (iterator.hasNext()) {
                   log.debug("in notifyVetoableMultiObjectEvent for event PRE_INSERT");
                   EquivalenceLink link = (EquivalenceLink)iterator.next();

                   BomDelegateFactory fac = new BomDelegateFactory();
                   fac.getEquivalenceBasicControlDelegate(link.getDownstream()).canBeCreated(link);
               }
           }

       }, PersistenceManagerEvent.generateEventKey("PRE_INSERT"));


       // PRE_MODIFY listener. The delegate chosen by the downstream decides; only an exception
       // from canBeUpdated blocks the update.
       getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname())
       {

           public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
               PersistenceManagerEvent persistEvent = (PersistenceManagerEvent)event;
               WTCollection cols = (WTCollection)persistEvent.getEventTarget();
               if (!cols.containsInstance(EquivalenceLink.class)) {
                   return;
               }
               Iterator iterator = cols.persistableIterator(EquivalenceLink.class, true);
               while (iterator.hasNext()) {
                   log.debug("in notifyVetoableMultiObjectEvent for event PRE_MODIFY");
                   EquivalenceLink link = (EquivalenceLink)iterator.next();

                   BomDelegateFactory fac = new BomDelegateFactory();
                   fac.getEquivalenceBasicControlDelegate(link.getDownstream()).canBeUpdated(link);
               }
           }

       }, PersistenceManagerEvent.generateEventKey("PRE_MODIFY"));

       // New-iteration and copy-link events go to separate listener classes that receive this
       // instance. The copy-link listener is registered under the runtime class name rather than
       // the conceptual class name.
       getManagerService().addEventListener(new StandardBomServiceNewIterationListener(this, getConceptualClassname()),
                                            VersionControlServiceEvent.generateEventKey("NEW_ITERATION"));
       getManagerService().addEventListener(new StandardBomServiceCopyLinkListener(this, getClass().getName()),
                                            PersistenceManagerEvent.generateEventKey("COPY_LINK"));
   }

   /**
    * Handles a copy-link event whose target maps each original link to its copy. For each
    * equivalence link copy whose identifier key differs from its original's, it assigns an
    * equivalence identifier and saves it. The first such copy is updated at once; the rest are
    * updated in one batch at the end.
    */
   private void processCopyLinkEvent(KeyedEvent copyLinkEvent) throws WTException, WTPropertyVetoException
   {
       WTValuedMap valuedMap = (WTValuedMap) copyLinkEvent.getEventTarget();
       WTCollection collection = valuedMap.wtKeySet().subCollection(EquivalenceLink.class);
       if (collection != null && collection.size() >=1) {
           if(log.isDebugEnabled()){
               log.debug("in notifyVetoableMultiObjectEvent for event COPY_LINK");
           }
           Iterator iterator = collection.persistableIterator(EquivalenceLink.class, true);
           WTList listOfEquivalencelinkToUpdate = new WTArrayList();
           boolean isEquivalencelinkUpdated = false;
           while (iterator.hasNext()) {
               EquivalenceLink EquivalenceLinkInMap = (EquivalenceLink) iterator.next();
               EquivalenceLink EquivalenceLinkToUpdate = (EquivalenceLink) valuedMap.getPersistable(EquivalenceLinkInMap);
               // Copies whose EquivalenceIdentifierKey equals the original's keep the copied
               // identifier and are not saved again.
               if (new EquivalenceIdentifierKey(this, EquivalenceLinkInMap).equals(new EquivalenceIdentifierKey(this, EquivalenceLinkToUpdate))) {
                   if(log.isDebugEnabled()){
                       log.debug("The Equivalence link keys are same.No new equivalence id will be generated");
                   }
                   continue;
               }
               populateEquivalenceIdentifier(EquivalenceLinkToUpdate);
               if(isEquivalencelinkUpdated == false ){
                   PersistenceServerHelper.manager.update(EquivalenceLinkToUpdate);
                   isEquivalencelinkUpdated = true;
               }else{
                   listOfEquivalencelinkToUpdate.add(EquivalenceLinkToUpdate);
               }
           }
           if(listOfEquivalencelinkToUpdate.size() > 0){
               PersistenceServerHelper.manager.update(listOfEquivalencelinkToUpdate);
           }
       }
    }


   /**
    * Utility method to populate an equivalence id for a given link
    * @throws WTPropertyVetoException
    * @throws WTException
    */
   private void populateEquivalenceIdentifier(EquivalenceLink eqLink) throws WTException, WTPropertyVetoException{
       DataAccess db = getDataAccess();
       // Links that share the identifier key with eqLink are looked up. The first of them with a
       // non-zero identifier donates it; otherwise a new identifier is drawn. With no matching
       // links at all, a new identifier is always drawn.
       QueryResult result = db.findAllLinksWithMatchingEquivalenceIdentifier(eqLink);
       if (result != null && result.size() != 0) {
           Vector<Persistable[]> equivalencelinksList = result.getObjectVectorIfc().getVector();
           EquivalenceLink existingValidLink = getValidLinkWithEquivalenceId(equivalencelinksList);
           if (existingValidLink == null) {
               // set a brand new equivalence id
               equivalenceDAO.setNewEquivalenceId(eqLink);
           } else {
                   equivalenceDAO.setEquivalenceId(eqLink, existingValidLink.getEquivalenceIdentifier());
               }
           if(log.isDebugEnabled()){
               log.debug("The Equivalence Id  " + eqLink.getEquivalenceIdentifier() + " is carried forward from the old link");
           }
           } else {
               equivalenceDAO.setNewEquivalenceId(eqLink);
               if(log.isDebugEnabled()){
                   log.debug("The new Equivalence Id is " + eqLink.getEquivalenceIdentifier());
               }
           }
   }

   /**
    * Find a valid link with an equivlenceid.
    */
   private EquivalenceLink getValidLinkWithEquivalenceId(Vector equivalencelinksList) {
       EquivalenceLink validLinkWithEquivId = null;
       Enumeration enumeration = equivalencelinksList.elements();
       while (enumeration.hasMoreElements()) {
           // Each vector row is a Persistable array whose first element is the link. An identifier
           // of 0 counts as not set.
           EquivalenceLink currentLink = (EquivalenceLink) ((Persistable[]) enumeration.nextElement())[0];
           if (currentLink.getEquivalenceIdentifier() != 0) {
               validLinkWithEquivId = currentLink;
               break;
           }
       }
       return validLinkWithEquivId;
   }

   /**
    * Runs from PRE_STORE. Any unsaved end path is saved through savePathOccurrenceRecursively, and
    * the link is pointed at the returned path, so the link written afterwards refers to persisted
    * paths.
    */
   private void validateAndProcessConsumptionLink(ConsumptionLink link) throws WTException, WTPropertyVetoException
   {
       PathOccurrence upstream = (PathOccurrence)link.getUpstream();
       if (!PersistenceHelper.isPersistent(upstream)) {
           upstream = WTAssociativityHelper.savePathOccurrenceRecursively(upstream, true);
           link.setUpstream(upstream);
       }
       PathOccurrence downstream = (PathOccurrence)link.getDownstream();
       if (!PersistenceHelper.isPersistent(downstream)) {
           downstream = WTAssociativityHelper.savePathOccurrenceRecursively(downstream, true);
           link.setDownstream(downstream);
       }
   }

   /**
    * Sets each downstream uses occurrence so that the downstream context's absolute transform
    * times it equals the upstream's absolute transform: new = inverse(context) x upstream.
    * Example: upstream absolute is a translation by (10,0,0) and the context a translation by
    * (4,0,0), so a translation by (6,0,0) is stored. A null down_lwp uses the identity as context.
    */
   @Override
   public void propagateTransformationMatrix(LightWeightPath[] upstream_lwp, UsesOccurrence[] down_uses_occ, LightWeightPath down_lwp) throws WTException {
       try {
           Matrix4d upstream_matrix = null;
           if (down_lwp == null) {
               upstream_matrix = new Matrix4d();
               upstream_matrix.setIdentity();
           } else {
               upstream_matrix = getAbsoluteTransformationMatrix(down_lwp);
           }
           for (int i = 0; i < upstream_lwp.length; i++) {
               // Cloned for each entry, because invert and mul work in place and would otherwise
               // change the shared context matrix.
               Matrix4d down_matrix = (Matrix4d)upstream_matrix.clone();
               PartUsesOccurrence source_down_uses_occ = (PartUsesOccurrence)down_uses_occ[i];
               if (source_down_uses_occ == null) {
                   continue;
               }
               Matrix4d upstreamAbsoluteTransformationMatrix = getAbsoluteTransformationMatrix(upstream_lwp[i]);

               down_matrix.invert();
               down_matrix.mul(upstreamAbsoluteTransformationMatrix);
               // Only changed transforms are saved, each in its own call with validation switched
               // off.
               if (!source_down_uses_occ.toMatrix4d().equals(down_matrix)) {
                   source_down_uses_occ.setTransform(down_matrix);
                   WTKeyedMap occurrenceDataMap = new WTKeyedHashMap();
                   occurrenceDataMap.put(source_down_uses_occ, null);
                   OccurrenceHelper.service.setSkipValidation(true);
                   OccurrenceHelper.service.saveUsesOccurrenceAndData(occurrenceDataMap);
               }
           }
       } catch (Exception e) {
           // Errors are printed and swallowed, so the method returns normally even when nothing
           // was saved. The finally block switches validation back on in every case.
           e.printStackTrace();
       } finally {
           try {
               OccurrenceHelper.service.setSkipValidation(false);
           } catch (WTException e) {
               e.printStackTrace();
           }
       }

   }

   /**
    * Same rule for a single pair of paths. The downstream path's own uses occurrence becomes
    * inverse(absolute of its sub path) x (absolute of the upstream path). Each occurrence is
    * resolved through its side's criteria, and a downstream path with no occurrence is left alone.
    */
   @Override
   public void propagateTransformationMatrix(PathOccurrence upstream, PathOccurrence downstream, NCServerHolder up_nch, NCServerHolder down_nch) throws WTException {
       try {
           PartUsesOccurrence source_down_uses_occ = (PartUsesOccurrence)WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(downstream, down_nch);
           if (source_down_uses_occ == null) {
               return;
           }
           Matrix4d upstreamAbsoluteTransformationMatrix = null;

           upstreamAbsoluteTransformationMatrix = getAbsoluteTransformationMatrix(upstream, up_nch);
           Matrix4d newDownStreamTransformationMatrix = null;
           if (downstream == null) {
               newDownStreamTransformationMatrix = new Matrix4d();
               newDownStreamTransformationMatrix.setIdentity();
           } else {
               newDownStreamTransformationMatrix = getAbsoluteTransformationMatrix(downstream.getSubPath(), down_nch);
           }
           newDownStreamTransformationMatrix.invert();
           newDownStreamTransformationMatrix.mul(upstreamAbsoluteTransformationMatrix);
           if (!source_down_uses_occ.toMatrix4d().equals(newDownStreamTransformationMatrix)) {
               source_down_uses_occ.setTransform(newDownStreamTransformationMatrix);
               WTKeyedMap occurrenceDataMap = new WTKeyedHashMap();
               occurrenceDataMap.put(source_down_uses_occ, null);
               OccurrenceHelper.service.setSkipValidation(true);
               OccurrenceHelper.service.saveUsesOccurrenceAndData(occurrenceDataMap);
           }
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           try {
               OccurrenceHelper.service.setSkipValidation(false);
           } catch (WTException e) {
               e.printStackTrace();
           }
       }

   }

   /**
    * Batch form using occurrence maps resolved in advance. upstreamPaths and downstreamPaths are
    * parallel lists taken from the same links. Changed occurrences are collected and saved in one
    * call, with the same swallow-and-restore error handling as the other overloads.
    */
   private void propagateTransformationMatrix(List<PathOccurrence> upstreamPaths, List<PathOccurrence> downstreamPaths, Map<PathOccurrence, UsesOccurrence> upstreamOccurrences, Map<PathOccurrence, UsesOccurrence> downstreamOccurrences, NCServerHolder up_nch, NCServerHolder down_nch) throws WTException {

       try {
           if (downstreamOccurrences == null || downstreamOccurrences.isEmpty()) {
               return;
           }
           WTKeyedMap occurrenceDataMap = new WTKeyedHashMap();
           for (int i = 0; i < upstreamPaths.size(); i++) {

               PathOccurrence upstream = upstreamPaths.get(i);
               PathOccurrence downstream = downstreamPaths.get(i);
               PartUsesOccurrence source_down_uses_occ = (PartUsesOccurrence)downstreamOccurrences.get(downstream);
               if (source_down_uses_occ == null) {
                   continue;
               }
               Matrix4d upstreamAbsoluteTransformationMatrix = null;

               upstreamAbsoluteTransformationMatrix = getAbsoluteTransformationMatrix(upstream, upstreamOccurrences, up_nch);
               Matrix4d newDownStreamTransformationMatrix = null;
               if (downstream == null) {
                   newDownStreamTransformationMatrix = new Matrix4d();
                   newDownStreamTransformationMatrix.setIdentity();
               } else {
                   newDownStreamTransformationMatrix = getAbsoluteTransformationMatrix(downstream.getSubPath(), downstreamOccurrences, down_nch);
               }
               newDownStreamTransformationMatrix.invert();
               newDownStreamTransformationMatrix.mul(upstreamAbsoluteTransformationMatrix);
               if (!source_down_uses_occ.toMatrix4d().equals(newDownStreamTransformationMatrix)) {
                   source_down_uses_occ.setTransform(newDownStreamTransformationMatrix);
                   occurrenceDataMap.put(source_down_uses_occ, null);
               }
           }
           if(!occurrenceDataMap.isEmpty()){
               OccurrenceHelper.service.setSkipValidation(true);
               OccurrenceHelper.service.saveUsesOccurrenceAndData(occurrenceDataMap);
           }
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           try {
               OccurrenceHelper.service.setSkipValidation(false);
           } catch (WTException e) {
               e.printStackTrace();
           }
       }

   }


   @Override
   public void propagateTransformationMatrix(ConsumptionLink link, NCServerHolder up_nch, NCServerHolder down_nch) throws WTException {
       // Links missing either end or either uses reference, or calls without both holders, are
       // ignored without error.
       if (link.getUpstream() == null || link.getDownstream() == null ||
               link.getUpstream().getUsesReference() == null || link.getDownstream().getUsesReference() == null ||
               up_nch == null || down_nch == null) {
           return;
       }
       propagateTransformationMatrix(link.getUpstream(), link.getDownstream(), up_nch, down_nch);
   }

   /**
    * Collects every sub path of both ends of all usable links and resolves their uses occurrences
    * in two batched calls, one per side. It then hands the parallel end lists to the map-based
    * overload. Links missing an end or a uses reference are skipped without aborting the batch.
    */
   @Override
   public void propagateTransformationMatrix(List<ConsumptionLink> links, NCServerHolder up_nch, NCServerHolder down_nch) throws WTException {
       if (links == null || links.isEmpty() || up_nch == null || down_nch == null) {
           return;
       }

       Set upStreamSubPaths = new HashSet(links.size());
       Set downStreamSubPaths = new HashSet(links.size());
       List upStreamMasters = new ArrayList(links.size());
       List downStreamMasters = new ArrayList(links.size());
       for (ConsumptionLink link : links) {
           if (link.getUpstream() == null || link.getDownstream() == null ||
                   link.getUpstream().getUsesReference() == null || link.getDownstream().getUsesReference() == null) {
               continue;
           }
           PathOccurrence upPathOccurrence = link.getUpstream();
           PathOccurrence downPathOccurrence = link.getDownstream();
           upStreamMasters.add(upPathOccurrence);
           downStreamMasters.add(downPathOccurrence);
           upStreamSubPaths.addAll(WTAssociativityHelper.getAllSubPaths(upPathOccurrence));
           downStreamSubPaths.addAll(WTAssociativityHelper.getAllSubPaths(downPathOccurrence));
       }
       Map<PathOccurrence, UsesOccurrence> upStreamOccurrence = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(new ArrayList(upStreamSubPaths), up_nch);
       Map<PathOccurrence, UsesOccurrence> downStreamOccurrence = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(new ArrayList(downStreamSubPaths), down_nch);
       propagateTransformationMatrix(upStreamMasters, downStreamMasters, upStreamOccurrence, downStreamOccurrence, up_nch, down_nch);
   }

   /**
    * Splits a usage link of a checked-out parent in one transaction: the original keeps split, and
    * a new link to the same child takes the rest. With repoOccurs, its size replaces split and
    * every listed occurrence must belong to this usage. Example: 5 EA with split 2 gives a new
    * link of 3, moves the first 3 occurrences to it, and leaves 2 on the original.
    */
   @Override
   public WTPartUsageLink splitUsageLink(double split, WTPartUsageLink usage, WTArrayList repoOccurs)
           throws WTException
   {
       Transaction transaction = null;
       WTKeyedMap map = new WTKeyedHashMap();
       int occcnt = 0;
       try {
           // The transaction starts before any check, so every validation error below rolls it
           // back through the catch blocks.
           transaction = new Transaction();
           transaction.start();
           if (usage == null) {
               throw new WTException(RESOURCE, "14", null);
           }
           WTPartMaster uses = (WTPartMaster)usage.getUses();
           WTPart usedBy = (WTPart)usage.getUsedBy();
           Object[] errArgs = { usedBy.getName() };

           if (!WorkInProgressHelper.isCheckedOut(usedBy)) {
               throw new WTException(RESOURCE, "10", errArgs);
           }
           double sourceqtyvalue = usage.getQuantity().getAmount();
           QuantityUnit unit = usage.getQuantity().getUnit();

           if ((repoOccurs != null) && (!repoOccurs.isEmpty())) {
               occcnt = repoOccurs.size();
               try {
                   for (int i = 0; i < repoOccurs.size(); i++) {
                       // An occurrence belongs to this usage when the string form of its link
                       // reference equals that of the usage. A mismatch, or any exception while
                       // checking, raises the same error.
                       PartUsesOccurrence occ = (PartUsesOccurrence)((ObjectReference)repoOccurs.get(i)).getObject();
                       if (occ.getLinkReference().toString().equals(usage.toString())) {
                           continue;
                       }
                       throw new WTException(RESOURCE, "15", null);
                   }
               }
               catch (Exception e)
               {
                   throw new WTException(RESOURCE, "15", null);
               }
           }

           // A zero or negative split is only accepted when occurrences are given, because their
           // count then becomes the split.
           if ((split <= 0.0D) && (occcnt == 0)) {
               throw new WTException(RESOURCE, "11", null);
           }

           // The part kept must be smaller than the whole quantity, whether it comes from split or
           // from the occurrence count.
           if ((split >= sourceqtyvalue) || (occcnt >= sourceqtyvalue)) {
               throw new WTException(RESOURCE, "12", null);
           }

           // Units counted per each must split into whole numbers, as judged by hasDecimalPart.
           if ((unit.equals(QuantityUnit.EA)) && (hasDecimalPart(split))) {
               throw new WTException(RESOURCE, "13", null);
           }

           WTPartUsageLink newUsage = WTPartUsageLink.newWTPartUsageLink(usedBy, uses);
           // With occurrences given, the new link gets the quantity minus their count, and split
           // is overwritten so the original keeps exactly that count.
           if (occcnt > 0) {
               newUsage.setQuantity(Quantity.newQuantity(sourceqtyvalue - occcnt, unit));
               split = occcnt;
           } else {
               newUsage.setQuantity(Quantity.newQuantity(sourceqtyvalue - split, unit));
           }
           PersistenceHelper.manager.save(newUsage);


           if (unit.equals(QuantityUnit.EA)) {
               QueryResult occurrences = OccurrenceHelper.service.getUsesOccurrences(usage);
               int finish;
               // finish is how many occurrences the new link should receive, which is the same as
               // its quantity.
               if (occcnt > 0)
                   finish = (int)(sourceqtyvalue - occcnt);
               else
                   finish = (int)(sourceqtyvalue - split);
               if (occurrences.size() != 0) {
                   while (occurrences.hasMoreElements()) {
                       PartUsesOccurrence occur = (PartUsesOccurrence)occurrences.nextElement();
                       // With repoOccurs, every occurrence not listed moves and finish is never
                       // decremented, so all occurrences are scanned. Otherwise the first finish
                       // occurrences move and the loop stops when it reaches 0.
                       if (occcnt > 0) {
                           if (!repoOccurs.contains(occur)) {
                               occur.setLink(newUsage);
                               map.put(occur, null);
                           }

                       } else {
                           occur.setLink(newUsage);
                           map.put(occur, null);
                           finish--;
                       }if (finish == 0) break;

                   }
               }
           }

           if (!map.isEmpty()) {
               OccurrenceHelper.service.saveUsesOccurrenceAndData(map);
           }
           // The original usage is saved last with its reduced quantity, after the new link and
           // the moved occurrences.
           usage.setQuantity(Quantity.newQuantity(split, unit));
           PersistenceHelper.manager.save(usage);
           transaction.commit();
           return newUsage;
       }
       catch (WTPropertyVetoException e)
       {
           if (transaction != null) {
               transaction.rollback();
           }
           throw new WTException(e);
       } catch (Exception e) {
           transaction.rollback();
           throw new WTException(e);
       }
   }

   @Override
   public PathOccurrence truncatePathToConsumableLink(PathOccurrence path, NCServerHolder nch, boolean isUpstream, PathOccurrence targetPath, boolean processTargetAsUpstream, List<PathOccurrence> fragmentToReturn)
		throws WTException {
	   	// The path-target form casts the result to PathOccurrence. Null is returned when no
	   	// consumable level is found.
	   	return (PathOccurrence) _truncatePathToConsumableLink(path,nch, isUpstream, targetPath,
				processTargetAsUpstream, fragmentToReturn);
   }

	@Override
	public Persistable truncatePathToConsumableLink(PathOccurrence path, NCServerHolder nch, boolean isUpstream,
			WTPart targetPart, boolean processTargetAsUpstream, List<PathOccurrence> fragmentToReturn)
					throws WTException {

		// The part-target form returns the result as a Persistable. containMastered compares the
		// target part's master directly.
		return _truncatePathToConsumableLink(path,nch, isUpstream, targetPart,
				processTargetAsUpstream, fragmentToReturn);
	}

/**
    * This method will return a new equivalenceLink with the latest iteration
    * as upstream, or update the upstream of the given link accordingly.
    */
   @Override
   public EquivalenceLink updateLink(EquivalenceLink src, boolean doCreateNewLink)
         throws WTException
   {
      log.debug("in updateLink");
      Iterated latestOnTheUpstream = getLatestIterationOfLatestVersion(src.getUpstream());
      // Returns src unchanged when its upstream already is the latest iteration.
      if (PersistenceHelper.isEquivalent(latestOnTheUpstream, src.getUpstream())) {
    	  return src;
      }
      try {
         // A new link copies both contexts of src and points at the latest upstream. Otherwise src
         // itself is moved to the latest upstream and saved again.
         if (doCreateNewLink) {
            EquivalenceLink newLink = EquivalenceLink.newEquivalenceLink(latestOnTheUpstream, src.getDownstream());
            newLink.setUpstreamContext(src.getUpstreamContext());
            newLink.setDownstreamContext(src.getDownstreamContext());
            PersistenceHelper.manager.save(newLink);
            return newLink;
         } else {
            src.setUpstream(latestOnTheUpstream);
            PersistenceHelper.manager.save(src);
            return src;
         }
      } catch (WTPropertyVetoException e) {
         e.printStackTrace();
         throw new WTException(e);
      }
   }

@Override
   public String validateSameOccurrenceLink(PathOccurrence upstreamPath, Vector<WTPart> selectedDownstreams, NCServerHolder nch, java.util.Locale sessionLocale) throws WTException {
       // Returns a localized message naming the upstream occurrence's child master as soon as a
       // valid link from upstreamPath ends in a downstream whose root path's parent part is
       // selected. Returns null when there is none. Reading the links may delete stale ones.
       WTCollection consumexLinks = findAllConsumptionLinkFromUpstream(upstreamPath);
       Iterator iter = consumexLinks.persistableIterator();
       String errorMessage = null;
       while (iter.hasNext()) {
           ConsumptionLink consumexLink = (ConsumptionLink)iter.next();
           PathOccurrence downstream =  consumexLink.getDownstream();
           PathOccurrence downStreamRoot = getRoot(downstream);
           UsesOccurrence usesOccurrence = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(downStreamRoot, nch);
           WTPart downStreamParentPart = null;
           if(usesOccurrence != null ){
               downStreamParentPart = (WTPart)((WTPartUsageLink)usesOccurrence.getLink()).getRoleAObject();
           }
           if (downStreamParentPart == null) {
               continue;
           }


           if (selectedDownstreams.contains(downStreamParentPart)) {
               QueryResult usesOccurrences = OccurrenceHelper.service.getUsesOccurrences(upstreamPath);
               // nextElement is called without a check, so upstreamPath must resolve to at least
               // one uses occurrence. Role B of its usage link is the used master named in the
               // message.
               WTPartUsageLink selelectedUpstreamOccurrenceLink = (WTPartUsageLink) ((UsesOccurrence)usesOccurrences.nextElement()).getLink();
               WTPartMaster up_uses_master = (WTPartMaster)selelectedUpstreamOccurrenceLink.getRoleBObject();
               errorMessage = WTMessage.getLocalizedMessage(RESOURCE, "16", new String[] {up_uses_master.getName(),up_uses_master.getNumber()} , sessionLocale);
               break;
           }
       }
       return errorMessage;
   }

   /**
    * Batch form. It drops null paths, finds valid links per path with the downstream criteria,
    * resolves every root's uses occurrence in one call, then stops at the first link whose parent
    * part is selected. Which path is reported first depends on HashMap iteration order.
    */
   @Override
   public String validateSameOccurrenceLink(PathOccurrence[] upstreamPaths, Vector<WTPart> selectedDownstreams, NCServerHolder downstream_nc_server_holder, java.util.Locale sessionLocale) throws WTException {
       String errorMessage = null;

       if (upstreamPaths == null) {
           return errorMessage;
       }

       List upstreamPathList = new ArrayList();
       for (PathOccurrence path : upstreamPaths) {
           if (path != null) {
               upstreamPathList.add(path);
           }
       }
       if (upstreamPathList.isEmpty()) {
           return errorMessage;
       }

       Map<PathOccurrence,List<ConsumptionLink>> paths2Consumexlist = findAllConsumptionLinkFromUpstream((PathOccurrence[])upstreamPathList.toArray(new PathOccurrence[upstreamPathList.size()]), downstream_nc_server_holder);

       List downStreamRoots = new ArrayList();
       Iterator itr4ConsumptionLink = paths2Consumexlist.values().iterator();
       while (itr4ConsumptionLink.hasNext()) {
           List<ConsumptionLink> consumptionLinks =  (List<ConsumptionLink>) itr4ConsumptionLink.next();
           for (ConsumptionLink link: consumptionLinks) {
               downStreamRoots.add(getRoot(link.getDownstream()));
           }
       }

       Map<PathOccurrence, UsesOccurrence> root2PathOccurrence = new HashMap<PathOccurrence, UsesOccurrence>();
       if(!downStreamRoots.isEmpty()){
           root2PathOccurrence = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(downStreamRoots, downstream_nc_server_holder);
       }
       Iterator mapIterator = paths2Consumexlist.entrySet().iterator();
       outerloop:

       while (mapIterator.hasNext()) {
           Map.Entry entry = (Map.Entry) mapIterator.next();
           PathOccurrence path = (PathOccurrence) entry.getKey();
           List<ConsumptionLink> consumexLinkList = (List<ConsumptionLink>) entry.getValue();
           for (ConsumptionLink consumexLink : consumexLinkList) {
               PathOccurrence downstream =  consumexLink.getDownstream();
               PathOccurrence downStreamRoot = getRoot(downstream);

               UsesOccurrence usesOccurrence = root2PathOccurrence.get(downStreamRoot);
               WTPart downStreamParentPart = null;
               if(usesOccurrence != null ){
                   downStreamParentPart = (WTPart)((WTPartUsageLink)usesOccurrence.getLink()).getRoleAObject();
               }
               if (downStreamParentPart == null) {
                   continue;
               }
               if (selectedDownstreams.contains(downStreamParentPart)) {
                   QueryResult usesOccurrences = OccurrenceHelper.service.getUsesOccurrences(path);
                   WTPartUsageLink selelectedUpstreamOccurrenceLink = (WTPartUsageLink) ((UsesOccurrence)usesOccurrences.nextElement()).getLink();
                   WTPartMaster up_uses_master = (WTPartMaster)selelectedUpstreamOccurrenceLink.getRoleBObject();
                   errorMessage = WTMessage.getLocalizedMessage(RESOURCE, "16", new String[] {up_uses_master.getName(),up_uses_master.getNumber()} , sessionLocale);
                   break outerloop;
               }
           }
       }
       return errorMessage;
   }

   //Private Helper Methods
   private Iterated getLatestIterationOfLatestVersion(Iterated iterated) {
       if (log.isDebugEnabled()) {
           log.debug("in getLatestIterationOfLatestVersion");
           if ((iterated instanceof DisplayIdentification)) {
               log.debug("working with:" + ((DisplayIdentification)iterated).getDisplayIdentifier().getLocalizedMessage(Locale.getDefault()));
           }
       }
       // For view-managed iterations, all iterations of the master are filtered to the same view,
       // with parent views included and a null view when it has none. The latest of those is taken
       // regardless of ownership, and the first element is returned. Other types return the first
       // element of allIterationsOf. Errors are printed and give null.
       try {
           if ((iterated instanceof ViewManageable)) {
               ViewManageable viewable = (ViewManageable)iterated;
               QueryResult qr = VersionControlHelper.service.allIterationsOf(iterated.getMaster());
               ViewConfigSpec vcs = null;
               if (viewable.getView() == null) {
                   vcs = ViewConfigSpec.newViewConfigSpec(null);
               } else {
                   vcs = ViewConfigSpec.newViewConfigSpec((View)viewable.getView().getObject());
               }
               vcs.setParentIncluded(true);
               qr = vcs.process(qr);
               qr = new OwnershipIndependentLatestConfigSpec().process(qr);
               return (Iterated)qr.nextElement();
           }
           return (Iterated)VersionControlHelper.service.allIterationsOf(iterated.getMaster()).nextElement();
       }
       catch (WTPropertyVetoException e)
       {
           e.printStackTrace();
       } catch (WTException e) {
           e.printStackTrace();
       }
       return null;
   }


   /**
    * Walks all paths level by level through their sub-path references, recording each sub path
    * once. A sub path already recorded, or appearing twice at the same level, is not walked
    * further. The result holds the role-B references of all recorded sub paths that point to a
    * PathOccurrenceMasterContext.
    */
   private WTCollection getSubMasterContext(PathOccurrence[] paths) throws WTException {
       WTCollection cols = new WTArrayList();
       List<PathOccurrence> parents = new ArrayList(paths.length);
       List<PathOccurrence> children = null;
       List<PathOccurrence> foundedContext = new ArrayList(paths.length);

    // The following while loop 'merges' the loop level and avoid processing
       // same context twice
       while ((parents = Arrays.asList(paths)) != null) {
           if (parents.isEmpty()) {
               break;
           }
           children = new ArrayList(paths.length);
           for (int i = 0; i < parents.size(); i++) {
               PathOccurrence path = (PathOccurrence)parents.get(i);
               if (path == null) {
                   continue;
               }
               ObjectReference ref = path.getSubPathReference();
               if ((ref != null) && (ref.getObject() != null)) {
                   children.add((PathOccurrence)ref.getObject());
               }
           }
           if (children.isEmpty()) {
               break;
           }

           // before going further
           // let's check here for any context we would have processed in same
           // loop level
           List tmpContext = new ArrayList();

           Iterator iter = children.iterator();
           PathOccurrence path;
           while (iter.hasNext()) {
               path = (PathOccurrence)iter.next();
               if (foundedContext.contains(path)) {
                   tmpContext.add(path);
               } else {
                   foundedContext.add(path);
               }
           }
           children.removeAll(tmpContext);
           if (!children.isEmpty())
           {
               paths = (PathOccurrence[])children.toArray(new PathOccurrence[children.size()]);
           }
           else break;
       }
       if (!foundedContext.isEmpty()) {
           Iterator iter = WTAssociativityHelper.getRoleBRefsFromPathOccurrences(foundedContext).iterator();
           while (iter.hasNext()) {
               ObjectReference ref = (ObjectReference)iter.next();
               if (PathOccurrenceMasterContext.class.isAssignableFrom(ref.getReferencedClass())) {
                   cols.add(ref);
               }
           }
       }
       return cols;
   }

   private int getConsumptionStatus(PathOccurrence path, boolean isUpStream, boolean checkConsumeX)
           throws WTException {
       // Delegates with a null holder, so config specs play no part.
       return getConsumptionStatus(path, isUpStream, checkConsumeX, null);
   }

   /**
    * Statuses as the debug logs name them: 0 not consumed, 1 partially consumed, 2 consumed. A
    * valid link passing the criteria on the path itself, or on its persisted match in the same
    * context, gives 2, or 1 when checkConsumeX is set. Otherwise persisted paths found by sub
    * context are tried.
    */
   private int getConsumptionStatus(PathOccurrence path, boolean isUpStream, boolean checkConsumeX, NCServerHolder nch)
           throws WTException {
       if (path == null) {
           return 0;
       }
       if (log.isDebugEnabled()) {
           log.debug("in getConsumptionStatus with:" + WTAssociativityHelper.dumpPathOccurrence(path) + "," + isUpStream);
       }

       PathOccurrence pathOfInterest = null;
       // An unsaved path is replaced by its persisted match in the same context. If it has none,
       // only the sub-context search below can find links.
       if (!PersistenceHelper.isPersistent(path)) {
           log.debug("this path is not persisted, look for one");
           WTCollection collectionOfMatchingPath = findPersistedPath(path, false);

           Iterator iter = collectionOfMatchingPath.persistableIterator();
           log.debug("should always be less or equal to 1=:" + collectionOfMatchingPath.size());
           if (iter.hasNext()) {
               log.debug("found a persisted path");
               pathOfInterest = (PathOccurrence)iter.next();
           }
       } else {
           pathOfInterest = path;
       }

       if (pathOfInterest != null) {
           log.debug("found a path, look for a link");
           QueryResult qr = null;
           if (isUpStream) {
               qr = PersistenceHelper.manager.navigate(pathOfInterest, "upstream", ConsumptionLink.class, false);
           } else {
               qr = PersistenceHelper.manager.navigate(pathOfInterest, "downstream", ConsumptionLink.class, false);
           }
           if (qr != null) {
               while (qr.hasMoreElements()) {
                   ConsumptionLink cLink = (ConsumptionLink)qr.nextElement();
                   // validateConsumptionLinkPath deletes a link whose path has lost its
                   // occurrences, so a status read can remove stale links.
                   boolean validLink = validateConsumptionLinkPath(cLink, isUpStream);
                   if ((validLink) && (validateConsumptionLinkConfigSpec(cLink, isUpStream, nch))) {
                       if (checkConsumeX) {
                           log.debug("return PARTIALLY_CONSUMED");
                           return 1;
                       }
                       log.debug("return CONSUMED");
                       return 2;
                   }
               }
           }
       }
       log.debug("found nothing, look for a path with a different context");
       WTCollection collectionOfMatchingPath = findPersistedPath(path, true);

       Iterator iter = collectionOfMatchingPath.persistableIterator();
       log.debug("found:" + collectionOfMatchingPath.size());
       if (iter == null) {
           log.debug("return NOT_CONSUMED");
           return 0;
       }
       while (iter.hasNext()) {
           Object subPath = (PathOccurrence)iter.next();
           if (log.isDebugEnabled()) {
               log.debug("check if this path have a link:" + WTAssociativityHelper.dumpPathOccurrence((PathOccurrence)subPath));
           }

           QueryResult qr = null;
           if (isUpStream) {
               qr = PersistenceHelper.manager.navigate((Persistable)subPath, "upstream", ConsumptionLink.class, false);

           } else {
               qr = PersistenceHelper.manager.navigate((Persistable)subPath, "downstream", ConsumptionLink.class, false);
           }
           if (qr != null) {
               while (qr.hasMoreElements()) {
                   ConsumptionLink cLink = (ConsumptionLink)qr.nextElement();
                   boolean validLink = validateConsumptionLinkPath(cLink, isUpStream);
                   if (!validLink) {
                       continue;
                   }
                   // In this branch the criteria check runs only when the holder has config specs;
                   // otherwise a valid path is enough.
                   boolean doesNavigationCriteriaContainConfigSpec = true;
                   if (NCServerHolder.doesNavigationCriteriaContainConfigSpecs(nch)) {
                       doesNavigationCriteriaContainConfigSpec = validateConsumptionLinkConfigSpec(cLink, isUpStream, nch);
                   }
                   if (!doesNavigationCriteriaContainConfigSpec) {
                       continue;
                   }
                   // The rest of the path above the sub path is evaluated recursively. Example:
                   // path A>B>C>D with sub path X>Y (two levels) leaves C>D.
                   PathOccurrence pathOfInterestMinusSubPath = subtract(path, (PathOccurrence)subPath);
                   int result = getConsumptionStatus(pathOfInterestMinusSubPath, isUpStream, checkConsumeX, nch);
                   log.debug("we have a found an itermediate path, and master of this subpath is himself havinf the follo"
                                     + "eing status with the parent:" + result);
                   if (result == 2) {
                       if (checkConsumeX) {
                           log.debug("return PARTIALLY_CONSUMED");
                           return 1;
                       }
                       log.debug("link found, return CONSUMED");
                       return 2;
                   }

                   // Only the first valid link in the sub-context search decides. A remainder that
                   // is not fully consumed returns 1 at once.
                   log.debug("return PARTIALLY_CONSUMED");
                   return 1;
               }
           }
       }
       log.debug("return NOT_CONSUMED");

       return 0;
   }

   /**
    * Batch status. It returns two rows, row 0 for upstream and row 1 for downstream, each null
    * unless requested. Each row holds 0, 1 or 2 per path as in the single-path method, with
    * partialPaths[i] turning a 2 into 1. Returns null for a null input; partialPaths must be as
    * long as paths.
    */
   @Override
   public int[][] getConsumptionStatus(PathOccurrence[] paths, boolean[] partialPaths, boolean isComputeUpstream, boolean isComputeDownstream,
           NCServerHolder upstream_nch, NCServerHolder downstream_nch) throws WTException {

       log.debug("getConsumptionStatus(PathOccurrence[] paths ...): [Start]");
       if (paths == null) {
           return (int[][])null;
       }

       if (log.isDebugEnabled()) {
           log.debug("PathOccurrence[] paths : ");
           for (int i = 0; i < paths.length; i++) {
               log.debug(WTAssociativityHelper.dumpPathOccurrence(paths[i]));
           }
           log.debug("booelan[] partialPaths: "+ Arrays.toString(partialPaths));
           log.debug("booelan isComputeUpstream: "+ isComputeUpstream);
           log.debug("booelan isComputeDownstream: "+ isComputeDownstream);
           log.debug("NCServerHolder upstream_nch: "+ upstream_nch);
           log.debug("NCServerHolder downstream_nch: "+ downstream_nch);
       }

       log.debug("Find persisted paths in same context");
       // Both lookups run for all paths. Their results are merged per path, so a path can have
       // persisted matches in both modes.
       Map<PathOccurrence, List<PathOccurrence>> path2PersistedPathsInSameContext = findPersistedPath(paths, false);
       Map<PathOccurrence, List<PathOccurrence>> path2PersistedPathsInDiffContext = findPersistedPath(paths, true);

       // Persisted paths found by sub context go into one set, so the code below can tell a link
       // on the path itself from a link on one of its sub paths.
       Set<PathOccurrence> setOfPersistedPathsInDifferentContexts = new HashSet<PathOccurrence>();
       PathOccurrence[][] persistedPaths = new PathOccurrence[paths.length][];
       for (int i = 0; i < paths.length; i++) {
           PathOccurrence path = paths[i];
           Set<PathOccurrence> allPersistedPaths = new HashSet<PathOccurrence>();

           List persistedPathsInSameContext = path2PersistedPathsInSameContext.get(path);
           if (persistedPathsInSameContext != null) {
               allPersistedPaths.addAll(persistedPathsInSameContext);
           }

           List persistedPathsInDiffContext = path2PersistedPathsInDiffContext.get(path);
           if (persistedPathsInDiffContext != null) {
               allPersistedPaths.addAll(persistedPathsInDiffContext);
               setOfPersistedPathsInDifferentContexts.addAll(persistedPathsInDiffContext);
           }

           if (!allPersistedPaths.isEmpty()) {
               persistedPaths[i] = ((PathOccurrence[])allPersistedPaths.toArray(new PathOccurrence[allPersistedPaths.size()]));
           }
       }

       int[][] consumexStatus = new int[2][];
       if (isComputeUpstream) {
           log.debug("Compute upstream consumption status");
           consumexStatus[0] = getConsumptionStatusWithPersistedPath(paths, persistedPaths, setOfPersistedPathsInDifferentContexts,
                   true, partialPaths, upstream_nch);
       }

       if (isComputeDownstream) {
           log.debug("Compute downstream consumption status");
           consumexStatus[1] = getConsumptionStatusWithPersistedPath(paths, persistedPaths, setOfPersistedPathsInDifferentContexts,
                   false, partialPaths, downstream_nch);
       }
       log.debug("getConsumptionStatus(PathOccurrence[] paths ...): [End]");
       return consumexStatus;
   }

   /**
    * Queries and validates all links of all persisted paths in one pass each. The first loop
    * gathers, per path, the remainder above the first sub-context path that has a valid link, and
    * those remainders are evaluated together by one recursive batch call. The second loop then
    * lets the first persisted path with a valid link decide each status.
    */
   private int[] getConsumptionStatusWithPersistedPath(PathOccurrence[] paths, PathOccurrence[][] persistedPaths, Set<PathOccurrence> setOfPersistedPathsInDifferentContexts,
                                                       boolean isConsumex, boolean[] partialPaths, NCServerHolder nch)
           throws WTException {

       if (log.isDebugEnabled()) {
           log.debug("getConsumptionStatusWithPersistedPath(PathOccurrence[] paths ...): [Start]");
       }
       int[] consumexStatus = new int[paths.length];
       for (int i = 0; i < paths.length; i++) {
           consumexStatus[i] = 0;
       }
       if (persistedPaths == null) {
           return consumexStatus;
       }

       WTKeyedMap persisted2Links = queryConsumptionLinks(persistedPaths, isConsumex);
       if ((persisted2Links == null) || (persisted2Links.isEmpty())) {
           return consumexStatus;
       }

       Map<ConsumptionLink, Boolean> allConsumexWithValidationResult = validateConsumptionLinks(persisted2Links.values(), isConsumex,nch);

       List paths2Compute = new ArrayList();
       List partialFlags = new ArrayList();
       for (int i = 0; i < paths.length; i++) {
           PathOccurrence[] persistedPathsAtIndex = persistedPaths[i];
           PathOccurrence path2Evaluate = paths[i];
           if ((path2Evaluate == null) || (persistedPathsAtIndex == null)) {
               continue;
           }
           for (int j = 0; j < persistedPathsAtIndex.length; j++) {
               PathOccurrence persistedPathAtIndex = persistedPathsAtIndex[j];
               if (setOfPersistedPathsInDifferentContexts.contains(persistedPathAtIndex)) {
                   WTCollection consumexAtIndex = (WTCollection)persisted2Links.get(persistedPathAtIndex);
                   boolean addPath = false;
                   if (consumexAtIndex != null) {
                       for (Iterator iter = consumexAtIndex.persistableIterator(); iter.hasNext();) {
                           ConsumptionLink link = (ConsumptionLink)iter.next();
                           // Every link in persisted2Links has an entry here, because the
                           // validation map was built from the same values.
                           if (((Boolean)allConsumexWithValidationResult.get(link)).booleanValue()) {
                               addPath = true;
                               break;
                           }
                       }
                       if (addPath) {
                           paths2Compute.add(subtract(path2Evaluate, persistedPathAtIndex));
                           partialFlags.add(Boolean.valueOf(partialPaths[i]));
                           break;
                       }
                   }
               }
           }
        }
       Map<PathOccurrence, Integer> remainingPathConsumexStatus = null;
       if (!paths2Compute.isEmpty()) {
           PathOccurrence[] paths4Evaluation = (PathOccurrence[])paths2Compute.toArray(new PathOccurrence[paths2Compute.size()]);
           boolean[] partialPaths4Evaluation = new boolean[partialFlags.size()];
           for (int i = 0; i < partialFlags.size(); i++) {
               partialPaths4Evaluation[i] = ((Boolean)partialFlags.get(i)).booleanValue();
           }

           int[] remainingPathConsumexStatusArray = null;
           int[][] tmpConsumexStatus;
           if (isConsumex) {
               // The recursion uses the same holder for both sides and computes only the row it
               // needs.
               tmpConsumexStatus = getConsumptionStatus(paths4Evaluation, partialPaths4Evaluation, true, false, nch, nch);
               remainingPathConsumexStatusArray = tmpConsumexStatus[0];
           } else {
               tmpConsumexStatus = getConsumptionStatus(paths4Evaluation, partialPaths4Evaluation, false, true, nch, nch);
               remainingPathConsumexStatusArray = tmpConsumexStatus[1];
           }
           remainingPathConsumexStatus = new HashMap();
           for (int i = 0; i < paths4Evaluation.length; i++) {
               remainingPathConsumexStatus.put(paths4Evaluation[i], Integer.valueOf(remainingPathConsumexStatusArray[i]));
           }
       }

       for (int i = 0; i < paths.length; i++) {
           PathOccurrence[] persistedPathsAtIndex = persistedPaths[i];
           PathOccurrence path2Evaluate = paths[i];
           if ((path2Evaluate != null) && (persistedPathsAtIndex != null)) {
               if (log.isDebugEnabled()) {
                   log.debug("processing orignal path: " + WTAssociativityHelper.dumpPathOccurrence(path2Evaluate));
               }
               for (int j = 0; j < persistedPathsAtIndex.length; j++) {
                   PathOccurrence persistedPathAtIndex = persistedPathsAtIndex[j];

                   WTCollection consumexAtIndex = (WTCollection)persisted2Links.get(persistedPathAtIndex);
                   if (log.isDebugEnabled()) {
                       log.debug("processing persisted path: " + WTAssociativityHelper.dumpPathOccurrence(persistedPathAtIndex));
                       log.debug("processing : " + ((consumexAtIndex == null) ? null : Integer.valueOf(consumexAtIndex.size())) + " consumption links for above perisisted path");
                   }
                   boolean isValidExists = false;
                   if (consumexAtIndex != null) {
                       for (Iterator iter = consumexAtIndex.persistableIterator(); iter.hasNext();) {
                           ConsumptionLink link = (ConsumptionLink)iter.next();
                           if (log.isDebugEnabled()) {
                               log.debug("processing consumption link : " + link);
                           }
                           boolean valid = ((Boolean)allConsumexWithValidationResult.get(link)).booleanValue();
                           if (valid) {
                               isValidExists = true;
                               PathOccurrence tailforValidPath = persistedPathAtIndex;

                               if (setOfPersistedPathsInDifferentContexts.contains(tailforValidPath)) {
                                   log.debug("link is in different context");

                                   PathOccurrence path2Evaluate2LeftMinusSubPath = subtract(path2Evaluate, persistedPathAtIndex);

                                   // Stays -1 when no remainder was evaluated, which the check
                                   // below turns into 1.
                                   int result = -1;
                                   if (remainingPathConsumexStatus != null) {
                                       result = ((Integer)remainingPathConsumexStatus.get(path2Evaluate2LeftMinusSubPath)).intValue();
                                   }
                                   if (log.isDebugEnabled()) {
                                       log.debug("we have a found an itermediate path, and master of this subpath is itself having the fo"
                                                         + "llowing status with the parent:" + result);
                                   }

                                   // A sub-context link gives 2 only when the remainder above it
                                   // is fully consumed and the path is not marked partial;
                                   // otherwise it gives 1.
                                   if ((result == 2) && (!partialPaths[i])) {
                                       log.debug("link found, return CONSUMED");
                                       consumexStatus[i] = 2;
                                    } else {
                                       log.debug("return PARTIALLY_CONSUMED");
                                       consumexStatus[i] = 1;
                                    }
                                } else {
                                   log.debug("link is in same context");
                                   // A link on the path itself gives 2, or 1 when the path is
                                   // marked partial.
                                   if (partialPaths[i]) {
                                       log.debug("return PARTIALLY_CONSUMED");
                                       consumexStatus[i] = 1;
                                   } else {
                                       log.debug("return CONSUMED");
                                       consumexStatus[i] = 2;
                                   }
                               }
                               break;
                           }
                       }
                   }
                   if (isValidExists) {
                       break;
                   }
               }
           } else {
               consumexStatus[i] = 0;
           }
       }
       if (log.isDebugEnabled()) {
           log.debug("getConsumptionStatusWithPersistedPath(PathOccurrence[] paths ...): [End]");
       }
       return consumexStatus;
   }

   /**
    * Flattens the persisted paths, drops nulls, and navigates consumption links for all of them in
    * one call, keyed by persisted path. The role is 'upstream' when isConsumes is true. With no
    * paths, an empty map is returned and nothing is queried.
    */
   private WTKeyedMap queryConsumptionLinks(PathOccurrence[][] persistedPaths, boolean isConsumes)
           throws WTException {
       if (log.isDebugEnabled()) {
           log.debug("queryConsumptionLinks(PathOccurrence[][] persistedPaths ...): [Start]");
           log.debug("isConsumes: " + isConsumes);
       }
       WTCollection path2Evaluate = new WTArrayList(persistedPaths.length);
       for (int i = 0; i < persistedPaths.length; i++) {
           if (persistedPaths[i] == null) {
               continue;
           }
           for (int j = 0; j < persistedPaths[i].length; j++) {
               PathOccurrence path = persistedPaths[i][j];
               if (path != null) {
                   path2Evaluate.add(path);
               }
           }
       }
       WTKeyedMap persisted2Consumptions = new WTKeyedHashMap();
       if (!path2Evaluate.isEmpty()) {
           String consumptionRole = null;
           if (isConsumes) {
               consumptionRole = "upstream";
           } else {
               consumptionRole = "downstream";
           }
           persisted2Consumptions = WTAssociativityHelper.navigateLinks(path2Evaluate, consumptionRole, ConsumptionLink.class, false, true);
       }
       if (log.isDebugEnabled()) {
           if (persisted2Consumptions != null) {
               log.debug("found consumption links: " + persisted2Consumptions.size());
           }
           log.debug("queryConsumptionLinks(PathOccurrence[][] persistedPaths ...): [End]");
       }
       return persisted2Consumptions;
   }

   /**
    * Flattens the link collections, which are the values of the keyed map, into one list for the
    * batched config-spec check. A link reached from two paths is listed twice but has one key in
    * the result.
    */
   private Map<ConsumptionLink, Boolean> validateConsumptionLinks(Collection links, boolean isConsumes, NCServerHolder nch)
           throws WTException {
       List allCLinkList = new ArrayList();
       for (Iterator iter = links.iterator(); iter.hasNext();) {
           WTCollection clinks = (WTCollection)iter.next();
           Iterator iterator = clinks.persistableIterator();
           while (iterator.hasNext()) {
               ConsumptionLink clink = (ConsumptionLink)iterator.next();
               allCLinkList.add(clink);
           }
       }
       Map results = validateConsumptionLinkConfigSpec(allCLinkList, isConsumes,nch);
       return results;
   }

   /**
    * Removes from the start of path as many levels as subtracted has. Example: path A>B>C>D minus
    * X>Y (two levels) gives C>D. The path must be longer than the part subtracted, or this fails
    * with a NullPointerException.
    */
   private PathOccurrence subtract(PathOccurrence path, PathOccurrence subtracted) {
       PathOccurrence resultPath = path.getSubPath();


       while (subtracted.getSubPath() != null) {
           subtracted = subtracted.getSubPath();
           resultPath = resultPath.getSubPath();
       }
       return resultPath;
   }


   /**
    * Joins two paths when origin's used master is the parent part at pathToAdd's root usage.
    * pathToAdd is cloned into origin's context, and the deepest sub path reached from the clone is
    * given origin as its sub path. If the paths do not join, or a lookup throws, pathToAdd is
    * returned unchanged; a failed clone gives null.
    */
   private PathOccurrence addPath(PathOccurrence origin, PathOccurrence pathToAdd) {
       try {
           UsesOccurrence originUses = WTAssociativityHelper.getUsesOccurrence(origin);
           UsesOccurrence pathToAddUses = WTAssociativityHelper.getUsesOccurrence(getRoot(pathToAdd));

           OccurrenceableLink originLink = (OccurrenceableLink) originUses.getLinkReference().getObject();
		ObjectReference masterUse = (ObjectReference) originLink.getRoleBObjectRef();

           OccurrenceableLink pathToAddLink = (OccurrenceableLink) pathToAddUses.getLinkReference().getObject();
           WTPart pathToAddRoot = (WTPart) pathToAddLink.getRoleAObject();

		if (!masterUse.equals(pathToAddRoot.getMasterReference()))
			return pathToAdd;
       } catch(Exception e) {
           return pathToAdd;
       }


       PathOccurrence newPath = null;
       try {
           newPath = clonePath(pathToAdd, origin.getContext());
           getRoot(newPath).setSubPath(origin);
           return newPath;
       } catch (WTPropertyVetoException wtve) {
           wtve.printStackTrace();
       } catch (WTException we) {
           we.printStackTrace();
       }
       return null;
   }

   /**
    * Follows sub paths to the last level, the one without a sub path. Here 'root' means that
    * deepest level.
    */
   private PathOccurrence getRoot(PathOccurrence path) {
       PathOccurrence root = path;
       while (root.getSubPath() != null) {
           root = root.getSubPath();
       }
       return root;
   }

   /**
    * True when persiable, or its master if it is an iteration, equals mastered. For a path, it is
    * true when the parent part at any level's usage has that master, checked from the head down.
    * Exceptions are printed and give false.
    */
   private boolean containMastered(Persistable persiable, Mastered mastered)
   {
       try {
           Object checkSubject = persiable;
           if ((checkSubject instanceof Iterated)) {
               checkSubject = ((Iterated)checkSubject).getMaster();
           }
           if (!(checkSubject instanceof PathOccurrence)) {
               return checkSubject.equals(mastered);
           }
           PathOccurrence path = (PathOccurrence)checkSubject;
           UsesOccurrence usesObj = WTAssociativityHelper.getUsesOccurrence(path);
           if (usesObj == null) {
               return false;
           }
           if (PersistenceHelper.isEquivalent(mastered, ((Iterated)((OccurrenceableLink)usesObj.getLinkReference().getObject()).getRoleAObject()).getMaster())) {
               return true;
           }
           PathOccurrence subPath = path.getSubPath();
           if (subPath == null) {
               return false;
           }
           return containMastered(subPath, mastered);
       }
       catch (Exception e) {
           e.printStackTrace(); }
       return false;
   }

   /**
    * Builds a non-persistent copy of the head path with the given context, or the original context
    * when none is given. The copy keeps the same uses, uses reference and sub-path reference, and
    * copies persist info before makeNonPersistent. The loop visits each sub path, but only the
    * first copy is returned.
    */
   private PathOccurrence clonePath(PathOccurrence path, PathOccurrenceMasterContext context)
   {
       try
       {
           PathOccurrence newPath = null;
           PathOccurrence subPath = null;
           while (path != null) {
               newPath = (PathOccurrence)path.getClass().newInstance();
               if (context != null)
                   newPath.setContext(context);
               else {
                   newPath.setContextReference(path.getContextReference());
               }
               newPath.setUses(path.getUses());
               newPath.setUsesReference(path.getUsesReference());
               newPath.setSubPathReference(path.getSubPathReference());
               newPath.setPersistInfo(path.getPersistInfo());
               PersistenceHelper.makeNonPersistent(newPath);
               if (subPath == null) {
                   subPath = newPath;
               }
               path = path.getSubPath();
           }
           return subPath;
       } catch (Exception e) {
           e.printStackTrace();
        }
       return null;
   }

   /**
    * Collects valid links, meaning a valid path that passes the criteria, on the persisted match
    * in the same context. Only when none are found does it search persisted paths by sub context.
    * The two role branches differ only in the role name navigated.
    */
   private WTCollection findAllConsumptionFromConsumex(PathOccurrence path, boolean isUpstream, NCServerHolder downstream_nc_server_holder)
           throws WTException {
       log.debug("in findAllConsumptionFromConsumex");

       WTArrayList validConsumx = new WTArrayList();
       WTCollection collectionOfMatchingPath = findPersistedPath(path, false);
       Iterator iter = collectionOfMatchingPath.persistableIterator();
       log.debug("look for a pesisted path:" + collectionOfMatchingPath.size());
       PathOccurrence pathOfInterest;
       QueryResult qr2;
       while (iter.hasNext()) {
           pathOfInterest = (PathOccurrence)iter.next();
           qr2 = null;
           if (isUpstream) {
               qr2 = PersistenceHelper.manager.navigate((Persistable)pathOfInterest, "upstream", ConsumptionLink.class, false);


               while (qr2.hasMoreElements()) {
                   ConsumptionLink cLink = (ConsumptionLink)qr2.nextElement();
                   boolean validConsumex = validateConsumptionLinkPath(cLink, isUpstream);
                   if ((validConsumex) && (validateConsumptionLinkConfigSpec(cLink, isUpstream, downstream_nc_server_holder))) {
                       validConsumx.add(cLink);
                   }
               }
           } else {
               qr2 = PersistenceHelper.manager.navigate((Persistable)pathOfInterest, "downstream", ConsumptionLink.class, false);
               while (qr2.hasMoreElements()) {
                   ConsumptionLink cLink = (ConsumptionLink)qr2.nextElement();
                   boolean validConsumex = validateConsumptionLinkPath(cLink, isUpstream);
                   if ((validConsumex) && (validateConsumptionLinkConfigSpec(cLink, isUpstream, downstream_nc_server_holder))) {
                       validConsumx.add(cLink);
                   }
               }
           }
       }
       if (validConsumx.size() > 0) {
           log.debug("found something:" + validConsumx.size());
           return validConsumx;
       }
       collectionOfMatchingPath = findPersistedPath(path, true);
       iter = collectionOfMatchingPath.persistableIterator();
       log.debug("look for a pesisted path:" + collectionOfMatchingPath.size());

       while (iter.hasNext()) {
           pathOfInterest = (PathOccurrence)iter.next();
           qr2 = null;
           if (isUpstream) {
               log.debug("navigating upstream:" + pathOfInterest.getPersistInfo().getObjectIdentifier());
               qr2 = PersistenceHelper.manager.navigate((Persistable)pathOfInterest, "upstream", ConsumptionLink.class, false);


               while (qr2.hasMoreElements()) {
                   ConsumptionLink cLink = (ConsumptionLink)qr2.nextElement();
                   boolean validConsumex = validateConsumptionLinkPath(cLink, isUpstream);
                   if ((validConsumex) && (validateConsumptionLinkConfigSpec(cLink, isUpstream, downstream_nc_server_holder))) {
                       validConsumx.add(cLink);
                   }
               }
           } else {
               log.debug("navigating downstream:" + pathOfInterest.getPersistInfo().getObjectIdentifier());
               qr2 = PersistenceHelper.manager.navigate((Persistable)pathOfInterest, "downstream", ConsumptionLink.class, false);
               while (qr2.hasMoreElements()) {
                   ConsumptionLink cLink = (ConsumptionLink)qr2.nextElement();
                   boolean validConsumex = validateConsumptionLinkPath(cLink, isUpstream);
                   if ((validConsumex) && (validateConsumptionLinkConfigSpec(cLink, isUpstream, downstream_nc_server_holder))) {
                       validConsumx.add(cLink);
                   }
               }
           }
       }
       log.debug("found :" + validConsumx.size());
       return validConsumx;
   }

   /**
    * The sub-context lookup runs only if some input has no same-context match, and is used only
    * for those inputs. Returns a map from input path to its valid links; inputs with none get no
    * key.
    */
   private Map<PathOccurrence, List<ConsumptionLink>> findAllConsumptionFromConsumex(PathOccurrence[] paths, boolean isUpstream, NCServerHolder nch)
   throws WTException {

       log.debug("in findAllConsumptionFromConsumex");

       log.debug("Find persisted paths in same context");
       Map<PathOccurrence, List<PathOccurrence>> path2PersistedPathsInSameContext = findPersistedPath(paths, false);
       List<PathOccurrence> getPathsNotPersistedInSameContext = new ArrayList<PathOccurrence>(paths.length);
       for (PathOccurrence path : path2PersistedPathsInSameContext.keySet()) {
           if (path2PersistedPathsInSameContext.get(path) == null) {
               getPathsNotPersistedInSameContext.add(path);
           }
       }
       Map<PathOccurrence, List<PathOccurrence>> path2PersistedPathsInDiffContext = null;
       if (!getPathsNotPersistedInSameContext.isEmpty()) {
           log.debug("Find persisted paths with different context");
           path2PersistedPathsInDiffContext = findPersistedPath(paths, true);
       }

       PathOccurrence[][] persistedPaths = new PathOccurrence[paths.length][];
       for (int i = 0; i < paths.length; i++) {
           PathOccurrence path = paths[i];
           List currentPathList = path2PersistedPathsInSameContext.get(path);
           if ((currentPathList == null) && (path2PersistedPathsInDiffContext != null)) {
               currentPathList = path2PersistedPathsInDiffContext.get(path);
           }
           if (currentPathList != null) {
               persistedPaths[i] = ((PathOccurrence[])currentPathList.toArray(new PathOccurrence[currentPathList.size()]));
            }
       }

       Map<PathOccurrence, List<ConsumptionLink>> result = new HashMap();

       WTKeyedMap persisted2Links = queryConsumptionLinks(persistedPaths, isUpstream);

	if (persisted2Links == null || persisted2Links.isEmpty())
		return result;
       Map<ConsumptionLink, Boolean> allConsumexWithValidationResult = validateConsumptionLinks(persisted2Links.values(), isUpstream,nch);

       for (int i = 0; i < paths.length; i++) {
           PathOccurrence masterPath = paths[i];
           PathOccurrence[] persistedPathsAtIndex = persistedPaths[i];
           if ((masterPath != null) && (persistedPathsAtIndex != null)) {
               for (int j = 0; j < persistedPathsAtIndex.length; j++) {
                   PathOccurrence persistedPathAtIndex = persistedPathsAtIndex[j];
                   WTCollection consumexAtIndex = (WTCollection)persisted2Links.get(persistedPathAtIndex);
                   if (consumexAtIndex != null) {
                       for (Iterator iter = consumexAtIndex.persistableIterator(); iter.hasNext();) {
                           ConsumptionLink link = (ConsumptionLink)iter.next();
                           if (((Boolean)allConsumexWithValidationResult.get(link)).booleanValue()) {
                               List consumexList = (List)result.get(masterPath);
                               if (consumexList == null) {
                                   consumexList = new ArrayList();
                                   result.put(masterPath, consumexList);
                               }
                               consumexList.add(link);
                           }
                       }
                   }
               }
           }
       }
       log.debug("found :" + result.size());
       return result;
   }

   /**
    * With no config specs in the holder every link passes. Otherwise each level of the chosen end
    * must resolve to a uses occurrence under the criteria, with one lookup per level.
    */
   private boolean validateConsumptionLinkConfigSpec(ConsumptionLink link, boolean isUpstream, NCServerHolder nch) {
       if (!NCServerHolder.doesNavigationCriteriaContainConfigSpecs(nch)) {
           return true;
       }
       PathOccurrence pathOfInterest = null;
       if (isUpstream) {
           pathOfInterest = link.getUpstream();
       } else {
           pathOfInterest = link.getDownstream();
       }
       for (PathOccurrence subPath = pathOfInterest; subPath != null; subPath = subPath.getSubPath()) {
           UsesOccurrence usesOccurrence = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(subPath, nch);
           if (usesOccurrence == null) {
               return false;
           }
       }

       return true;
   }

   /**
    * Batch version. It gathers the distinct sub paths of all chosen ends, resolves them in one
    * call, and marks a link false at its first level with no occurrence. paths.contains is a
    * linear scan, so gathering grows with the square of the sub-path count.
    */
   private Map<ConsumptionLink, Boolean> validateConsumptionLinkConfigSpec(List<ConsumptionLink> allCLinkList, boolean isUpstream, NCServerHolder nch) {
       if (log.isDebugEnabled()) {
           log.debug("validateConsumptionLinkConfigSpec(List<ConsumptionLink> allCLinkList ...): [Start]");
           log.debug("validating for " + allCLinkList.size() + " paths");
           log.debug("isConsumes: " + isUpstream);
       }
       Map<ConsumptionLink, Boolean> result = new HashMap();
       if (!NCServerHolder.doesNavigationCriteriaContainConfigSpecs(nch)) {
           for (ConsumptionLink link : allCLinkList) {
               result.put(link, Boolean.valueOf(true));
           }
           return result;
           }
       List paths = new ArrayList(allCLinkList.size());
       for (ConsumptionLink link : allCLinkList) {
           PathOccurrence pathOfInterest = null;
           if (isUpstream)
             pathOfInterest = link.getUpstream();
        else {
               pathOfInterest = link.getDownstream();
           }
           for (PathOccurrence subPath = pathOfInterest; subPath != null; subPath = subPath.getSubPath()) {
               if (!paths.contains(subPath)) {
                   paths.add(subPath);
                }
           }
       }
       Map<PathOccurrence, UsesOccurrence> resultsMap = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(paths, nch);


       for (ConsumptionLink link : allCLinkList) {
           PathOccurrence pathOfInterest = null;
           if (isUpstream)
             pathOfInterest = link.getUpstream();
        else {
               pathOfInterest = link.getDownstream();
           }
           if (log.isDebugEnabled()) {
               log.debug("validating for link: " + WTAssociativityHelper.dumpPathOccurrence(pathOfInterest));
        }
           Boolean validResult = Boolean.valueOf(true);
           for (PathOccurrence subPath = pathOfInterest; subPath != null; ) {
               UsesOccurrence usesOccurrence = (UsesOccurrence)resultsMap.get(subPath);
               if (usesOccurrence != null) {
                   subPath = subPath.getSubPath(); continue;
               }
               if (log.isDebugEnabled()) {
                   log.debug("found a invalid occurrence. setting false for path: " + WTAssociativityHelper.dumpPathOccurrence(subPath));
                }
               validResult = Boolean.valueOf(false);
               break;
            }
           result.put(link, validResult);
       }

       log.debug("validateConsumptionLinkConfigSpec(List<ConsumptionLink> allCLinkList ...): [End]");
       return result;
   }

   /**
    * Checks that every level of the chosen end has uses occurrences, each with a usage link. At
    * the first level failing this, the link is deleted from the database before false is returned.
    * A WTException is printed and gives false without deleting.
    */
   private boolean validateConsumptionLinkPath(ConsumptionLink link, boolean isUpstream)
   {
       PathOccurrence pathOfInterest = null;
       if (isUpstream)
         pathOfInterest = link.getUpstream();
      else {
           pathOfInterest = link.getDownstream();
       }
       try {
           PathOccurrence subPath = pathOfInterest;
           while (subPath != null)
           {
               QueryResult qrForAssemblyUsages = OccurrenceHelper.service.getUsesOccurrences(subPath);
               if ((qrForAssemblyUsages == null) || (qrForAssemblyUsages.size() == 0)) {
                   PersistenceHelper.manager.delete(link);
                   return false;
               }
               while (qrForAssemblyUsages.hasMoreElements()) {
                   PartUsesOccurrence occurrence = (PartUsesOccurrence)qrForAssemblyUsages.nextElement();
                   if (occurrence == null) {
                       PersistenceHelper.manager.delete(link);
                       return false;
                   }
                   if (occurrence.getLink() == null) {
                       PersistenceHelper.manager.delete(link);
                       return false;
                   }

               }

               subPath = subPath.getSubPath();
           }
           return true;
       } catch (OccurrenceException e) {
           e.printStackTrace();
       } catch (WTException e) {
           e.printStackTrace();
        }
       return false;
   }

   /**
    * Returns the other-end paths of valid links on the same-context persisted match. If there are
    * none, each sub-context path that has links is tried next. Its remainder is evaluated with
    * checkConsumeX; when that gives 1 or 2, the remainder's own other-end paths are found
    * recursively and joined with each link end through addPath. No criteria are checked here.
    */
   private WTCollection findConsumexFromConsumex(PathOccurrence path, boolean isUpstream)
           throws WTException {
       log.debug("in findConsumexFromConsumex");

       WTArrayList clinks = new WTArrayList();
       WTCollection collectionOfMatchingPath = findPersistedPath(path, false);
       Iterator iter = collectionOfMatchingPath.persistableIterator();
       log.debug("look for a pesisted path:" + collectionOfMatchingPath.size());
       while (iter.hasNext()) {
           PathOccurrence pathOfInterest = (PathOccurrence)iter.next();
           QueryResult qr2 = null;
           if (isUpstream) {
               qr2 = PersistenceHelper.manager.navigate((Persistable)pathOfInterest, "upstream", ConsumptionLink.class, false);
               while (qr2.hasMoreElements()) {
                   ConsumptionLink cLink = (ConsumptionLink)qr2.nextElement();
                   boolean validConsumex = validateConsumptionLinkPath(cLink, isUpstream);
                   if (validConsumex) {
                       clinks.add((PathOccurrence) cLink.getUpstream());
                   }
               }
           } else {
               qr2 = PersistenceHelper.manager.navigate((Persistable)pathOfInterest, "downstream", ConsumptionLink.class, false);
               while (qr2.hasMoreElements()) {
                   ConsumptionLink cLink = (ConsumptionLink)qr2.nextElement();
                   boolean validConsumex = validateConsumptionLinkPath(cLink, isUpstream);
                   if (validConsumex) {
                       clinks.add((PathOccurrence) cLink.getDownstream());
                   }
               }
           }
       }
       if (clinks.size() > 0) {
           log.debug("found something:" + clinks.size());
           return clinks;
       }
       log.debug("found nothing, let's look if we have a path by composition");
       iter = findPersistedPath(path, true).persistableIterator();
       if (iter == null) {
           return clinks;
       }
       while (iter.hasNext()) {
           PathOccurrence subPath = (PathOccurrence)iter.next();

           QueryResult qr2 = null;
           if (isUpstream) {
               qr2 = PersistenceHelper.manager.navigate((Persistable)subPath, "upstream", ConsumptionLink.class);
           } else {
               qr2 = PersistenceHelper.manager.navigate((Persistable)subPath, "downstream", ConsumptionLink.class);
           }
           // In this branch links are counted without validateConsumptionLinkPath, so nothing is
           // deleted at this step.
           if (qr2.hasMoreElements()) {
               PathOccurrence pathToGetConsumptionLinkFrom = subtract(path, subPath);
               int result = getConsumptionStatus(pathToGetConsumptionLinkFrom, isUpstream, true);
               if ((result == 1) || (result == 2))
             {
                   WTCollection availablePaths = findConsumexFromConsumex(pathToGetConsumptionLinkFrom, isUpstream);
                  QueryResult qr;
                   if (isUpstream)
                     qr = PersistenceHelper.manager.navigate((Persistable)subPath, "upstream", ConsumptionLink.class, false);
                  else {
                       qr = PersistenceHelper.manager.navigate((Persistable)subPath, "downstream", ConsumptionLink.class, false);
                   }

                  while (qr.hasMoreElements()) {
                       ConsumptionLink link = (ConsumptionLink)qr.nextElement();
                      for (Iterator availablePathsIter = availablePaths.persistableIterator(); availablePathsIter.hasNext(); ) {
                           PathOccurrence availablePath = (PathOccurrence)availablePathsIter.next();
                           log.debug("found something");
                           if (isUpstream)
                             clinks.add(addPath(availablePath, (PathOccurrence)link.getUpstream()));
                          else {
                               clinks.add(addPath(availablePath, (PathOccurrence)link.getDownstream()));
                           }
                       }
                   }
               }
           }
       }
       return clinks;
   }

   /**
    * Walks the path from its head, level by level. At each level, the parent part of the usage is
    * checked for a consumable equivalence link whose other end's master appears in targetObject.
    * The first match ends the walk and its master becomes the new context. Each visited level is
    * appended to fragmentToReturn; if the walk ends without a match the fragments are cleared and
    * null results.
    */
   private Persistable _truncatePathToConsumableLink(PathOccurrence path, NCServerHolder nch, boolean isUpstream,
		   Persistable targetObject, boolean processTargetAsUpstream, List<PathOccurrence> fragmentToReturn)
			throws WTException {
       log.debug("in truncateToNearestConsumable");
       boolean found = false;
       PathOccurrenceMasterContext pathContext = null;
       if (fragmentToReturn == null) {
           fragmentToReturn = new LinkedList();
       }
       UsesOccurrence usesOccur = null;
       try {
           // The upstream side reads the occurrence directly from the path, and the downstream
           // side resolves it through the criteria.
           if (isUpstream)
             usesOccur = WTAssociativityHelper.getUsesOccurrence(path);
           else {
               usesOccur = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(path, nch);
           }
           if (usesOccur != null) {
               OccurrenceableLink link = (OccurrenceableLink)usesOccur.getLinkReference().getObject();
               Iterated checkSubject = (Iterated)link.getRoleAObject();
               QueryResult qr = getDataAccess().getEquivalenceLinks(checkSubject, processTargetAsUpstream);
               while (qr.hasMoreElements()) {
                   EquivalenceLink equivLink = (EquivalenceLink)qr.nextElement();
                   if (equivLink.getIsConsumable()) {
                       log.debug("the link is consumable");
                       boolean isCommon = false;
                       if (processTargetAsUpstream) {
                           isCommon = containMastered(targetObject, equivLink.getUpstream().getMaster());
                       } else {
                           isCommon = containMastered(targetObject, equivLink.getDownstream().getMaster());
                       }
                       if (isCommon) {
                           log.debug("and is common");
                           fragmentToReturn.add(path); found = true;
                           // The matched parent part's master must be a
                           // PathOccurrenceMasterContext, since it becomes the context of the
                           // rebuilt path.
                           pathContext = (PathOccurrenceMasterContext)checkSubject.getMaster();
                           break;
                       }
                       log.debug("but is not common");
                   }
               }
               if (!found) {
                   log.debug("we have found nothing yet, verify a subpath (if any)");
                   ObjectReference nextRef = path.getSubPathReference();
                   PathOccurrence nextPath = null;
                   if (nextRef != null) {
                       nextPath = (PathOccurrence)nextRef.getObject();
                   }
                   if (nextPath != null) {
                       fragmentToReturn.add(path);
                       // The recursion shares fragmentToReturn, so fragments are ordered from the
                       // head down to the matching level.
                       Object initSeed = _truncatePathToConsumableLink(nextPath, nch, isUpstream, targetObject, processTargetAsUpstream, fragmentToReturn);
                       if (initSeed != null)
                         return (Persistable)initSeed;
                   } else {
                       log.debug("no more subpath, and we have found nothing...");
                       fragmentToReturn.clear();
                   }
               }
           }
       } catch (WTPropertyVetoException wtve) {
           wtve.printStackTrace();
           throw new WTException(wtve);
       } catch (OccurrenceException oe) {
           oe.printStackTrace();
           throw new WTException(oe);
       } catch (QueryException qe) {
           qe.printStackTrace();
           throw new WTException(qe);
       }
       Object newPath = (PathOccurrence) constructTruncatedPath(pathContext, fragmentToReturn);
       if (log.isDebugEnabled()) {
           if((newPath instanceof PathOccurrence))
             log.debug("returning the following path:" + WTAssociativityHelper.dumpPathOccurrence((PathOccurrence)newPath));
          else {
               log.debug("returning the following path:" + newPath);
           }
       }
       return (Persistable)newPath;
   }

   /**
    * Rebuilds the fragments as a new chain under pathContext. Each fragment is cloned with only
    * its uses reference and the new context, from the last fragment back to the first, so fragment
    * 0 becomes the head. Example: [F0, F1] gives a clone of F0 whose sub path is a clone of F1.
    */
   private PathOccurrence constructTruncatedPath(PathOccurrenceMasterContext pathContext, List<PathOccurrence> fragmentToReturn) throws WTException {

       if (pathContext == null) {
           return null;
        }
       if (fragmentToReturn.isEmpty()) {
           return null;
        }
       log.debug("we have found something, let's dynamically build a path, with that new context");
       PathOccurrence lastPath = (PathOccurrence)fragmentToReturn.get(0);
       // If the first fragment is already in that context it is returned as it is, sub path
       // included.
       if (PersistenceHelper.isEquivalent(lastPath.getContextReference().getObject(), pathContext)) {
           return lastPath;
        }
       PathOccurrence newPath = null;
       try {
           for (int i = fragmentToReturn.size() - 1; i >= 0; i--) {
               PathOccurrence tmpPath = cloneOccurrenceWithNewContext((PathOccurrence)fragmentToReturn.get(i), pathContext);
               if (newPath != null) {
                   tmpPath.setSubPath(newPath);
                 }
               newPath = tmpPath;
           }
       }
       catch (WTPropertyVetoException e) {
           e.printStackTrace();
           throw new WTException(e);
       } catch (IllegalAccessException e) {
           e.printStackTrace();
           throw new WTException(e);
       } catch (InstantiationException e) {
           e.printStackTrace();
           throw new WTException(e);
        }
       return newPath;
   }

   /**
    * A new unsaved instance of the same class carrying only the uses reference and the new
    * context. The sub path, uses object and persist info are not copied.
    */
   private PathOccurrence cloneOccurrenceWithNewContext(PathOccurrence path, PathOccurrenceMasterContext pathContext)
           throws InstantiationException, IllegalAccessException, WTPropertyVetoException, WTException {
       PathOccurrence tmpPath = (PathOccurrence)path.getClass().newInstance();
       tmpPath.setUsesReference(path.getUsesReference());
       tmpPath.setContextReference(ObjectReference.newObjectReference(pathContext));
       return tmpPath;
   }

   /**
    * Multiplies the occurrence transforms from the last index to the first, each on the right:
    * result = M[n-1] x ... x M[0]. Null entries are skipped, and occurrences without a transform
    * count as identity. Example: entries [T(1,0,0), T(0,2,0)] give T(1,2,0).
    */
   private Matrix4d getAbsoluteTransformationMatrix(LightWeightPath path)
   {
       Matrix4d newUpstreamAbsoluteMatrix = new Matrix4d();
       newUpstreamAbsoluteMatrix.setIdentity();
       for (int i = path.size() - 1; i >= 0; i--) {
           PartUsesOccurrence upstream_uses_occur = (PartUsesOccurrence)path.get(i);
           if (upstream_uses_occur == null) {
               continue;
           }
           Matrix4d upstream_transformationMatrix = new Matrix4d();
           if (!upstream_uses_occur.isHasTransform()) {
               upstream_transformationMatrix.setIdentity();
           } else {
               upstream_transformationMatrix = upstream_uses_occur.toMatrix4d();
           }
           newUpstreamAbsoluteMatrix.mul(upstream_transformationMatrix);
       }
       return newUpstreamAbsoluteMatrix;
   }

   /**
    * Recursive: absolute(path) = absolute(sub path) x local(path). Local is the uses occurrence's
    * transform under the criteria, or identity when it is missing or has no transform. A non-part
    * path, including the null after the last level, gives identity.
    */
   private Matrix4d getAbsoluteTransformationMatrix(PathOccurrence path_occ, NCServerHolder nch) throws WTException, OccurrenceException {
       Matrix4d absoluteMatrix = new Matrix4d();
       absoluteMatrix.setIdentity();
       if (!(path_occ instanceof PartPathOccurrence)) {
           return absoluteMatrix;
       }

       PartUsesOccurrence upstream_uses_occur = (PartUsesOccurrence)WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(path_occ, nch);
       if (upstream_uses_occur != null) {
           if (!upstream_uses_occur.isHasTransform()) {
               absoluteMatrix.setIdentity();
           } else {
               absoluteMatrix = upstream_uses_occur.toMatrix4d();
           }
       }
       Matrix4d absoluteTransformationMatrix = getAbsoluteTransformationMatrix(path_occ.getSubPath(), nch);
       absoluteTransformationMatrix.mul(absoluteMatrix);
       return absoluteTransformationMatrix;
   }

   /**
    * Same recursion, but only this level reads its occurrence from uses_ocurr_map. The sub-path
    * levels go through the criteria-based overload.
    */
   private Matrix4d getAbsoluteTransformationMatrix(PathOccurrence path_occ, Map<PathOccurrence, UsesOccurrence> uses_ocurr_map, NCServerHolder nch) throws WTException, OccurrenceException {
       Matrix4d absoluteMatrix = new Matrix4d();
       absoluteMatrix.setIdentity();
       if (!(path_occ instanceof PartPathOccurrence)) {
           return absoluteMatrix;
       }

       PartUsesOccurrence upstream_uses_occur = (PartUsesOccurrence)uses_ocurr_map.get(path_occ);
       if (upstream_uses_occur != null) {
           if (!upstream_uses_occur.isHasTransform()) {
               absoluteMatrix.setIdentity();
           } else {
               absoluteMatrix = upstream_uses_occur.toMatrix4d();
           }
       }
       Matrix4d absoluteTransformationMatrix = getAbsoluteTransformationMatrix(path_occ.getSubPath(), nch);
       absoluteTransformationMatrix.mul(absoluteMatrix);
       return absoluteTransformationMatrix;
   }

   private boolean hasDecimalPart(double atPart)
   {
       // A remainder above 1.0E-5 counts as decimal. Example: 2.5 gives 0.5 and true; 3.000001
       // gives 0.000001 and false. Negative values give a remainder of zero or less and count as
       // whole.
       double decimal = atPart % 1.0D;
       if(decimal>1.0E-005D) return true; else return false;
   }

   /**
    * Defaults to true and is overwritten at class load. When false, stored equivalence links are
    * not copied onto BOM group alternates.
    */
   private static boolean propagateEquivalenceLinkToAlternateBomGroup = true;
   private static String propagate_equivalencelink_to_alternate_bom_group_str = "com.lorlevik.windchill.associativity.propagateEquivalenceLinkToAlternateBomGroup";

   /**
    * Reads both switches from local properties, each defaulting to true. Any failure stops class
    * loading with ExceptionInInitializerError.
    */
   static
   {
       try {
           wtproperties = WTProperties.getLocalProperties();
           updateDownstreamDefaultRepWhenPartHasOwnerLink = wtproperties.getProperty(update_downstream_default_rep_when_part_has_owner_link_str, true);
           propagateEquivalenceLinkToAlternateBomGroup = wtproperties.getProperty(propagate_equivalencelink_to_alternate_bom_group_str, true);
	} catch (Exception ex) {
	    throw new ExceptionInInitializerError(ex);
	}
   }
   /**
    * Only view-managed downstreams are handled. A downstream currently being linked by
    * adjustDownstreamEquivalenceLink is skipped, which stops the POST_STORE listener from
    * recursing on the links it creates.
    */
   private void propagateEquivalenceLinkToBOMGroup(EquivalenceLink link_obj, TypeFilter filter) throws WTException, WTPropertyVetoException
   {
       if (!propagateEquivalenceLinkToAlternateBomGroup) {
           log.debug("System configured to not propagate equilvalence link to bom group, returning");
           return;
       }

       Iterated otherSideIterated = link_obj.getDownstream();
       if (otherSideIterated instanceof ViewManageable) {
           if (CREATED_EQUIVALENCE_LINK_ID_MAP.contains(PersistenceHelper.getObjectIdentifier(link_obj.getDownstream()))) {
               return;
           }
           adjustDownstreamEquivalenceLink((ViewManageable)otherSideIterated, link_obj, filter);
       }
   }

   /**
    * Creates equivalence links from the upstream of the given link to the
    * other alternate iterations of the downstream's BOM group which are not
    * already equivalent to it. Checked out iterations are only handled through
    * their working copy, and only when checked out by the current user.
    * 
    * @throws WTPropertyVetoException
    */
   private void adjustDownstreamEquivalenceLink(ViewManageable alternative, EquivalenceLink link_obj, TypeFilter filter) throws WTException, WTPropertyVetoException {
       // Alternates are queried by the downstream's class, master, view and both variations.
       Iterator iterAlternates = getDataAccess().getAllAlternateIterationsInBOMGroup(alternative.getClass(),alternative.getMaster(),
				alternative.getView(),
				alternative.getVariation1(),
				alternative.getVariation2(), true).persistableIterator();

       // Existing equivalents are looked up only in the original link's pair of views, so links in
       // other views do not stop a copy.
       ViewReference[][] sourceViewReferences = new ViewReference[1][1];
       sourceViewReferences[0][0] = ViewReference.newViewReference(link_obj.getUpstreamContext());

       ViewReference[][] otherSideViewReferences = new ViewReference[1][1];
       otherSideViewReferences[0][0] = ViewReference.newViewReference(link_obj.getDownstreamContext());

       // Existing equivalents of the upstream are collected as persistables, leaving out
       // checked-out and to-be-checked-in ones. For a checked-out alternate, only a link on its
       // working copy counts as existing.
       QueryResult downstreamEquivies_withUpstreamContext = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findEquivalent(new ObjectReference[] {
   					ObjectReference.newObjectReference(link_obj.getUpstream()) }, sourceViewReferences, otherSideViewReferences, true, true, filter))[0][0];
       Set ALL_EQUIVIES_WITH_UPSTREAM_CONTEXT = new HashSet();
       while (downstreamEquivies_withUpstreamContext.hasMoreElements()) {
           Iterated candidate = (Iterated)downstreamEquivies_withUpstreamContext.nextElement();
           if((candidate instanceof Workable)){
               Workable workableCandidate = (Workable)candidate;
               WorkInProgressState state = workableCandidate.getCheckoutInfo().getState();
               if(state.equals(WorkInProgressState.CHECKED_OUT) || state.equals(WorkInProgressState.TO_CHECKED_IN)){
                   continue;
               }
           }
           ALL_EQUIVIES_WITH_UPSTREAM_CONTEXT.add(candidate);
       }
       WTPrincipal principal = null;
       while (iterAlternates.hasNext()) {
           Iterated theIteration = (Iterated)iterAlternates.next();

           // Alternates already linked, and the upstream itself, are skipped.
           if ((ALL_EQUIVIES_WITH_UPSTREAM_CONTEXT.contains(theIteration)) || (theIteration.equals(link_obj.getUpstream()))) {
               continue;
           }

           if(theIteration instanceof Workable){
               Workable workableTheIteration = (Workable)theIteration;
               WorkInProgressState state = workableTheIteration.getCheckoutInfo().getState();
               if(state.equals(WorkInProgressState.CHECKED_OUT) || state.equals(WorkInProgressState.TO_CHECKED_IN)){
                   // The session principal is read at most once per call, on the first checked-out
                   // alternate.
                   if(principal == null ){
                       principal = SessionHelper.getPrincipal();
                   }
                   // An alternate checked out by someone else aborts the whole propagation, with a
                   // localized error naming it.
                   if( principal != null && !WorkInProgressHelper.isCheckedOut(workableTheIteration, principal)){
                       Object[] message = {((WTObject)theIteration).getDisplayIdentity()};
                       throw new WTException(RESOURCE, "18", message);
                   }
                   Workable copyWorkableTheIteration = (Workable)WorkInProgressHelper.service.workingCopyOf(workableTheIteration);
                   if(copyWorkableTheIteration == null ){
                       continue;
                   }
                   if(ALL_EQUIVIES_WITH_UPSTREAM_CONTEXT.contains(copyWorkableTheIteration)){
                      continue;
                   }
                   theIteration = (Iterated)copyWorkableTheIteration;
               }
           }

           // The new link comes from the original via duplicate, with only the downstream
           // replaced.
           EquivalenceLink newLink = (EquivalenceLink)link_obj.duplicate();
           newLink.setDownstream(theIteration);
           try {
               // The iteration is registered before the save and removed in finally, even when the
               // save throws. Nested POST_STORE calls for this link therefore see it only while
               // the save runs.
               CREATED_EQUIVALENCE_LINK_ID_MAP.add(PersistenceHelper.getObjectIdentifier(theIteration));
               PersistenceHelper.manager.save(newLink);
           } finally {
               CREATED_EQUIVALENCE_LINK_ID_MAP.remove(PersistenceHelper.getObjectIdentifier(theIteration));
		}
       }

   }

   @Override
   public void createEquivalenceLinks(WTPart[] upstreamParts, WTPart[] downstreamParts)
         throws WTException, WTPropertyVetoException {
       // Collects, for each upstream part in turn, the parts already linked to it; it is cleared
       // after each one.
       ArrayList viewNullUpstreams = new ArrayList();
       boolean alreadyConsumableLinks = true;
       int availableuppart = 0;

       // If duplicate, remove it.
       upstreamParts = removeDuplicate(upstreamParts);
       downstreamParts = removeDuplicate(downstreamParts);

       // Counts after duplicate removal; they decide below which error message is raised.
       availableuppart = upstreamParts.length;
       int availableDownParts = downstreamParts.length;

       for (int i = 0; i < availableuppart; i++) {
           // The existing links of each upstream part are read through findUpstreamEquivalent, and
           // any downstream part in that result is skipped.
           QueryResult availableUpstreams = WTAssociativityHelper.service.findUpstreamEquivalent(upstreamParts[i]);
           while (availableUpstreams.hasMoreElements()) {
               viewNullUpstreams.add((WTPart)availableUpstreams.nextElement());
           }
           for (int j = 0; j < availableDownParts; j++) {
               if (!viewNullUpstreams.contains(downstreamParts[j])) {
                   // The link is built with the downstream part as first argument and the upstream
                   // part as second. Its contexts are the views of those parts, assigned the same
                   // way round. Each link is saved as consumable.
                   EquivalenceLink equivLink = EquivalenceLink.newEquivalenceLink(downstreamParts[j], upstreamParts[i]);
                   equivLink.setIsConsumable(true);
                   equivLink.setUpstreamContextRef(downstreamParts[j].getView());
                   equivLink.setDownstreamContextRef(upstreamParts[i].getView());
                   equivLink = (EquivalenceLink)PersistenceHelper.manager.save(equivLink);
                   if (log.isDebugEnabled()) {
                       log.debug("Created Equivalence Link between Upstream Part " + downstreamParts[j].getName() + "," + downstreamParts[j].getNumber() + " and Downstream Part " + upstreamParts[i].getName() + ", " +
                                         upstreamParts[i].getNumber());
                    }
                   alreadyConsumableLinks = false;
                }
               }
           viewNullUpstreams.clear();
       }

       // If no link had to be created, a localized error is raised: key 7 naming the pair when
       // there is exactly one part on each side, key 17 otherwise.
       if (alreadyConsumableLinks) {
           if ((availableuppart == 1) && (availableDownParts == 1)) {
               Object[] message = {upstreamParts[0].getIdentity() + "->" + downstreamParts[0].getIdentity()};
               throw new WTException(RESOURCE, "7", message);
            }
           throw new WTException(RESOURCE, "17", null);
       }
   }

   /**
     * Removes the duplicates from the given array: the array is copied into a
     * WTHashSet, which drops the duplicates, and the set is converted back to
     * an array.
     * */
   private WTPart[] removeDuplicate(WTPart[] arrayRef)
   {
       //Step 1 started
       List aList = Arrays.asList(arrayRef);
       WTHashSet hashSet = new WTHashSet(aList);
       //Step 1 ended

       //Step 2
       WTPart[] uniqueArray = new WTPart[hashSet.size()];
       hashSet.toArray(uniqueArray);
       //Step 3
       return uniqueArray;
   }

   // This has the same implementation as the one above except for these two differences:
   // * This method takes in a path to create equivalence links.
   // * This method uses the context passed in to create equivalence links.
   @Override
   public void createEquivalenceLinks(List<List<WTPart>> upstreamPartsPaths, List<List<WTPart>> downstreamPartsPaths,
         NCServerHolder upstream_nch, NCServerHolder downstream_nch)
         throws WTException, WTPropertyVetoException {
       ArrayList commonEquivParts = new ArrayList();
       boolean alreadyConsumableLinks = true;

       // Paths are keyed by their tail part, so each tail is linked once whatever the number of
       // paths ending in it.
       Map<WTPart, PartPath> upPartPathMap = removeDuplicatePathsAndConstructMap(upstreamPartsPaths);
       Map<WTPart, PartPath> downPartPathMap = removeDuplicatePathsAndConstructMap(downstreamPartsPaths);

       // For each upstream part, get all equivalent upstream iterations:
       for (WTPart upsPart : upPartPathMap.keySet()) {
           QueryResult availableUpstreams = WTAssociativityHelper.service.findUpstreamEquivalent(upsPart);
           while (availableUpstreams.hasMoreElements()) {
               commonEquivParts.add((WTPart)availableUpstreams.nextElement());
           }

           for (WTPart downsPart: downPartPathMap.keySet()) {
               if (!commonEquivParts.contains(downsPart)) {
                   // Contexts come from an existing consumable link between any parts of the two
                   // paths, or else from the tails' views or the criteria.
                   BomService.CommonEquivalenceContext contexts = getCommonEquivalenceContexts(upPartPathMap.get(upsPart), downPartPathMap.get(downsPart), upstream_nch, downstream_nch);
                   createEquivalenceLink(upsPart, downsPart, contexts.downstreamContext, contexts.upstreamContext);
                   alreadyConsumableLinks = false;
               }  // end - if
           }  // end-for
           commonEquivParts.clear();
       }  // end - for

       // Same rule as the array form: key 7 for a single pair, key 17 otherwise.
       if (alreadyConsumableLinks) {
           if ((upPartPathMap.size()  == 1) && (downPartPathMap.size()  == 1)) {
             Object[] message = {upPartPathMap.keySet().iterator().next().getIdentity() + "->" + downPartPathMap.keySet().iterator().next().getIdentity()};
             throw new WTException(RESOURCE, "7", message);
             }
           throw new WTException(RESOURCE, "17", null);
       }
   }


	/**
	 * Saves a consumable link built with downsPart first and upsPart second, with each context
	 * view wrapped in a ViewReference.
	 */
	private void createEquivalenceLink(WTPart upsPart, WTPart downsPart, View downstreamContext, View upstreamContext)
			throws WTException, WTPropertyVetoException {
		EquivalenceLink equivLink = EquivalenceLink.newEquivalenceLink(downsPart, upsPart);
		equivLink.setIsConsumable(true);
		equivLink.setDownstreamContextRef(ViewReference.newViewReference(downstreamContext));
		equivLink.setUpstreamContextRef(ViewReference.newViewReference(upstreamContext));
		PersistenceHelper.manager.save(equivLink);
	}



   /**
    * Empty, null and null-tailed paths are skipped. The first path for each tail wins, and the map
    * order is that of a HashMap.
    */
   private Map<WTPart, PartPath> removeDuplicatePathsAndConstructMap(List<List<WTPart>> partsPaths) {
       Map<WTPart, PartPath> partPathMap = new HashMap<WTPart, PartPath>();
       for (List<WTPart> path : partsPaths) {
           if (path != null && path.size() > 0) {
               // only interested in the tail of the path
               WTPart partAtIndex = path.get(0);
               if(partAtIndex==null || partPathMap.containsKey(partAtIndex)) {
                   continue;
               }
               partPathMap.put(partAtIndex, new PartPath(path));
           }
       }
       return partPathMap;
   }



   /**
    * Wraps the lists as PartPath objects and limits the link lookup to WTPart. upStream_nch must
    * line up index by index with upstreamPartPath, because the fallback reads it by position.
    */
   @Override
   public List<BomService.CommonEquivalenceContext> getCommonEquivalenceContextsMulti(
			List<List<WTPart>> upstreamPartPath, List<WTPart> downstreamPartPath, NCServerHolder downstream_nch,
			List<NCServerHolder> upStream_nch) throws WTException {

	   	List<PartPath> upStreamPartPath = new ArrayList<PartPath>(upstreamPartPath.size());
		for (List<WTPart> path : upstreamPartPath)
			upStreamPartPath.add(new PartPath(path));

		PartPath downStreamPath = new PartPath(downstreamPartPath);
		TypeFilter tf = TypeFilter.includeAll(new Class[] { WTPart.class });

		return getCommonEquivalenceContextsMulti(upStreamPartPath, downStreamPath, downstream_nch, upStream_nch, tf);
	}


	@Override
	public CommonEquivalenceContext getCommonEquivalenceContexts(List<WTPart> upstreamPath, List<WTPart> downstreamPath,
			NCServerHolder downstream_nch, NCServerHolder upstream_nch) throws WTException {
		// Wraps both lists as PartPath objects, with index 0 as the tail.
		return getCommonEquivalenceContexts(new PartPath(upstreamPath), new PartPath(downstreamPath), downstream_nch, upstream_nch);
   }

   private CommonEquivalenceContext getCommonEquivalenceContexts(PartPath upstreamPath, PartPath downstreamPath, NCServerHolder downstream_nch, NCServerHolder upstream_nch) throws WTException {
       // Get the common parents of the two leaves
       for (WTPart upstreamPart : upstreamPath.getPath()) {
           // Upstream parts are scanned in path order, tail first, and for each of them every
           // downstream part. The first consumable link with both contexts set wins.
           for (WTPart downstreamPart : downstreamPath.getPath()) {
               EquivalenceLink link = getConsumableEquivalenceLink(upstreamPart, downstreamPart);
               if (link != null && link.getUpstreamContext() != null && link.getDownstreamContext() != null) {
                   return new CommonEquivalenceContext(link.getUpstreamContext(), link.getDownstreamContext(), link);
               }
           }
       }

       CommonEquivalenceContext contexts = new CommonEquivalenceContext(null, null, null);

       // downstream parts
       WTPart p = downstreamPath.getTail();
       // Fallback: the upstream context comes from the downstream tail's view, or else the first
       // view in upstream_nch. The downstream context comes from the upstream tail's view, or else
       // the first view in downstream_nch.
       if (p != null && p.getView() != null) {
           contexts.upstreamContext = (View) p.getView().getObject();
       } else {
           contexts.upstreamContext = getFirstValidViewFromConfigSpecs(upstream_nch);
       }

       // upstream parts
       p = upstreamPath.getTail();
       if (p != null && p.getView() != null) {
           contexts.downstreamContext = (View) p.getView().getObject();
       } else {
           contexts.downstreamContext = getFirstValidViewFromConfigSpecs(downstream_nch);
       }
       return contexts;
   }



/**
 * Fetches the links of every downstream path part in one findAndFilterEquivalent call: no
 * criteria, mode -1, link references. For each upstream path it takes the first consumable link
 * with both contexts whose upstream is one of that path's parts. Paths without such a link get
 * contexts from the tails' views or the matching criteria.
 */
@SuppressWarnings("unchecked")
   private List<CommonEquivalenceContext> getCommonEquivalenceContextsMulti(
			List<PartPath> upstreamPartPath, PartPath downstreamPartPath, NCServerHolder downstream_nch,
			List<NCServerHolder> upStream_nch, TypeFilter tf) throws WTException {

		// Create uso's for all the downstream path parts.
		List<WTPart> downStreamParts = downstreamPartPath.getPath();
		ObjectReference[] usoRefs = new ObjectReference[downStreamParts.size()];
		for (int i = 0; i < downStreamParts.size(); i++)
			usoRefs[i] = ObjectReference.newObjectReference(downStreamParts.get(i));

		// For each WTPart in the downstream path, get the equivalent iterations.
		Map<WTPart, List<EquivalenceLink>> upstreamEquivsMap = new HashMap<WTPart, List<EquivalenceLink>>();

		// One result per downstream part, in path order, so joinedQr[i] belongs to
		// downStreamParts.get(i).
		QueryResult[] joinedQr = findAndFilterEquivalent(usoRefs, null, null, null, false, -1, false, false, tf);
		if (joinedQr != null && joinedQr.length > 0) {
			for (int i = 0; i < joinedQr.length; i++) {
				List<EquivalenceLink> upstreamEquivLinks = new ArrayList<EquivalenceLink>();
				QueryResult qr = joinedQr[i];

				if (qr != null) {
					Iterator iterator = ((WTCollection) new WTArrayList(qr)).persistableIterator();
					while (iterator.hasNext()) {
						upstreamEquivLinks.add((EquivalenceLink) iterator.next());
					}
				}
				upstreamEquivsMap.put(downStreamParts.get(i), upstreamEquivLinks);
			}
		}

		List<CommonEquivalenceContext> commonContexts = new ArrayList<CommonEquivalenceContext>();

		for (int counter = 0; counter < upstreamPartPath.size(); counter++) {
			PartPath upstreamPath = upstreamPartPath.get(counter);
			boolean isExisting = false;

			// Downstream parts are scanned in path order, then upstream parts, then links. The
			// labelled break stops at the first match for this upstream path.
			outer:
			for (WTPart dwsPart : downstreamPartPath.getPath()) {
				List<EquivalenceLink> upStreamEquivParts = (List<EquivalenceLink>) upstreamEquivsMap.get(dwsPart);

				for (WTPart upPart : upstreamPath.getPath()) {
					for (EquivalenceLink equivLink : upStreamEquivParts) {
						if (equivLink.getUpstream().equals(upPart) && equivLink.getIsConsumable()) {
							if (equivLink.getUpstreamContext() != null && equivLink.getDownstreamContext() != null) {
								CommonEquivalenceContext contexts = new CommonEquivalenceContext(equivLink.getUpstreamContext(), equivLink.getDownstreamContext(), equivLink);
								commonContexts.add(contexts);
								isExisting = true;
								break outer;
							}
						}
					}
				}	//end-for
			}	//end-for

			if (!isExisting) {
				CommonEquivalenceContext contexts = new CommonEquivalenceContext(null, null, null);

				// Fallback contexts: the upstream context comes from the upstream tail's view, or
				// else the criteria at the same index as the path. The downstream context comes
				// from the downstream tail's view, or else downstream_nch.
				WTPart up = upstreamPath.getTail();
				if (up != null && up.getView() != null) {
					contexts.upstreamContext = (View) up.getView().getObject();
				} else {
					contexts.upstreamContext = getFirstValidViewFromConfigSpecs(upStream_nch.get(counter));
				}

				WTPart down = downstreamPartPath.getTail();
				if (down != null && down.getView() != null) {
					contexts.downstreamContext = (View) down.getView().getObject();
				} else {
					contexts.downstreamContext = getFirstValidViewFromConfigSpecs(downstream_nch);
				}
				commonContexts.add(contexts);
			}	//end-if
		}

		return commonContexts;
	}


/**
 * Returns the first consumable link, among those found for upstreamPart, whose upstream end equals
 * downstreamPart. Identical parts return null without a query.
 */
private EquivalenceLink getConsumableEquivalenceLink(WTPart upstreamPart, WTPart downstreamPart) throws WTException {
       // Get all the equivalence links for the upstream part

       // If both the parts are exactly the same then there's no need to query for EquivalenceLinks.
       if(downstreamPart.equals(upstreamPart)) {
           return null;
       }

       WTCollection allEquivalences = new WTArrayList();
       // Mode -1 with containsIterated false returns link references without criteria, so every
       // link of the part is a candidate.
       QueryResult[] joinedQr = WTAssociativityHelper.service.findAndFilterEquivalent(
           new ObjectReference[] {ObjectReference.newObjectReference(upstreamPart)}, null, null, null, false,
           -1, false, false, TypeFilter.includeAll(new Class[] { WTPart.class }));

       if (joinedQr != null && joinedQr.length > 0 && joinedQr[0].hasMoreElements()) {
           allEquivalences.addAll(joinedQr[0]);
       }

       Iterator iterator = allEquivalences.persistableIterator();
       while (iterator.hasNext()) {
           EquivalenceLink link = (EquivalenceLink) iterator.next();
           if (link.getUpstream().equals(downstreamPart) && link.getIsConsumable()) {
               return link;
           }
       }
       return null;
   }

   /**
    * This method is used to obtain a View from the Navigation criteria. This View can be used as the Upstream view while creating the equivalence links.
    * @param downstream_nch criteria of the downstream part in the UI. It is expected to contain a config spec (e.g WTPartStandardConfigSpec)
    * @return A View from the criteria. Might be null if no view exists.
    */
   private View getFirstValidViewFromConfigSpecs(NCServerHolder downstream_nch) {
       if(NCServerHolder.doesNavigationCriteriaContainConfigSpecs(downstream_nch)){
           List<ConfigSpec> configSpecs = (List<ConfigSpec>)(List) downstream_nch.getNavigationCriteria().getConfigSpecs();
           // The first spec that is a standard part spec, or a part config spec with a standard
           // part, decides even when its view is null. Other spec types are passed over.
           for (ConfigSpec configSpec : configSpecs) {
               if (configSpec instanceof WTPartStandardConfigSpec) {
                   return ((WTPartStandardConfigSpec)configSpec).getView();
               } else if (configSpec instanceof WTPartConfigSpec && ((WTPartConfigSpec) configSpec).getStandard() != null) {
                   return ((WTPartConfigSpec) configSpec).getStandard().getView();
               }
           }
       }

       return null;
   }


  /**
   * Replaces each part uses occurrence reference in every path with its usage link reference,
   * using one batched lookup; other references are copied unchanged. Results go into a HashSet, so
   * equal paths merge and order is lost. With no occurrences anywhere, the input collection itself
   * is returned.
   */
  @Override
  public Collection<WTList> convertOccurrencePathsToUsagePaths(Collection<WTList> occurrencePaths) throws WTException {
       // Call the query method if there is a usesOccurence in any path.
       WTCollection usesOccurrences = new WTArrayList();
       for (Iterator iterator = occurrencePaths.iterator(); iterator.hasNext();) {
           WTList occurrencePath = (WTList) iterator.next();
           for (Iterator iterator2 = occurrencePath.iterator(); iterator2.hasNext();) {
               ObjectReference ref = (ObjectReference) iterator2.next();
               if (PartUsesOccurrence.class.isAssignableFrom(ref.getReferencedClass())) {
                   usesOccurrences.add(ref);
               }
          }
       }

       if(!usesOccurrences.isEmpty()) {
           Collection usagePaths = new HashSet(occurrencePaths.size());
           Map occcur2UsageMap = getDataAccess().getPartUsageLinksFromPartUsesOccurrences(usesOccurrences);
           for (Iterator iterator = occurrencePaths.iterator(); iterator.hasNext();) {
               WTList occurrencePath = (WTList) iterator.next();
               WTList usagePath = new WTArrayList();
               for (Iterator iterator2 = occurrencePath.iterator(); iterator2.hasNext();) {
                   ObjectReference ref = (ObjectReference) iterator2.next();
                   if (PartUsesOccurrence.class.isAssignableFrom(ref.getReferencedClass())) {
                       usagePath.add((WTReference) occcur2UsageMap.get(ref));
                       } else {
                       usagePath.add(ref);
                   }
               }
               usagePaths.add(usagePath);
           }
           return usagePaths;
       } else {
           return occurrencePaths;
       }
       }

   /**
    * Each call builds a new DataAccess bound to this service. The method is protected and can be
    * overridden.
    */
   protected DataAccess getDataAccess() {
       return new DataAccess(this);
   }

	/**
	 * Turns statuses of 2 into 7 for objects with at least one path to otherSideUSO under the
	 * stripped criteria. exitStatus is changed in place and returned. It comes back untouched when
	 * lengths differ, no status is 2, or the other side or its criteria are missing.
	 */
	private int[] updateImpliedEquivalenceStatusResults(int[] exitStatus, ObjectReference[] uso_ref_array,
			ObjectReference otherSideUSO, NCServerHolder impliedEquivalenceSearchNSH, boolean isDownstream,
			NCServerHolder queryNSH) throws WTException, WTPropertyVetoException {
           Map<ObjectReference, Integer> sourceUSOsPendingImpliedSearchMap = new HashMap<ObjectReference, Integer>();
           WTCollection sourceUSOs2ProcessSet = new WTArrayList();
           if ((exitStatus == null) || (exitStatus.length <= 0) || (exitStatus.length != uso_ref_array.length)) {
               return exitStatus;
        }
           // Set Map of indexes to potential source candidates for implied equivalence status
           // We are only looking to note indexes with 'NO_EQUIVALENCE'.
           for (int i = 0; i < exitStatus.length; i++) {
               if (exitStatus[i] == 2) {
                   sourceUSOsPendingImpliedSearchMap.put(uso_ref_array[i], Integer.valueOf(exitStatus[i]));
                   sourceUSOs2ProcessSet.add(uso_ref_array[i]);
               }
        }
           if (sourceUSOs2ProcessSet.isEmpty()) {
               return exitStatus;
        }
           Set<Associative> batchAssociativeSet = new HashSet<Associative>();
           // Inflating loads the objects, since the path lookup takes Associative instances rather
           // than references.
           sourceUSOs2ProcessSet.inflate();
           Iterator iter = sourceUSOs2ProcessSet.persistableIterator();
           while (iter.hasNext()) {
               batchAssociativeSet.add((Associative)iter.next());
        }
           // If there was nothing to update return the same thing
           if ((sourceUSOsPendingImpliedSearchMap.isEmpty()) || (otherSideUSO==null) || (otherSideUSO.getObject()==null) || (impliedEquivalenceSearchNSH==null)) {
               return exitStatus;
        }
           // Set the navigation criteria holders
           NCServerHolder upstream_nch = (isDownstream) ? impliedEquivalenceSearchNSH : queryNSH;
           NCServerHolder downstream_nch = (isDownstream) ? queryNSH : impliedEquivalenceSearchNSH;
           // Both criteria are deep-copied and reduced to their ATONavigationFilter filters, then
           // handed over crossed: the upstream holder gets the downstream criteria and the
           // downstream holder gets the upstream criteria.
           NavigationCriteria upstreamNC = cloneAndClearNavigationCriteria(upstream_nch.getNavigationCriteria());
           NavigationCriteria downstreamNC = cloneAndClearNavigationCriteria(downstream_nch.getNavigationCriteria());

           // Batch query for these paths
           upstream_nch = new NCServerHolder(null, downstreamNC);
           downstream_nch = new NCServerHolder(null, upstreamNC);
           Map otherSidePaths = AssociativeIOCHelper.getInstance().getAssociativeOccurrenceManager()
                   .fetchOtherSidePaths(batchAssociativeSet, (Associative)otherSideUSO.getObject(), upstream_nch, downstream_nch, isDownstream); // If ANY paths returned we update status to IMPLIED

           // Keys made with newObjectReference must equal the input references for the update
           // below to find them. Objects without paths are dropped from the map and keep status 2.
           for (Associative associative : batchAssociativeSet){
               List paths = (List) otherSidePaths.get(associative);
               if (paths==null||paths.isEmpty()) {
                   sourceUSOsPendingImpliedSearchMap.remove(ObjectReference.newObjectReference(associative));
               } else {
                   sourceUSOsPendingImpliedSearchMap.put(ObjectReference.newObjectReference(associative), Integer.valueOf(7));
               }
           }

           if (!sourceUSOsPendingImpliedSearchMap.isEmpty()) {
               for (int i = 0; i < exitStatus.length; i++) {
                   if (sourceUSOsPendingImpliedSearchMap.containsKey(uso_ref_array[i])) {
                       exitStatus[i] = sourceUSOsPendingImpliedSearchMap.get(uso_ref_array[i]).intValue();
                   }
               }
           }
           return exitStatus;
       }

   /**
    * Returns null for null criteria. The filter list is cleared with setFilters(null) before the
    * kept filters are set, and each kept filter is pointed at the copy.
    */
   private NavigationCriteria cloneAndClearNavigationCriteria(NavigationCriteria nc) throws WTException, WTPropertyVetoException {
       NavigationCriteria nc_cloned = null;
       if (nc!=null) {
           nc_cloned = NavigationCriteriaHelper.service.getDeepCopy(nc);
           Collection filters = new ArrayList<NavigationFilter2>();
           // Keep only the ATO filters
           for (Iterator i = nc_cloned.getFilters().iterator(); i.hasNext();) {
               NavigationFilter2 nf = (NavigationFilter2) i.next();
               if (nf instanceof ATONavigationFilter) {
                   nf.setNavCriteria(nc_cloned);
                   filters.add(nf);
               }
           }
        nc_cloned.setFilters(null);
           nc_cloned.setFilters(filters);
       }
       return nc_cloned;
    }

   /**
    * Gets the predecessors in the same view and variations for every source, then runs one
    * findEquivalent call over all of them, each with its source's view rows. Each predecessor's
    * links are filtered, and per source one entry per distinct equivalent master is kept in
    * predecessor order. Returns one QueryResult per source, empty when nothing was found.
    */
   private QueryResult[] findAndFilterEquivalentForPreviousIterationsOnly(ObjectReference[] sourceUSOs,
        NCServerHolder svelte_nc_server_holder, ViewReference[][] sourceViews, ViewReference[][] other_sideViews,
        boolean containsIterated, int configSpecAppliedOnTo, boolean isDownstream, TypeFilter typeFilters)
         throws WTException {
     Map<ObjectReference, QueryResult> objectRefMap = new HashMap<ObjectReference, QueryResult>(); //will be used to return the results
     QueryResult[] previousIterationSourceUSOs_queryResultEquivalies = null;
     try {
        previousIterationSourceUSOs_queryResultEquivalies = WTAssociativityHelper.getAllPredecessorsInSameViewVariations(Arrays.asList(sourceUSOs));
     } catch (Exception e) {
        log.warn(e.getMessage());
   }

     WTArrayList previousIterationSourceUSOs = new WTArrayList();
     List<ViewReference[]> previousIterationSourceViews = new ArrayList<ViewReference[]>();
     List<ViewReference[]> previousIterationOtherSideViews = new ArrayList<ViewReference[]>();

     for (int i = 0; i < sourceUSOs.length; i++) {
         int index = i;
         ViewReference[] currentSourceViews = null;
         if (sourceViews != null) {
             currentSourceViews = sourceViews[index];
         }
         ViewReference[] currentOtherSideViews = null;
         if (other_sideViews!= null) {
             currentOtherSideViews = other_sideViews[index];
         }
         if (previousIterationSourceUSOs_queryResultEquivalies != null && previousIterationSourceUSOs_queryResultEquivalies.length > 0) {
             QueryResult qr = previousIterationSourceUSOs_queryResultEquivalies[i];
             while (qr.hasMoreElements()) {
                 previousIterationSourceUSOs.add(qr.nextElement());
                 previousIterationSourceViews.add(currentSourceViews);
                 previousIterationOtherSideViews.add(currentOtherSideViews);
             }
             // reset rewinds the predecessor result so the second loop can read it again.
             qr.reset();
         }
     }
     QueryResult[][] previousIterationSourceUSOs_Equivalies = null;
     if (!previousIterationSourceUSOs.isEmpty()) {
         // The three lists are parallel: the predecessor, its source's view row and its source's
         // other-side row.
         ObjectReference[] previousIterationSourceUSOs2Process = (ObjectReference[]) previousIterationSourceUSOs.toArray(new ObjectReference[previousIterationSourceUSOs.size()]);
         ViewReference[][] previousIterationSourceViews2Process = (ViewReference[][]) previousIterationSourceViews.toArray(new ViewReference[previousIterationSourceViews.size()][]);
         ViewReference[][] previousIterationOtherSideViews2Process = (ViewReference[][]) previousIterationOtherSideViews.toArray(new ViewReference[previousIterationOtherSideViews.size()][]);
         previousIterationSourceUSOs_Equivalies = findEquivalent(previousIterationSourceUSOs2Process,previousIterationSourceViews2Process, previousIterationOtherSideViews2Process, false, isDownstream, typeFilters);
      }
     if (previousIterationSourceUSOs_Equivalies != null) {
         Map<ObjectReference, QueryResult[]> previousIterationSourceUSOs_QueryResultEquivalies_PRV = new HashMap<ObjectReference, QueryResult[]>();
         // Maps each predecessor to its row of per-view results, so the second loop can find it by
         // reference.
         for (int i = 0; i < previousIterationSourceUSOs.size(); i++) {
             previousIterationSourceUSOs_QueryResultEquivalies_PRV.put((ObjectReference) previousIterationSourceUSOs.get(i),
                     previousIterationSourceUSOs_Equivalies[i]);
         }
         for (int i = 0; i < sourceUSOs.length; i++) {
             QueryResult sourceLinks = previousIterationSourceUSOs_queryResultEquivalies[i];
             if (sourceLinks.size() == 0) {
                 continue;
             }
             ObjectVector ovToReturn = new ObjectVector();
             ObjectVector ovToReturnIterated = null;
             while (sourceLinks.hasMoreElements()) {
                 Object obRef = sourceLinks.nextElement();
                 QueryResult[] previousIterationSourceUSO_Equivalies_QueryResultArray = (QueryResult[]) previousIterationSourceUSOs_QueryResultEquivalies_PRV.get(obRef);
                 try {
				QueryResult previousIterationSourceUSO_Equivalies_QueryResultArray_FilteredEquivs = filterEquivalenceLinks(
						previousIterationSourceUSO_Equivalies_QueryResultArray, svelte_nc_server_holder,
						containsIterated, configSpecAppliedOnTo, !isDownstream, typeFilters);
                     if (previousIterationSourceUSO_Equivalies_QueryResultArray_FilteredEquivs == null || !previousIterationSourceUSO_Equivalies_QueryResultArray_FilteredEquivs.
					hasMoreElements())
                         continue;
                     while (previousIterationSourceUSO_Equivalies_QueryResultArray_FilteredEquivs.hasMoreElements()) {
                         ObjectReference equivalentUsoReference = null;
                         ObjectReference obj = (ObjectReference) previousIterationSourceUSO_Equivalies_QueryResultArray_FilteredEquivs.nextElement();
                         Object objectFromRef = obj.getObject();
                         // An entry may be a link reference or an iteration reference, depending
                         // on containsIterated and the mode. The master on the side chosen by
                         // isDownstream is used only to remove duplicates; the original entry is
                         // what gets returned.
                         if (objectFromRef instanceof EquivalenceLink) {
                             if (isDownstream) {
                                 equivalentUsoReference = ((EquivalenceLink) objectFromRef).getDownstream().getMasterReference();
                             } else {
                                 equivalentUsoReference = ((EquivalenceLink) objectFromRef).getUpstream().getMasterReference();
                             }
                         } else if (objectFromRef instanceof Iterated) {
                             equivalentUsoReference = ((Iterated) objectFromRef).getMasterReference();
                         } else {
                             continue;
                         }
                         if ((equivalentUsoReference == null) || (ovToReturn.contains(equivalentUsoReference)))
                             continue;
                         ovToReturn.addElement(equivalentUsoReference);
                         if (ovToReturnIterated == null) {
                             ovToReturnIterated = new ObjectVector();
                         }
                         ovToReturnIterated.addElement(obj);
                      }
                 } catch (Exception e) {
                     // A failure for one predecessor is printed and skipped, and the remaining
                     // predecessors are still used.
                     e.printStackTrace();
                  }
               }
             if (ovToReturnIterated != null) {
                 objectRefMap.put(sourceUSOs[i], new QueryResult(ovToReturnIterated));
            }
           }
        }
        // Goes through each of the Source links and updates the query result accordingly.
     QueryResult[] result2return = new QueryResult[sourceUSOs.length];
     for (int i = 0; i < sourceUSOs.length; i++) {
         QueryResult qr = (QueryResult) objectRefMap.get(sourceUSOs[i]);
         if (qr == null) {
             qr = new QueryResult();
         }
         result2return[i] = qr;
     }
     return result2return;
    }

   // Used by the COPY_LINK event listener.
   static void handleCopyLinkEvent(StandardBomService service, KeyedEvent event) throws WTException, WTPropertyVetoException {
       // Package-level static entry point through which the copy-link listener reaches the private
       // handler.
       service.processCopyLinkEvent(event);
   }

/**
    * Inner Class to help hold the information of the querying Part Path.
    * Helps keep track of the Leaf/Tail of the Path and also the Root/Top Level Parent of the path.
    */
   class PartPath {
       /**
        * The list is kept by reference, so later changes made by the caller show through.
        */
       private List<WTPart> path;
       public PartPath(List<WTPart> path) {
           this.path = path;
       }
       public List<WTPart> getPath() {
           return this.path;
       }
       public WTPart getTail() {
           // Index 0 is the tail, the key used by removeDuplicatePathsAndConstructMap. An empty
           // path gives null.
           if (this.path.size() == 0) {
               return null;
           }
           return this.path.get(0);
       }
       public WTPart getRoot() {
           // The last index is the root. An empty path gives null.
           if (this.path.size() == 0) {
               return null;
           }
           return this.path.get(this.path.size() - 1);
       }
       @Override
       public String toString() {
           return path.toString();
       }
   }
}
