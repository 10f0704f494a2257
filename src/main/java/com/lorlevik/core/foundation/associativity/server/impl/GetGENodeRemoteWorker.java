/*
 * Builds, on the server, the geometry tree for a requested item. The result is a list of GENode
 * objects whose shape components carry names, bounding boxes, shape download URLs, relative
 * positions and a whitelisted set of properties. doWork resolves the item under the request's
 * navigation criteria and derives the usage link and occurrence from the path identifier. It then
 * calls buildPartNodeRecursively, which fetches the WVS part structure and turns each Comp and
 * CompInst into nodes through buildCompNodeRecursively. Instance maps cache part and link
 * identifiers during one call and collect part ids, which updateMasterTII turns into master
 * identifiers through batched queries. Two public methods compose occurrence transforms along a
 * path into a Matrix4d.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.AssociativityProperties;
import com.lorlevik.core.foundation.associativity.common.BOMHelper;
import com.lorlevik.core.foundation.associativity.common.ge.GENode;
import com.lorlevik.core.foundation.associativity.common.ge.GEShapeComponent;
import com.lorlevik.core.foundation.associativity.common.ge.GetGENodeRemoteWorkerHelper;
import com.lorlevik.core.foundation.associativity.util.AssociativityLogger;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.NamedInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.windchill.baseserver.util.TypeFilter;
import com.lorlevik.wvs.server.loader.PartGenericStructure;
import com.lorlevik.wvs.server.util.PublishUtils;
import com.lorlevik.wvs.server.util.Structure2;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.vecmath.Matrix4d;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.method.MethodContext;
import wt.occurrence.OccurrenceHelper;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.pds.StatementSpec;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.representation.Representation;
import wt.session.SessionContext;
import wt.util.WTContext;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.config.ConfigHelper;
import wt.vc.views.ViewReference;

/**
 * Instance fields hold the caches and node registry filled while one doWork call runs. doWork
 * clears them before building, so nothing from an earlier call on the same instance is reused.
 */
public class GetGENodeRemoteWorker extends RemoteWorker implements GetGENodeRemoteWorkerHelper {
    
    /**
     * 
     * RESOURCE indicates the resource bundle for exception messages
     */
    private static final String RESOURCE = "com.lorlevik.core.foundation.associativity.server.impl.implResource";
    /**
     * Prefix of every shape download URL, built once at class load from the context code base.
     * buildCompNodeRecursively appends the URL-encoded shape name, then TEMPLATE_URL2 with the
     * first token of the file map entry, then TEMPLATE_URL3 with the remainder of that entry.
     */
    private static final String TEMPLATE_URL = wt.util.WTContext.getContext().getCodeBase() + "servlet/WindchillAuthGW/com.lorlevik.wvs.server.util.WVSContentHelper/redirectDownload/";
    private static final String TEMPLATE_URL2 = "?u8&HttpOperationItem=";
    private static final String TEMPLATE_URL3 = "&ContentHolder=";
    
    /**
     * Keys read from WVS comp and comp instance property tables. part_objectid holds a part
     * reference string that ReferenceFactory resolves. partusesoccurrence_objectid holds an
     * occurrence string with a usage link reference embedded in it.
     */
    private static final String PART_OBJECTID = "part_objectid";
    private static final String PARTUSESOCCURRENCE_OBJECTID = "partusesoccurrence_objectid";
    private static final String PARTLINK_OBJECTID = "partlink_objectid";
    /**
     * Maps a part reference string to its type instance identifier, so each distinct part in the
     * structure is resolved through ReferenceFactory only once per doWork call.
     */
    HashMap<String, TypeInstanceIdentifier> partIdToPartIdentifierMap = new HashMap<String, TypeInstanceIdentifier>();
    /**
     * Database id of each part resolved in this call, keyed by its identifier. updateMasterTII
     * queries masters for exactly these ids and uses this map to find each node's part id.
     */
    HashMap<TypeInstanceIdentifier, Long> partTIIToPartIdMap = new HashMap<TypeInstanceIdentifier, Long>();
    /**
     * Maps a usage link reference string to its identifier, filled while occurrence properties are
     * read, so repeated links are resolved once.
     */
    HashMap<String,TypeInstanceIdentifier> linkIdToLinkIdentifierMap = new HashMap<String,TypeInstanceIdentifier>();
    
    private static final String COMPONENT_TII_PROP = "COMPONENT_TII";
    private static final String COMPONENT_OID_PROP = "COMPONENT_OID";
    private static final String LINK_TII_PROP ="LINK_TII";
    private static final String OCCURRENCE_TII_PROP = "OCCURRENCE_TII";
    private static final String OCCURRENCE_OID_PROP = "OCCURRENCE_OID";
    private static final String ENCODED_NAVIGATION_CRITERIA_PROP = "ENCODED_NAVIGATION_CRITERIA";
    private static final String ENCODED_CONFIG_SPEC_PROP = "ENCODED_CONFIG_SPEC";
    private static final String NAVIGATION_CRITERIA_ID = "NAVIGATION_CRITERIA_ID";
    private static final String MASK_PROP = "MASK";
    private static final String PATH_AI_PROP = "PATH_AI";
    private static final String WVS_PART_OBJECT_ID = "part_objectid";
    private static final String WVS_MPMLINK_OBJECT_ID = "mpmlink_objectid";
    private static final String MASTER_TII_PROP = "MASTER_TII";
    private static final String PROPERTY_GROUP_LOOKUP = "wrtskp_property_group_lookup";
    private static final String QUANTITY = "QUANTITY";
    private static final String PROCESS_PLAN_TII_PROP = "PROCESS_PLAN_TII";
    private static final String EPMDOC_OBJECT_ID_PROP = "epmdoc_objectid";
    private static final String CC_OWNER_TII_FOR_SELECTION_PROP = "CC_OWNER_TII_FOR_SELECTION";

    /**
     * Whitelist of property keys that populateProperties copies onto nodes; any other key coming
     * from the structure is dropped. Keys are compared exactly, and a key listed twice has no
     * extra effect.
     */
    private static final String[] properties = new String[] { PART_OBJECTID, PARTUSESOCCURRENCE_OBJECTID, PARTLINK_OBJECTID, COMPONENT_TII_PROP, COMPONENT_OID_PROP,
            LINK_TII_PROP, OCCURRENCE_TII_PROP, OCCURRENCE_OID_PROP, ENCODED_NAVIGATION_CRITERIA_PROP, ENCODED_CONFIG_SPEC_PROP, NAVIGATION_CRITERIA_ID,
            MASK_PROP, PATH_AI_PROP, WVS_PART_OBJECT_ID, WVS_MPMLINK_OBJECT_ID, MASTER_TII_PROP, PROPERTY_GROUP_LOOKUP, QUANTITY,
            "ALLOCATED_FROM_ASSEMBLY", "ACTIVE_ASSEMBLY_CONTEXT", "ACT_ASS_TIIS", 
            "FOR_ALLOCATED_PARTS",
            "OPERATION_FOR_ALLOCATED_PART", "ALLOCATED_ASS_TII", "OCCURRENCE_INDEX", PROCESS_PLAN_TII_PROP,
            EPMDOC_OBJECT_ID_PROP, CC_OWNER_TII_FOR_SELECTION_PROP, "ITEM_TII", "NAVIGATION_CRITERIA_HOLDER",
            "MODEL_ITEM_OWNER_TII_FOR_CREO_VIEW_SELECTION", CC_OWNER_TII_FOR_SELECTION_PROP };

    /**
     * Fixed-size list view of the array, used only for contains checks.
     */
    private static final List<String> propertiesList = Arrays.asList(properties);

    /**
     * Quantity units parsed at class load from a semicolon-separated property. StringTokenizer
     * skips empty tokens, so "a;;b" yields just a and b.
     */
    protected static final HashSet<String> quantityUnitsAllowedList = new HashSet<String>();
    static {
        StringTokenizer st = new StringTokenizer(AssociativityProperties.quantityUnitsAllowingMultiOccurrencesInCreoView, ";");
        while(st.hasMoreTokens()){
            quantityUnitsAllowedList.add(st.nextToken());
        }
    }
    /**
     * Nodes built so far, keyed by node id.
     */
    protected HashMap<String, GENode> nodesMap = new HashMap<String, GENode>();
    /**
     * Set from the FOR_ALLOCATED_PARTS parameter in doWork, and becomes null when the caller omits
     * that key.
     */
    protected Boolean forAllocatedParts= Boolean.FALSE;
    /**
     * Enables the downstream-geometry fallback for leaf parts without a shape in
     * buildCompNodeRecursively. It stays false when the property is absent or is not the text
     * "true" (case ignored), because Boolean(String) only yields true for that text. Any exception
     * while reading the property also leaves it false.
     */
    private static boolean retrieveUpstreamGeometryFromDownstream = false;
    public static final String RETRIEVE_UPSTREAM_GEOMETRY_FROM_DOWNSTREAM_STR = "com.lorlevik.windchill.associativity.RetrieveUpstreamGeometryFromDownstream";

    static {
        try {
            retrieveUpstreamGeometryFromDownstream = new Boolean(AssociativityProperties.getDefault().getProperty(RETRIEVE_UPSTREAM_GEOMETRY_FROM_DOWNSTREAM_STR));
        } catch (Exception excp) {
            //do nothing
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object doWork(Object parameters) throws Exception {
        AssociativityLogger.debug("in GetGENodeRemoteWorker");
        // The parameter object must be a HashMap keyed by the names above. ITEM_TII and MASK are
        // required, and the other keys are read only when present.
        HashMap<String, Object> paramMap = (HashMap<String, Object>) parameters;
        TypeInstanceIdentifier item_tii = (TypeInstanceIdentifier)paramMap.get("ITEM_TII");
        
        // When the item's tail identifier is a named instance starting with
        // UNSPECIFIED_ITERATION|, doWork returns null rather than a list, before any cache is
        // touched.
        if(isUnspecifiedIteration(item_tii)) {
            return null;
        }
        // Empty the per-call maps first. updateMasterTII must see only the part ids collected by
        // this call.
        partIdToPartIdentifierMap.clear();
        partTIIToPartIdMap.clear();
        linkIdToLinkIdentifierMap.clear();
        nodesMap.clear();
        AssociationIdentifier pathAI = (AssociationIdentifier) paramMap.get(PATH_AI_PROP);
        // Optional set of active assemblies. When it is null or empty, both arrays stay null.
        // Otherwise the assemblies are refreshed in one batch and cast to WTPart, and they are
        // only passed on to the operation and process-plan hooks.
        HashSet<TypeInstanceIdentifier> activeAssemblies = (HashSet<TypeInstanceIdentifier>) paramMap.get("active_assemblies_key");
        forAllocatedParts= (Boolean) paramMap.get("FOR_ALLOCATED_PARTS");
        ArrayList<GENode> nodes = new ArrayList<GENode>();
        WTPart[] resolvedActiveAssemblies = null;
        TypeInstanceIdentifier activeAssemblies_tii[] =  null;
        if (activeAssemblies != null && !activeAssemblies.isEmpty()) {
            activeAssemblies_tii = new TypeInstanceIdentifier[activeAssemblies.size()];
            activeAssemblies.toArray(activeAssemblies_tii);
            Persistable[] persistables = ServerCommandDelegateUtility.refresh(activeAssemblies_tii);
            resolvedActiveAssemblies = new WTPart[persistables.length];
            for (int j = 0; j < persistables.length; j++) {
                resolvedActiveAssemblies[j] = (WTPart) persistables[j];
            }
        }
        NavigationCriteriaHolder nch = (NavigationCriteriaHolder) paramMap.get("NAVIGATION_CRITERIA_HOLDER");
        NCServerHolder ncHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(nch);
        // When the supplied criteria carry no config specs, a default NCServerHolder for the
        // item's persisted class replaces them. Its id is then registered on the holder, which is
        // created empty if none was passed. getPartStructureED later sends this holder's NCID to
        // the structure call.
        if (item_tii != null && !NCServerHolder.doesNavigationCriteriaContainConfigSpecs(ncHolder)) {
            ncHolder = NCServerHolder.makeForDefault(Class.forName(((WCTypeIdentifier)item_tii.getDefinitionIdentifier()).getClassnameFromTypename()));
            if(nch == null) {
                nch = NavigationCriteriaHolder.buildEmptyNavigationCriteriaHolder();
            }
            NavigationCriteriaHolderServerHelper.establishNCID(nch, ncHolder);
        }
        int mask = 0;
        // MASK must be present as an Integer, since unboxing a missing value throws a
        // NullPointerException.
        mask = (Integer) paramMap.get(MASK_PROP);
        if (AssociativityLogger.isDebugEnabled()) {
            AssociativityLogger.debug("parameters item_tii=" + item_tii + " mask="+ mask);
        }
        Persistable object = null;
        // Resolve the item by refreshing the given iteration, and re-select it by config spec when
        // APPLY_CONFIG_SPEC_ON_ITEM_TII is TRUE. If the iteration cannot be refreshed, fall back
        // to MASTER_TII and pick an iteration of that master under the config specs. A missing
        // master, or no match, ends in a WTException with message key 5.
        if (item_tii != null) {
            object = ServerCommandDelegateUtility.refresh(item_tii);
            if (object != null) {
                if (paramMap.get("APPLY_CONFIG_SPEC_ON_ITEM_TII") != null
                        && ((Boolean) paramMap.get("APPLY_CONFIG_SPEC_ON_ITEM_TII")).equals(Boolean.TRUE) && object instanceof Iterated) {
                    QueryResult qr = null;
                    // The loop keeps the last iteration the config-spec filter returns. If nothing
                    // matches, object stays the iteration refreshed directly.
                    qr = ConfigHelper.service.filteredIterationsOf(((Iterated)object).getMaster(), ncHolder.getNavigationCriteria().getConfigSpecs());
                    if (qr != null && qr.size() > 0) {
                        while (qr.hasMoreElements()) {
                            object = (Persistable) qr.nextElement();
                        }
                    }
                }
            } else { // refresh on iteration TII failed, try with Master TII
                TypeInstanceIdentifier master_tii = (TypeInstanceIdentifier) paramMap.get(MASTER_TII_PROP);
                if (master_tii == null)
                    throw new WTException(RESOURCE, "5", null);
                Persistable masterp = ServerCommandDelegateUtility.refresh(master_tii);
                if (masterp == null) {
                    throw new WTException(RESOURCE, "5", null);
                }
                // Same last-element rule. If nothing matches, object stays null and the check
                // below throws.
                QueryResult qr = ConfigHelper.service.filteredIterationsOf((Mastered) masterp, ncHolder.getNavigationCriteria().getConfigSpecs());
                if (qr != null && qr.size() > 0) {
                    while (qr.hasMoreElements()) {
                        object = (Persistable) qr.nextElement();
                    }
                }
            }
        } else {
            // Reached only when ITEM_TII is absent from the map.
            throw new IllegalArgumentException("The item and/or the config spec are invalid");
        }
        if (object == null) {
            throw new WTException(RESOURCE, "5", null);
        }
        // For a part, the path identifier decides which usage link and occurrence each root node
        // records. Every uses occurrence of a link yields its own root node, so a link with three
        // occurrences returns three nodes for the same part, each placed by its own occurrence
        // transform.
        if (object instanceof WTPart) {
            WTPartUsageLink usageLink = null;
            PartUsesOccurrence useOcc = null;

            if (pathAI != null) {
                // The path names a usage link directly. One node is built per uses occurrence, or
                // a single node carrying only the link when the link has no occurrences.
                Persistable pathObject = ServerCommandDelegateUtility.refresh(pathAI);
                if (pathObject != null && pathObject instanceof WTPartUsageLink) {
                    usageLink = (WTPartUsageLink) pathObject;
                    QueryResult qr = OccurrenceHelper.service.getUsesOccurrences(usageLink);
                    if (qr != null && qr.size() > 0) {
                        while (qr.hasMoreElements()) {
                            useOcc = (PartUsesOccurrence) qr.nextElement();
                            nodes.add(buildPartNodeRecursively((WTPart) object, nch, usageLink, useOcc, (GEShapeComponent) null));
                        }
                    } else {
                        nodes.add(buildPartNodeRecursively((WTPart) object, nch, usageLink, null, (GEShapeComponent) null));
                    }
                } else if (pathObject instanceof WTPart && pathAI.getContext() != null) {
                    Persistable contextObject = ServerCommandDelegateUtility.refresh(pathAI.getContext());
                    if (contextObject != null && contextObject instanceof PartUsesOccurrence) {
                        useOcc = (PartUsesOccurrence) contextObject;
                        usageLink=(WTPartUsageLink) ((PartUsesOccurrence)contextObject).getLink();
                        nodes.add(buildPartNodeRecursively((WTPart) object, nch, usageLink, useOcc, (GEShapeComponent) null));
                    } else if (contextObject != null && contextObject instanceof WTPartUsageLink) {
                        usageLink=(WTPartUsageLink) contextObject;
                        nodes.add(buildPartNodeRecursively((WTPart) object, nch, usageLink, null, (GEShapeComponent) null));
                    } else if(contextObject !=null && contextObject instanceof WTPartMaster){
                        // For a master context, step up one level of the identifier chain. If that
                        // refresh gives a usage link, it is handled like the direct link case
                        // above.
                        TypeInstanceIdentifier childObjectForContext = pathAI.getContext();
                        if(childObjectForContext instanceof AssociationIdentifier
                                && ((AssociationIdentifier)childObjectForContext).getContext()!=null) {
                            contextObject=ServerCommandDelegateUtility.refresh(((AssociationIdentifier)childObjectForContext).getContext());
                        }
                        if (contextObject != null && contextObject instanceof WTPartUsageLink) {
                            usageLink =(WTPartUsageLink) contextObject;
                            QueryResult qr = OccurrenceHelper.service.getUsesOccurrences(usageLink);
                            if (qr != null && qr.size() > 0) {
                                while (qr.hasMoreElements()) {
                                    useOcc = (PartUsesOccurrence) qr.nextElement();
                                    nodes.add(buildPartNodeRecursively((WTPart) object, nch, usageLink, useOcc, (GEShapeComponent) null));
                                }
                            } else {
                                nodes.add(buildPartNodeRecursively((WTPart) object, nch, usageLink, null, (GEShapeComponent) null));
                            }
                        } else if(isOperationToPartLink(contextObject)){ 
                            processOperationToPartLink(nodes, nch, ncHolder, object, contextObject, childObjectForContext);
                        } else {
                            // No link in the context: build an unlinked node, then search up the
                            // chain for an operation association whose tail is recorded as the
                            // selection owner.
                            GENode node = buildPartNodeRecursively((WTPart) object, nch, null, null, (GEShapeComponent) null);
                            nodes.add(node);
                            /*walk up the path to the owning operation and record it for selection*/
                            TypeInstanceIdentifier childTIIForContext = childObjectForContext;
                            // Each pass steps to the enclosing context while that context is
                            // itself an association. When the chain ends, the nodes are returned
                            // at once, after their masters are updated. isOperationType returns
                            // false in this class, so without an override the loop only leaves
                            // through that return.
                            do {
                                if(childTIIForContext instanceof AssociationIdentifier
                                        && ((AssociationIdentifier)childTIIForContext).getContext()!=null
                                        && ((AssociationIdentifier)childTIIForContext).getContext() instanceof AssociationIdentifier){
                                    childTIIForContext = ((AssociationIdentifier)childTIIForContext).getContext();
                                } else {
                                    // no owning operation on the path
                                    updateMasterTII(nodes);
                                    return nodes;
                                }
                            }while(!isOperationType((TypeIdentifier) childTIIForContext.getDefinitionIdentifier()));
                            // The tail of the operation association found is stored on the root
                            // node under CC_OWNER_TII_FOR_SELECTION.
                            node.addNodeProperty(CC_OWNER_TII_FOR_SELECTION_PROP,((AssociationIdentifier)childTIIForContext).getTail());
                        }
                    } else {
                        // The context is missing or of another type. An unlinked node is built,
                        // tagged with the process plan identifier when the request carries one.
                        GENode node = buildPartNodeRecursively((WTPart) object, nch, null, null, (GEShapeComponent) null);
                        if (paramMap.containsKey(PROCESS_PLAN_TII_PROP)) {
                            node.addNodeProperty(PROCESS_PLAN_TII_PROP, paramMap.get(PROCESS_PLAN_TII_PROP));
                        }
                        nodes.add(node);
                    }
                } else {
                    // The path object is neither a usage link nor a part with a context, so a
                    // plain root node is built.
                    nodes.add(buildPartNodeRecursively((WTPart) object, nch, null, null, (GEShapeComponent) null));
                }
            } else {
                nodes.add(buildPartNodeRecursively((WTPart) object, nch, null, null, (GEShapeComponent) null));
            }
        } else if(isOperation(object)){
            processOperation(item_tii, nodes, resolvedActiveAssemblies, activeAssemblies_tii, nch, ncHolder, mask, object);
        } else if (isProcessPlanOrSequence(object)) {
            processProcessPlanOrSequence(nodes, resolvedActiveAssemblies, nch, ncHolder, mask, object);      
        }else {
            throw new WTException("The following object type is not supported:" + object.getConceptualClassname());
        }
        /*
        Update MASTER_TII of the returned nodes from the part ids collected while building them.*/
        updateMasterTII(nodes);
        return nodes;
    }

    /**
     * The hooks below only return false or log here. A subclass supplies real handling for
     * operations, process plans, operation links and resources.
     */
    protected boolean isProcessPlanOrSequence(Persistable object) {
        AssociativityLogger.debug("Reached isProcessPlanOrSequence from Associativity, returning false");
        return false;
    }
    
    protected void processProcessPlanOrSequence(ArrayList<GENode> nodes, WTPart[] resolvedActiveAssemblies, NavigationCriteriaHolder nch, NCServerHolder ncHolder, int mask, Persistable object) throws WTException{
        AssociativityLogger.warn("Reached process plan code in Associativity");
    }
    
    protected boolean isOperation(Persistable object) {
        AssociativityLogger.debug("Reached isOperation from Associativity, returning false");
        return false;
    }
    
    protected boolean isOperationType(TypeIdentifier tId) {
        AssociativityLogger.debug("Reached isOperation from Associativity, returning false");
        return false;
    }
    
    protected void processOperation(TypeInstanceIdentifier item_tii,  ArrayList<GENode> nodes, WTPart[] resolvedActiveAssemblies, TypeInstanceIdentifier[] activeAssemblies_tii, NavigationCriteriaHolder nch, NCServerHolder ncHolder, int mask, Persistable object) throws WTException{
        AssociativityLogger.warn("Reached process plan code in Associativity");
    }
    
    protected boolean isOperationToPartLink(Object object) {
        AssociativityLogger.debug("Reached isOperationToPartLink from Associativity, returning false");
        return false;
    }
    
    protected void processOperationToPartLink(ArrayList<GENode> nodes,
            NavigationCriteriaHolder nch, NCServerHolder ncHolder, Persistable object,
            Object contextObject, TypeInstanceIdentifier childObjectForContext)
            throws WTException, CommandException {
        AssociativityLogger.warn("Reached process plan code in Associativity");
    }
    
    /**
     * With this default, buildPartNodeRecursively always takes the WVS structure path.
     */
    protected boolean isResource(WTPart part) {
        AssociativityLogger.debug("Reached isResource from SIS, returning false");
        return false;
    }
    
    /**
     * Fetches the part structure through WVS, skipping the process path check and IBA properties.
     */
    private Structure2 getPartStructureED(WTPart part, NavigationCriteriaHolder nch){
        // The structure comes back through the one-element array that PartGenericStructure fills,
        // and null is returned if nothing is placed in it.
        boolean ignoreChecksum = false;
        int depth = -1;
        SessionContext sessionContext = SessionContext.getContext();
        Structure2[] structure = new Structure2[1];
        structure[0] = null;
        MethodContext methodContext = MethodContext.getContext();
        try {
            // Both skip flags are placed in the shared MethodContext only for this call. The
            // finally block removes them even on an exception, so later structure requests in the
            // same method context run without them.
            methodContext.put(PartGenericStructure.SKIP_PROCESS_PATH_CHECK, PartGenericStructure.SKIP_PROCESS_PATH_CHECK);
            methodContext.put(PublishUtils.SKIP_ADDING_IBA_PROPERTIES, PublishUtils.SKIP_ADDING_IBA_PROPERTIES);
            PartGenericStructure.getPartStructureED(part, null, null, null, depth, null, sessionContext.getSessionId(), structure, false,
                    ignoreChecksum, false, nch.getCollectorId(), nch.getNCID(), nch.getNavCriteriaCacheId());
            return structure[0];
        } finally {
            methodContext.remove(PartGenericStructure.SKIP_PROCESS_PATH_CHECK);
            methodContext.remove(PublishUtils.SKIP_ADDING_IBA_PROPERTIES);
        }
    }

    /**
     * Same as the overload below with resource set to false.
     */
    protected GENode buildPartNodeRecursively(WTPart part, NavigationCriteriaHolder nch, BinaryLink usageLink, PartUsesOccurrence useOcc, GEShapeComponent parentNode) throws WTException {
        return buildPartNodeRecursively(part, nch, usageLink, useOcc, parentNode, false);
    }

    protected GENode buildPartNodeRecursively(WTPart part, NavigationCriteriaHolder nch, BinaryLink usageLink, PartUsesOccurrence useOcc, GEShapeComponent parentNode, boolean resource) throws WTException {
        GENode node = null;
        // Resource parts get a node built from representations or downstream parts, attached to
        // the parent here. Other parts go through the WVS structure, and the root comp builder
        // attaches itself to parentNode.
        if (isResource(part)) {
            node = buildResourceNodeRecursively(part, nch);
            if (parentNode != null)
                parentNode.add(node);
        } else {
            long time = System.currentTimeMillis();
            Structure2 structure = getPartStructureED(part, nch);
            long time2 = System.currentTimeMillis();
            AssociativityLogger.debug("open part use Product view Method" + ", time: " + (time2 - time));
            // skipChildren receives the resource flag, so a resource's subtree is built without
            // children.
            node = buildCompNodeRecursively(structure.getRootComp(), structure.getRootCompInst(), parentNode, structure, true, resource, nch);
        }
        // The master set here comes from the part object. updateMasterTII later replaces it for
        // nodes whose component part id was collected during the build.
        node.setMaster(TypeIdentifierUtility.getTypeInstanceIdentifier(part.getMaster()));

        if (usageLink != null) {
            node.setUsage(TypeIdentifierUtility.getTypeInstanceIdentifier(usageLink));
        }
        // When the occurrence has a transform, it overrides the relative position computed from
        // the structure's root comp instance.
        if (useOcc != null) {
            if(!TypeIdentifierUtility.getTypeInstanceIdentifier(useOcc).isInitialized() && usageLink!=null){
                com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.buildDummyUsesOccurrence(TypeIdentifierUtility.getTypeInstanceIdentifier(usageLink), "0", true);
            }
            if (useOcc.isHasTransform()) {
                node.setRelativePosition(convertMatrix4d(useOcc.toMatrix4d()));
            } 
        }
        // Children were already skipped through skipChildren, so this clears the root's own shape.
        if (resource) {
            // don't draw shape for the subtree of the resource
            node.getGEShapeComponent().setShape(null);
        }
        return node;
        
    }

    /**
     * Turns one Comp, and the CompInst that places it, into a GENode. It resolves the part, sets
     * the position and properties, recurses into children and finally attaches the node to
     * parentNode. Every node created is registered in nodesMap. Returns null only when comp is
     * null.
     */
    @SuppressWarnings("unchecked")
    private GENode buildCompNodeRecursively(Structure2.Comp comp, Structure2.CompInst compInst, GEShapeComponent parentNode, Structure2 structure, boolean includePartChildren, boolean skipChildren, NavigationCriteriaHolder nch) {
        GEShapeComponent node = new GEShapeComponent();
        if (comp == null) {
            return null;
        }
        node.setName(comp.name);
        // The six bounding box values are joined with commas in array order.
        if(comp.bbox != null) {
            node.setBoundingBox(comp.bbox[0]+","+comp.bbox[1]+","+comp.bbox[2]+","+comp.bbox[3]+","+comp.bbox[4]+","+comp.bbox[5]);
        }
        if (comp.shape != null) {
            // The file map entry for the shape is split at its first space. The text before it
            // becomes the HttpOperationItem parameter and the rest the ContentHolder parameter. An
            // entry with no space, or one that starts with a space, gives no URL.
            String shapeMapValue = (String) structure.getFileMap().get(comp.shape);
            if (shapeMapValue != null) {
                int endIndex = shapeMapValue.indexOf(" ");
                if (endIndex > 0) {
                    String tmp = comp.shape;
                    try {
                        // If encoding fails, the raw shape name goes into the URL.
                        tmp = URLEncoder.encode(comp.shape, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    node.setShape((TEMPLATE_URL + tmp + TEMPLATE_URL2 + shapeMapValue.substring(0, endIndex).trim() + TEMPLATE_URL3 + shapeMapValue.substring(endIndex + 1).trim()));
                }
            }
        }
        GENode gENode = new GENode(node);
        nodesMap.put(gENode.getId(), gENode);
        TypeInstanceIdentifier partTypeInstanceIdentifier = null;
        ReferenceFactory rf = new ReferenceFactory();
        if (comp.getProperties() != null) {
            String objectId = (String) comp.getProperties().get(PART_OBJECTID);
            if (objectId != null) {
                ObjectReference ref;
                try {
                    // Reuse an identifier already resolved in this call. Only a new reference
                    // string costs a lookup, and only then is the part's database id recorded for
                    // updateMasterTII.
                    if (partIdToPartIdentifierMap.containsKey(objectId)) {
                        partTypeInstanceIdentifier = partIdToPartIdentifierMap.get(objectId);
                    } else {
                        ref = (ObjectReference) rf.getReference(objectId);
                        partTypeInstanceIdentifier = TypeIdentifierUtility.getTypeInstanceIdentifier(ref);
                        partIdToPartIdentifierMap.put(objectId, partTypeInstanceIdentifier);
                        Long partId = ((ObjectIdentifier) ref.getKey()).getId();
                        partTIIToPartIdMap.put(partTypeInstanceIdentifier, partId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                node.setComponent(partTypeInstanceIdentifier);
            }
            // leaf part without geometry: take the geometry from its downstream equivalents
            if (retrieveUpstreamGeometryFromDownstream && node.getShape() == null && partTypeInstanceIdentifier != null 
                    && (comp.childInsts == null || comp.childInsts.isEmpty())) {
                WTCollection downstreamsFiltered = null;
                try {
                    ObjectReference ref = (ObjectReference) rf.getReference(objectId);
                    
                    NCServerHolder latestConfigSpecNCServeHolder = NCServerHolder.makeForLatestConfigSpec();
                    ViewReference[][] prefOrderedEffectiveViewsPerVersion = null;
                    ViewReference[][] prefOrderedEffectiveViewsPerBranch = null;
                    boolean noFilteringOnEffectiveEndTime = true;
                    boolean assemblyDefaultConfigForUnspecifiedViews = false;
                    boolean noFilteringOnIsLatest = false;
                    // First ask for downstream equivalents with 0 as the sixth argument. If that
                    // yields nothing, ask again with -1 and keep only the part with the latest
                    // modify timestamp. Only the first QueryResult is read, matching the single
                    // reference passed.
                    QueryResult[] downstreamPartVersions = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[] { ref },
                            latestConfigSpecNCServeHolder, prefOrderedEffectiveViewsPerVersion, prefOrderedEffectiveViewsPerBranch, noFilteringOnEffectiveEndTime, 0, assemblyDefaultConfigForUnspecifiedViews, noFilteringOnIsLatest,
                            TypeFilter.includeAll(new Class[] { WTPart.class })));
                    if (downstreamPartVersions != null && downstreamPartVersions.length > 0 && downstreamPartVersions[0].hasMoreElements()) {
                        downstreamsFiltered = new WTArrayList();
                        downstreamsFiltered.addAll(downstreamPartVersions[0]);
                    } else {
                        // otherwise take the most recently modified downstream part
                        downstreamPartVersions = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[] { ref },
                                latestConfigSpecNCServeHolder, prefOrderedEffectiveViewsPerVersion, prefOrderedEffectiveViewsPerBranch, noFilteringOnEffectiveEndTime, -1, assemblyDefaultConfigForUnspecifiedViews,
                                noFilteringOnIsLatest, TypeFilter.includeAll(new Class[] { WTPart.class })));
                        if (downstreamPartVersions != null && downstreamPartVersions.length > 0 && downstreamPartVersions[0].hasMoreElements()) {
                            WTPart latestAlreadyReleasedPart = null;
                            while(downstreamPartVersions[0].hasMoreElements()) {
                                WTPart element = (WTPart) downstreamPartVersions[0].nextElement();
                                if(latestAlreadyReleasedPart==null) {
                                    latestAlreadyReleasedPart = element;
                                } else {
                                    // The strict comparison keeps the earliest-seen part when
                                    // timestamps are equal.
                                    if(element.getModifyTimestamp().getTime() > latestAlreadyReleasedPart.getModifyTimestamp().getTime()) {
                                        latestAlreadyReleasedPart = element;
                                    }
                                }
                            }
                            if (latestAlreadyReleasedPart != null) {
                                downstreamsFiltered = new WTArrayList();
                                downstreamsFiltered.add(latestAlreadyReleasedPart);
                            }
                        }
                    }
                    if (downstreamsFiltered != null && downstreamsFiltered.size() > 0) {
                        Iterator<Persistable> iterator = null;
                        try {
                            iterator = downstreamsFiltered.persistableIterator();
                        } catch (WTException e) {
                            e.printStackTrace();
                        }
                        while (iterator != null && iterator.hasNext()) {
                            Persistable persistable = iterator.next();
                            if (persistable instanceof WTPart) {
                                WTPart downPart = (WTPart) persistable;
                                ObjectReference downPartRef = ObjectReference.newObjectReference(downPart);
                                // A part listed among its own equivalents is skipped, so a part is
                                // never built as a child of itself.
                                if (!downPartRef.equals(ref)) {
                                    buildPartNodeRecursively(downPart, nch, null, null, node, false);    
                                }
                            }
                        }
                    }
                } catch (WTException e) {
                }
            }
            // Comp properties go into a fresh table on the node. Comp instance properties are
            // merged into the same table further down.
            Hashtable jsonNodeProps = new Hashtable();
            populateProperties(jsonNodeProps, comp.getProperties());
            gENode.setNodeProperties(jsonNodeProps);
        }

        // The nine orientation values fill the upper 3x3 column by column, and translation fills
        // the last column. convertMatrix4d reads them back in the same order, so the result is
        // orientation[0..8] followed by translation[0..2]. A missing orientation gives identity
        // rotation, and a missing translation gives zero offset.
        if (compInst != null && compInst.orientation != null && compInst.translation != null) {

            Matrix4d relPos = new Matrix4d(compInst.orientation[0], compInst.orientation[3], compInst.orientation[6], compInst.translation[0], compInst.orientation[1],
                    compInst.orientation[4], compInst.orientation[7], compInst.translation[1], compInst.orientation[2], compInst.orientation[5], compInst.orientation[8],
                    compInst.translation[2], 0.0, 0.0, 0.0, 1.0);
            gENode.setRelativePosition(convertMatrix4d(relPos));
        } else if (compInst != null && compInst.orientation != null) {
            Matrix4d relPos = new Matrix4d(compInst.orientation[0], compInst.orientation[3], compInst.orientation[6], 0.0, compInst.orientation[1], compInst.orientation[4],
                    compInst.orientation[7], 0.0, compInst.orientation[2], compInst.orientation[5], compInst.orientation[8], 0.0, 0.0, 0.0, 0.0, 1.0);
            gENode.setRelativePosition(convertMatrix4d(relPos));
        } else if (compInst != null && compInst.translation != null) {

            Matrix4d relPos = new Matrix4d(1.0, 0.0, 0.0, compInst.translation[0], 0.0, 1.0, 0.0, compInst.translation[1], 0.0, 0.0, 1.0, compInst.translation[2], 0.0, 0.0, 0.0, 1.0);
            gENode.setRelativePosition(convertMatrix4d(relPos));
        } else {
            // Without a comp instance the node gets the identity placement, which converts to
            // [1,0,0,0,1,0,0,0,1,0,0,0].
            Matrix4d relPos = new Matrix4d(1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0);
            gENode.setRelativePosition(convertMatrix4d(relPos));
        }
        if (compInst != null && compInst.properties != null) {
            String occurrenceIdentifier = (String) compInst.properties.get(PARTUSESOCCURRENCE_OBJECTID);
            if (occurrenceIdentifier != null) {
                try {
                    // The usage link marker must appear after position 0 of the occurrence string.
                    // The text from the marker onward is the link reference, resolved once per
                    // call through linkIdToLinkIdentifierMap.
                    if (occurrenceIdentifier.indexOf("OR:wt.part.WTPartUsageLink") > 0) {
                        String linkIdentifier = occurrenceIdentifier.substring(occurrenceIdentifier.indexOf("OR:wt.part.WTPartUsageLink"));
                        TypeInstanceIdentifier linkTypeInstanceIdentifier = linkIdToLinkIdentifierMap.get(linkIdentifier);
                        if(linkTypeInstanceIdentifier == null) {
                            linkTypeInstanceIdentifier= TypeIdentifierUtility.getTypeInstanceIdentifier(rf.getReference(linkIdentifier));
                            linkIdToLinkIdentifierMap.put(linkIdentifier,linkTypeInstanceIdentifier);
                        }
                        if (linkTypeInstanceIdentifier != null) {
                            // The second ':'-separated token of the whole occurrence string is
                            // used as the occurrence identifier for a dummy uses occurrence on
                            // that link. The link is also set as the node's usage.
                            StringTokenizer stringTokenizer = new StringTokenizer(occurrenceIdentifier, ":");
                            if (stringTokenizer.countTokens() > 1) {
                                stringTokenizer.nextElement();
                                gENode.setOccurrence(com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.buildDummyUsesOccurrence(linkTypeInstanceIdentifier, (String) stringTokenizer.nextElement(), true));
                                gENode.setUsage(linkTypeInstanceIdentifier);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Instance properties are written after comp properties, so an instance value replaces
            // a comp value under the same key.
            populateProperties(gENode.getNodeProperties(), compInst.properties);
        }

        // skipChildren passes unchanged to every level, while includePartChildren is reset to true
        // for deeper levels. The part filter below therefore applies only to direct children.
        if (!skipChildren) {
            Iterator<Structure2.CompInst> iterator = comp.children();
            while (iterator.hasNext()) {
                Structure2.CompInst child = iterator.next();
                // With the filter on, only children whose comp has properties and an absent or
                // empty part_objectid are built. Other children are dropped along with their
                // subtrees.
                if (!includePartChildren) {
                    // only children that are not parts themselves
                    if (child.child != null && child.child.getProperties() != null) {
                        if (child.child.getProperties().get(PART_OBJECTID) == null || child.child.getProperties().get(PART_OBJECTID).equals("")) {
                            buildCompNodeRecursively(child.child, child, node, structure, true, skipChildren, nch);
                        }
                    }
                } else {
                    buildCompNodeRecursively(child.child, child, node, structure, true, skipChildren, nch);
                }
            }
        }
        // The node is attached after its children are built, so the parent always receives a
        // complete subtree.
        if (parentNode != null) {
            parentNode.add(gENode);
        }
        return gENode;
    }

    /**
     * Copies whitelisted entries as strings; callers check the source table for null first. Keys
     * starting with wrtskp_ after trimming, the group lookup table among them, are skipped. A key
     * that has a group in the lookup table is stored as key + "-||-" + group, so QUANTITY in group
     * G becomes "QUANTITY-||-G". Values that are not Serializable are printed and not copied.
     */
    private void populateProperties(Hashtable baseHashTable, Hashtable comingHashTable) {
        Hashtable lookupTable = (Hashtable) comingHashTable.get(PROPERTY_GROUP_LOOKUP);
        Enumeration propertyKeysEnum = comingHashTable.keys();
        while (propertyKeysEnum.hasMoreElements()) {
            String currentKey = (String) propertyKeysEnum.nextElement();
            if (currentKey == null) {
                continue;
            }
            if (currentKey.trim().startsWith("wrtskp_")) {
                continue;
            }
            if(!propertiesList.contains(currentKey)) {
                continue;
            }
            
            Object propertyValue = comingHashTable.get(currentKey);
            if (propertyValue instanceof Serializable) {
                String groupName = null;
                if (lookupTable != null) {
                    groupName = (String) lookupTable.get(currentKey);
                }
                String newKey = null;
                if (groupName != null) {
                    newKey = currentKey + "-||-" + groupName;
                } else {
                    newKey = currentKey;
                }
                baseHashTable.put(newKey, propertyValue.toString());
            } else {
                System.out.println("Not serializable " + currentKey + "=" + propertyValue.toString());
            }
        }
    }

    private GENode buildResourceNodeRecursively(WTPart part, NavigationCriteriaHolder nch) throws WTException {
        // The resource node is named by the part's localized display identifier and takes the part
        // itself as its component.
        GEShapeComponent node = null;
        node = new GEShapeComponent();
        node.setName(part.getDisplayIdentifier().getLocalizedMessage(WTContext.getContext().getLocale()));
        node.setComponent(TypeIdentifierUtility.getTypeInstanceIdentifier(part));
        GENode gENode = new GENode(node);
        nodesMap.put(gENode.getId(), gENode);

        QueryResult qr = PublishUtils.getRepresentations(part);

        // When representations exist, the default flag decides the content. With no default
        // representation, the node is marked hasDefault=false and returned bare. With a default,
        // the WVS structure is used if its root or any descendant has geometry, and downstream
        // parts are used otherwise.
        if (qr != null && qr.hasMoreElements()) {
            boolean hasDefault = false;
            // check if the part has published default representation
            while (qr.hasMoreElements()) {
                Representation rep = (Representation) qr.nextElement();
                if (rep.getDefaultRepresentation()) {
                    hasDefault = true;
                }
            }
                
            if (!hasDefault) {
                gENode.getNodeProperties().put("hasDefault", hasDefault);
            } else {
                Structure2 structure = getPartStructureED(part, nch);
                // The root shape must also appear in the file map, while descendants only need a
                // non-null shape, as checked by hasGeometryOnChildren.
                if ((structure.getRootComp() != null) && ((structure.getRootComp().shape != null && structure.getFileMap().get(structure.getRootComp().shape) != null) || (hasGeometryOnChildren(structure.getRootComp())))) {
                 // has shape or children with shape
                    gENode = buildCompNodeRecursively(structure.getRootComp(), structure.getRootCompInst(), null, structure, true, false, nch);
                    gENode.getNodeProperties().put("hasDefault", hasDefault);
                } else {
                    // Downstream fallback: only equivalents found with 0 as the sixth argument are
                    // used here, with no retry using -1. Each downstream part becomes a child of
                    // the bare node.
                    WTCollection downstreamsFiltered = null;
                    try {
                        ObjectReference ref = ObjectReference.newObjectReference(part);
                        NCServerHolder latestConfigSpecNCServeHolder = NCServerHolder.makeForLatestConfigSpec();
                        ViewReference[][] prefOrderedEffectiveViewsPerVersion = null;
                        ViewReference[][] prefOrderedEffectiveViewsPerBranch = null;
                        boolean noFilteringOnEffectiveEndTime = true;
                        boolean assemblyDefaultConfigForUnspecifiedViews = false;
                        boolean noFilteringOnIsLatest = false;
                        QueryResult[] downstreamPartVersions = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[] { ref },
                                latestConfigSpecNCServeHolder, prefOrderedEffectiveViewsPerVersion, prefOrderedEffectiveViewsPerBranch, noFilteringOnEffectiveEndTime, 0, assemblyDefaultConfigForUnspecifiedViews, noFilteringOnIsLatest,
                                TypeFilter.includeAll(new Class[] { WTPart.class })));
                        if (downstreamPartVersions != null && downstreamPartVersions.length > 0 && downstreamPartVersions[0].hasMoreElements()) {
                            downstreamsFiltered = new WTArrayList();
                            downstreamsFiltered.addAll(downstreamPartVersions[0]);
                        }
                    } catch (WTException e) {
                    }
                    if (downstreamsFiltered != null && downstreamsFiltered.size() > 0) {
                        Iterator<Persistable> iterator = null;
                        try {
                            iterator = downstreamsFiltered.persistableIterator();
                        } catch (WTException e) {
                            e.printStackTrace();
                        }
                        while (iterator != null && iterator.hasNext()) {
                            Persistable persistable = iterator.next();
                            if (persistable instanceof WTPart) {
                                WTPart downPart = (WTPart) persistable;
                                buildPartNodeRecursively(downPart, nch, null, null, node, false);
                            }
                        }
                    }
                }
            }
        } else {
            // No representations at all, so the same downstream lookup builds children under the
            // bare node.
            WTCollection downstreamsFiltered = null;
            try {
                ObjectReference ref = ObjectReference.newObjectReference(part);
                NCServerHolder latestConfigSpecNCServeHolder = NCServerHolder.makeForLatestConfigSpec();
                ViewReference[][] prefOrderedEffectiveViewsPerVersion = null;
                ViewReference[][] prefOrderedEffectiveViewsPerBranch = null;
                boolean noFilteringOnEffectiveEndTime = true;
                boolean assemblyDefaultConfigForUnspecifiedViews = false;
                boolean noFilteringOnIsLatest = false;
                QueryResult[] downstreamPartVersions = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[] { ref },
                        latestConfigSpecNCServeHolder, prefOrderedEffectiveViewsPerVersion, prefOrderedEffectiveViewsPerBranch, noFilteringOnEffectiveEndTime, 0, assemblyDefaultConfigForUnspecifiedViews, noFilteringOnIsLatest,
                        TypeFilter.includeAll(new Class[] { WTPart.class })));
                if (downstreamPartVersions != null && downstreamPartVersions.length > 0 && downstreamPartVersions[0].hasMoreElements()) {
                    downstreamsFiltered = new WTArrayList();
                    downstreamsFiltered.addAll(downstreamPartVersions[0]);
                }
            } catch (WTException e) {
            }
            if (downstreamsFiltered != null && downstreamsFiltered.size() > 0) {
                Iterator<Persistable> iterator = null;
                try {
                    iterator = downstreamsFiltered.persistableIterator();
                } catch (WTException e) {
                    e.printStackTrace();
                }
                while (iterator != null && iterator.hasNext()) {
                    Persistable persistable = iterator.next();
                    if (persistable instanceof WTPart) {
                        WTPart downPart = (WTPart) persistable;
                        buildPartNodeRecursively(downPart, nch, null, null, node, false);
                    }
                }
            }
        }
        return gENode;
    }

    /**
     * Multiplies the transforms of the occurrences extracted from the path, in the order BOMHelper
     * returns them. Matrix4d.mul(m) sets this to this times m, so earlier occurrences end up on
     * the left. Occurrences without a transform, or whose refresh fails, are skipped. Returns null
     * when none had a transform.
     */
    public Matrix4d getCumulatedPosition(AssociationIdentifier childLinkAssociationIdentifier) {
        List<TypeInstanceIdentifier> occurrences = BOMHelper.extractOccurrence(childLinkAssociationIdentifier);
        Matrix4d mat = null;
        for (TypeInstanceIdentifier i : occurrences) {
            Persistable usesOccurrence = null;
            try {
                usesOccurrence = ServerCommandDelegateUtility.refresh(i);
            } catch (CommandException e) {
                e.printStackTrace();
            }
            if (usesOccurrence instanceof PartUsesOccurrence) {
                PartUsesOccurrence partUsesOccurrence = (PartUsesOccurrence) usesOccurrence;
                if (partUsesOccurrence.isHasTransform()) {
                    if (mat == null) {
                        mat = partUsesOccurrence.toMatrix4d();
                    } else {
                        mat.mul(partUsesOccurrence.toMatrix4d());
                    }
                }
            }
        }
        return mat;
    }
    
    /**
     * Walks the context chain from the inverse identifier and re-resolves each step under the
     * given criteria. A part tail selects the first matching iteration of its master. A link tail
     * finds that assembly's usage with the same component id. An occurrence tail finds the
     * matching occurrence on that link and multiplies its transform in. The chain must give the
     * assembly before its link and the link before its occurrence, because each lookup uses the
     * previous result.
     */
    public Matrix4d getUpdatedCumulatedPosition(NCServerHolder ncHolder, AssociationIdentifier childLinkAssociationIdentifier) {
        TypeInstanceIdentifier masterTII = childLinkAssociationIdentifier.getInverse();
        TypeInstanceIdentifier childOfMasterTII = masterTII;
        AssociationIdentifier linkAI = (AssociationIdentifier) masterTII;
        WTPart assemblyPart = null;
        WTPartUsageLink usageLink = null;
        // Starting from identity means a path with no transforms yields identity rather than null.
        // Any step that cannot be resolved returns identity as well.
        Matrix4d cumulatedPosition = new Matrix4d();
        cumulatedPosition.setIdentity();
        Matrix4d emptyPosition = new Matrix4d();
        emptyPosition.setIdentity();
        try {
            do {
                TypeInstanceIdentifier tailTII = childOfMasterTII;
                if (childOfMasterTII instanceof AssociationIdentifier) {
                    tailTII = ((AssociationIdentifier)childOfMasterTII).getTail();
                }
                if (tailTII.isInstanceOf(StructureConstants.getConstants().PART_TYPE_ID)) {
                    Persistable assemblyPartObj = ServerCommandDelegateUtility.refresh(tailTII);
                    WTPartMaster master = ((WTPart) assemblyPartObj).getMaster();
                    QueryResult qr = ConfigHelper.service.filteredIterationsOf(master, ncHolder.getNavigationCriteria().getConfigSpecs());
                    if (qr != null && qr.hasMoreElements()) {
                        assemblyPart = (WTPart) qr.nextElement();
                    } else {
                        return emptyPosition;
                    }
                }
                if (tailTII.isInstanceOf(com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.getConstants().LINK_TYPE_ID)) {
                    Persistable object = ServerCommandDelegateUtility.refresh(tailTII);
                    WTPartUsageLink refreshedLink = (WTPartUsageLink) object;
                    ArrayList compIds = new ArrayList(1);
                    compIds.add(refreshedLink.getComponentId());
                    HashMap ret = BOMServerHelper.findUsagesFromCompIDs(assemblyPart, ncHolder, compIds);
                    if (ret == null || ret.isEmpty()) {
                        return emptyPosition;
                    } else {
                        LinkedList list = (LinkedList) ret.get(refreshedLink.getComponentId());
                        if (list != null && !list.isEmpty()) {
                            usageLink = (WTPartUsageLink) list.get(0);
                        }
                    }
                }
                if (tailTII.isInstanceOf(com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.getConstants().USES_TYPE_ID)) {
                    Persistable object = ServerCommandDelegateUtility.refresh(tailTII);
                    PartUsesOccurrence refreshedOcc = (PartUsesOccurrence) object;
                    if (refreshedOcc == null)
                        return emptyPosition;
                    PartUsesOccurrence upatedOcc = BOMServerHelper.findOccurrence(usageLink, refreshedOcc.getUsesOccurrenceIdentifier());
                    if (upatedOcc == null) {
                        return emptyPosition;
                    } else if (upatedOcc.isHasTransform()) {
                        cumulatedPosition.mul(upatedOcc.toMatrix4d());
                    }
                }
                // The walk ends at the first identifier that is not an association, returning the
                // product so far.
                if (childOfMasterTII instanceof AssociationIdentifier) {
                    childOfMasterTII = ((AssociationIdentifier) childOfMasterTII).getContext();
                } else {
                    return cumulatedPosition;
                }
            } while (true);
        } catch (CommandException e) {
            e.printStackTrace();
        } catch (WTException e) {
            e.printStackTrace();
        }
        return cumulatedPosition;
    }

    /**
     * Flattens the upper 3x4 block column by column: the three rotation columns, then the
     * translation. The bottom row is dropped. A pure translation (5,6,7) gives
     * [1,0,0,0,1,0,0,0,1,5,6,7], and null gives null.
     */
    public Double[] convertMatrix4d(Matrix4d matrix) {
        if (matrix == null)
            return null;
        Double[] result = new Double[12];
        result[0] = new Double(matrix.m00);
        result[1] = new Double(matrix.m10);
        result[2] = new Double(matrix.m20);
        result[3] = new Double(matrix.m01);
        result[4] = new Double(matrix.m11);
        result[5] = new Double(matrix.m21);
        result[6] = new Double(matrix.m02);
        result[7] = new Double(matrix.m12);
        result[8] = new Double(matrix.m22);
        result[9] = new Double(matrix.m03);
        result[10] = new Double(matrix.m13);
        result[11] = new Double(matrix.m23);
        return result;
    }
    private boolean isUnspecifiedIteration(TypeInstanceIdentifier item_tii) {
        // For an association identifier the tail is examined. Only a named instance identifier can
        // match the prefix.
        TypeInstanceIdentifier itemTailTII = (item_tii instanceof AssociationIdentifier) ? ((AssociationIdentifier)item_tii).getTail() : item_tii;
        InstanceIdentifier instanceIdentifier = itemTailTII.getInstanceIdentifier();
        if (instanceIdentifier instanceof NamedInstanceIdentifier) {
            if (((NamedInstanceIdentifier)instanceIdentifier).getName().startsWith("UNSPECIFIED_ITERATION|")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks whether any descendant of the given comp has a shape.
     * 
     * @param comp
     *            - the representing Comp
     */
    private boolean hasGeometryOnChildren(Structure2.Comp comp) {
        // Depth-first search. Returns true at the first descendant comp with a non-null shape, and
        // false for a null comp or one with no child instances.
        boolean right = false;
        if (comp == null) {
            return false;
        }
        if (comp.childInsts == null || comp.childInsts.isEmpty()) {
            return false;
        } else {
            for (Structure2.CompInst child : (ArrayList<Structure2.CompInst>) (ArrayList) comp.childInsts) {
                if (child != null) {
                    if (child.child != null) {
                        if (child.child.shape != null) {
                            return true;
                        }
                    }
                }
                right = hasGeometryOnChildren(child.child);
                if (right)
                    return true;
            }
        }
        return right;
    }
    
    /**
     * Replaces the masters on the returned node trees with masters read from the database for the
     * part ids collected during the build. Nodes stay unchanged when no ids were collected or the
     * query throws.
     */
    private void updateMasterTII(ArrayList<GENode> nodes) {
        if(nodes== null || nodes.isEmpty())
            return;
        if(partTIIToPartIdMap.isEmpty()) {
            return;
        }
        HashMap<Long, TypeInstanceIdentifier> idToMasterTIIMap= new HashMap<Long, TypeInstanceIdentifier>();
        try {
            Long partIds[] = partTIIToPartIdMap.values().toArray(new Long[partTIIToPartIdMap.values().size()]);
            if(partIds== null || partIds.length==0) {
                return;
            }
            //query the master ids in batches of 500 part ids
            ArrayList<ArrayList<Long>> partIdsList = new  ArrayList<ArrayList<Long>>();
            int counter=0;
            ArrayList<Long> partIDList= null;
            for (Long partId : partIds) {
                if(counter==0) {
                    partIDList=new ArrayList<Long>();
                    partIdsList.add(partIDList);
                }
                partIDList.add(partId);
                counter++;
                if(counter%500==0) {
                    counter = 0;
                }
            }
            for (ArrayList<Long> partList : partIdsList) {
                if(partList== null || partList.isEmpty()) {
                    continue;
                }
                Long partIDsToQuery[] = partList.toArray(new Long[partList.size()]);
                // Joins each master to its parts through the part's masterReference id and keeps
                // only the batch's part ids through IN. Each row is [part id, master id], and the
                // master id becomes a master TII keyed by part id.
                QuerySpec qs = new QuerySpec();
                int masterIndex = qs.appendClassList(WTPartMaster.class, false);
                int partIndex = qs.appendClassList(WTPart.class, false);
                qs.appendSelect(new ClassAttribute(WTPart.class, "thePersistInfo.theObjectIdentifier.id"), new int[] { partIndex }, false);
                qs.appendSelect(new ClassAttribute(WTPartMaster.class, "thePersistInfo.theObjectIdentifier.id"), new int[] { masterIndex }, false);
                qs.appendWhere(new SearchCondition(WTPartMaster.class, "thePersistInfo.theObjectIdentifier.id",
                        WTPart.class, "masterReference.key.id"), new int[] { masterIndex, partIndex });
                qs.appendAnd();
                qs.appendWhere(new SearchCondition(new ClassAttribute(WTPart.class, "thePersistInfo.theObjectIdentifier.id"), "IN", new ArrayExpression(partIDsToQuery)), new int[] { partIndex });
                QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
                while (qr.hasMoreElements()) {
                    Object[] o = (Object[]) qr.nextElement();
                    idToMasterTIIMap.put(((Number) o[0]).longValue(),
                            TypeIdentifierUtility.getTypeInstanceIdentifier(ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(WTPartMaster.class, ((Number) o[1]).longValue()))));
                }
            }
            //replace the master TIIs of the GENodes with the queried ones
            for (GENode node : nodes) {
                updateMasterTII(node, idToMasterTIIMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recursive over the node tree. A node whose component was not collected gets a null part id,
     * the lookup finds nothing and its master is kept. Children are visited either way.
     */
    private void updateMasterTII(GENode node, HashMap<Long, TypeInstanceIdentifier> idToMasterTIIMap) {
        if(node==null)
            return;
        TypeInstanceIdentifier nodePartTII= node.getComponent();
        TypeInstanceIdentifier updatedPersistingMasterTII = idToMasterTIIMap.get(partTIIToPartIdMap.get(nodePartTII));
        if(updatedPersistingMasterTII!=null) {
            node.setMaster(updatedPersistingMasterTII);
        }
        ArrayList<GENode> children=node.getChildrens();
        if(children==null)
            return;
        
        for (GENode chiildNode : children) {
            updateMasterTII(chiildNode, idToMasterTIIMap);
        }
    }
}
