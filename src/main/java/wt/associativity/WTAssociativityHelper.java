/*
 * Static helpers for part occurrence paths, version lookups and classification attributes, all
 * running on the server. Chains of PathOccurrence nodes, linked root to leaf through setSubPath,
 * are built from uses occurrence ids or objects, then saved either node by node or level by level
 * with Path. Other methods compare chains, resolve which uses occurrence is valid under a
 * navigation criteria's config specs, and run join queries for predecessor, successor and
 * same-group iterations. The BomService, the logger and the classification-delete flag are set
 * once when the class loads. While a path is saved, the SKIP_OCCURRENCE_PATH_VALIDATION_KEY entry
 * sits in the MethodContext and is removed in a finally block.
 */
package wt.associativity;

import com.lorlevik.core.command.common.CommandHelper;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.lwc.common.dynamicEnum.EnumerationConstraintsHelper;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.ConstraintDefinitionReadView;
import com.lorlevik.core.lwc.server.LWCBasicConstraint;
import com.lorlevik.core.lwc.server.TypeDefinitionServiceHelper;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifierSet;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.common.DiscreteSet;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.UpdateOperationIdentifier;
import com.lorlevik.core.meta.container.common.ConstraintContainer;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.container.common.impl.ImmutableConstraint;
import com.lorlevik.core.meta.container.common.impl.ValueRequiredConstraint;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.access.NotAuthorizedException;
import wt.enterprise.RevisionControlled;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.SourceLinkMapResultProcessor;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.identity.DisplayIdentification;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.occurrence.OccurrenceException;
import wt.occurrence.OccurrenceHelper;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.PathOccurrence;
import wt.occurrence.PathOccurrenceMasterContext;
import wt.occurrence.PathToOccurrence;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceContext;
import wt.occurrence.UsesOccurrenceForeignKey;
import wt.occurrence.UsesOccurrenceReference;
import wt.org.WTUser;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartHelper;
import wt.part.WTPartUsageLink;
import wt.pds.StatementSpec;
import wt.pom.PersistenceException;
import wt.preference.PreferenceHelper;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ConstantExpression;
import wt.query.NavigateSpec;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.ControlBranch;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.VersionForeignKey;
import wt.vc.VersionReference;
import wt.vc.config.ConfigHelper;
import wt.vc.config.IteratedOrderByPrimitive;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;
import wt.vc.wip.WorkInProgressHelper;

/**
 * Holds only static members and is never instantiated by the code shown; every method works on its
 * arguments plus the shared static fields.
 */
public class WTAssociativityHelper {

    /**
     * Obtained once from ServiceFactory at class load. The recursive save methods call its
     * findPersistedPath so that a path already stored is reused rather than saved again.
     */
    public static final wt.associativity.BomService service = (wt.associativity.BomService)ServiceFactory.getService(wt.associativity.BomService.class);

    public static final String UPSTREAM_NC_SERVER_HOLDER = "upstream_nc_server_holder";
    public static final String DOWNSTREAM_NC_SERVER_HOLDER = "downstream_nc_server_holder";
    /**
     * Both the MethodContext key and its value; only the entry's presence matters. The save
     * methods put it just before a persist call and remove it in finally.
     */
    public static final String SKIP_OCCURRENCE_PATH_VALIDATION_KEY = "SkipOccurrencePathValidationKey";
    public static final String WTPART_OCCURENCE = "WTPART_OCCURENCE";
    public static final String WTPART_WHERE_USED = "WTPART_WHERE_USED";

    /**
     * Name of the local property read in the static block; its boolean value decides whether
     * classification attributes are deleted along with binding-rule attributes.
     */
    private static String classificationAttributeDelete = "wt.associativity.doClassificationAttributeDelete" ;
    /**
     * Defaults to false and is set only once, at class load. When false,
     * deleteClassificationAttributes removes only binding-rule attributes; when true it also
     * removes classification attributes.
     */
    private static boolean doClassificationAttributeDelete = false ;

    /**
     * Final but assigned in the static block, so every method can log even when the first call is
     * static.
     */
    private final static Logger log;

    static{
        // Any failure while getting the logger or reading the property is rethrown as
        // ExceptionInInitializerError, so the class fails to load. Because that catch always
        // throws, the compiler accepts that the final logger is definitely assigned.
        try {
            // need to initialize logger here
            log = LogR.getLogger(WTAssociativityHelper.class.getName());
            //to check whether to delete the classification attributes or not
            doClassificationAttributeDelete = WTProperties.getLocalProperties().getProperty( classificationAttributeDelete , false);
        }
        catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }


    /**
     * Build the path from usesOccurrence ids
     *
     * @param usesOccurrenceIds - usesOccurrence id from root to leaf
     */
    public static PathOccurrence buildPathOccurrenceFromId(Class<?> pathClass, Class<?> occurrenceClass, long[] usesOccurrenceIds, PathOccurrenceMasterContext context, NCServerHolder ncServerHolder)throws WTException
    {
        // Finds every occurrence named in usesOccurrenceIds with one query, keeps only those that
        // pass validateUsesOccurrence against ncServerHolder, then builds one path node per id in
        // array order, so index 0 becomes the head. Returns null when no id matched, or as soon as
        // any id lacks a valid occurrence. Example: for ids {11, 12, 13} where 12 fails
        // validation, the head for 11 is built and then null is returned at index 1.
        log.debug("in buildPathOccurrenceFromId");
        // Access enforcement is switched off so the lookup does not depend on the current user's
        // read rights. The earlier setting is kept and restored in the finally block, even when
        // the method returns early or throws.
        boolean enabled = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            QuerySpec qs = new QuerySpec(occurrenceClass);
            qs.setDescendantQuery(true);
            qs.setUseBind(true);
            // A single IN condition on usesOccurrenceIdentifier over occurrenceClass and its
            // subclasses (descendant query), with bind variables so the id list is not written
            // into the SQL text.
            qs.appendWhere(new SearchCondition(UsesOccurrence.class, "usesOccurrenceIdentifier", usesOccurrenceIds), new int[]{0});


            QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
            HashMap occurrenceMap = new HashMap();

            UsesOccurrence[] occurrenceArr = null;

            if(qr != null && qr.size() > 0){
                // The array is sized from qr.size(), so it holds exactly one slot per row
                // returned.
                occurrenceArr = new UsesOccurrence[qr.size()];
                int count = 0;
                while(qr.hasMoreElements()){
                    occurrenceArr[count] = (UsesOccurrence)qr.nextElement();
                    count++;
                }
            }
            if(occurrenceArr == null){
                // none of the ids matched an occurrence
                return null;
            }
            // validity is indexed in parallel with occurrenceArr. Only occurrences marked valid go
            // into the map keyed by their identifier, so a missing key later means either not
            // found or not valid under the holder.
            boolean[] validity = validateUsesOccurrence(occurrenceArr, ncServerHolder);
            for(int i=0; i<occurrenceArr.length; i++){
                if(validity[i]){
                    occurrenceMap.put(new Long(occurrenceArr[i].getUsesOccurrenceIdentifier()), occurrenceArr[i]);
                }
            }

            PathOccurrence parent = null;
            PathOccurrence pathHead = null;
            // Each iteration creates a fresh pathClass instance, gives it the shared context and
            // its occurrence, and hangs it under the previous node. If the same id appears twice,
            // both nodes point to the same occurrence object.
            for(int i=0; i<usesOccurrenceIds.length; i++){
                PathOccurrence current = null;
                try {
                    current = (PathOccurrence)pathClass.newInstance();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if(i==0){
                    pathHead = current;
                }
                current.setContext(context);
                UsesOccurrence uses = (UsesOccurrence)occurrenceMap.get(new Long(usesOccurrenceIds[i]));
                // One missing occurrence discards the whole chain, so a partial path is never
                // returned.
                if(uses == null){
                    return null;
                }
                current.setUses(uses);
                current.setUsesReference(UsesOccurrenceReference.newUsesOccurrenceReference(uses));
                if(parent!=null){
                    parent.setSubPath(current);
                }
                parent=current;
            }
            return pathHead;
        }
        catch (QueryException e) {
            e.printStackTrace();
            throw new WTException(e);
        }
        catch (WTPropertyVetoException e) {
            e.printStackTrace();
            throw new WTException(e);
        }
        finally{
            SessionServerHelper.manager.setAccessEnforced(enabled);
        }
    }

    /**
     * Wraps the context object in an ObjectReference and delegates, so both overloads share the
     * same checks.
     */
    public static PathOccurrence buildPathOccurrenceFromUsesOccurrences(Class<?> pathClass,Class<?> occurrenceClass, PartUsesOccurrence[] usesOccurrences, PathOccurrenceMasterContext context) throws WTException{
        return buildPathOccurrenceFromUsesOccurrences(pathClass, occurrenceClass, usesOccurrences, ObjectReference.newObjectReference(context));
    }

    /**
     * Builds the chain straight from the given occurrences, without querying or validating them.
     * Each node gets the same contextRef object and its occurrence both as an object and as a
     * reference. Returns null, logging a warning, for a null class, a null or empty array, a null
     * element or a null contextRef.
     */
    public static PathOccurrence buildPathOccurrenceFromUsesOccurrences(Class<?> pathClass,Class<?> occurrenceClass, PartUsesOccurrence[] usesOccurrences, ObjectReference contextRef) throws WTException{
        log.debug("in buildPathOccurrenceFromUsesOccurrences");

        if(pathClass == null){
            log.warn("pathClass is null");
            return null;
        }

        if(occurrenceClass == null){
            log.warn("occurrenceClass is null");
            return null;
        }

        if(usesOccurrences == null){
            log.warn("usesOccurrences is null");
            return null;
        }

        if(usesOccurrences.length == 0){
            log.warn("usesOccurrences is empty");
            return null;
        }

        // Every element is checked before any node is created, so a null element yields null
        // instead of a half-built chain.
        for (PartUsesOccurrence usesOccurrence : usesOccurrences) {
            if (usesOccurrence == null) {
                log.warn("usesOccurrences contains a null element");
                return null;
            }
        }

        if(contextRef == null){
            log.warn("contextRef is null");
            return null;
        }

        // A reference to anything other than a PathOccurrenceMasterContext yields null; unlike the
        // earlier checks, this one logs nothing.
        if (!PathOccurrenceMasterContext.class.isAssignableFrom(contextRef.getReferencedClass()))
        {
            return null;
        }

        try {
            PathOccurrence parent = null;
            PathOccurrence pathHead = null;
            for(int i=0; i<usesOccurrences.length; i++){
                PathOccurrence current = null;
                try {
                    current = (PathOccurrence)pathClass.newInstance();
                }
                catch (Exception e) {
                    log.warn("Couldn't create instance of " + pathClass.getCanonicalName(), e);
                }
                if(i==0){
                    pathHead = current;
                }
                current.setContextReference(contextRef);
                PartUsesOccurrence uses = usesOccurrences[i];
                current.setUses(uses);

                current.setUsesReference(UsesOccurrenceReference.newUsesOccurrenceReference(uses));
                if(parent!=null){
                    parent.setSubPath(current);
                }
                parent=current;
            }
            return pathHead;
        }
        catch (QueryException e) {
            throw new WTException(e);
        }
        catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * Renders a chain as text for logging. Each node adds
     * "/<pathName-usesDataId-usesName-partName-contextName>", the method recurses into the sub
     * path, and the leaf ends with "!". Example: a two-level chain gives
     * "/<p1-5-R1-Bolt-Asm>/<p2-6-R2-Nut-Asm>!". Values that cannot be resolved print as "null"
     * through string concatenation.
     */
    public static String dumpPathOccurrence(PathOccurrence po){
        if(po == null){
            return "null";
        }
        String poName = po.getPathName();
        String uoName = null;
        // Resolves the reference rather than calling getUses, so the text reflects the stored
        // occurrence even when no object has been cached on the node.
        UsesOccurrence uo = (UsesOccurrence)po.getUsesReference().getObject();
        String contextName = null;
        ObjectReference contextRef = po.getContextReference();
        if (contextRef!=null){
            PathOccurrenceMasterContext context = (PathOccurrenceMasterContext)contextRef.getObject();
            if (context!=null){
                contextName = ((DisplayIdentification)context).getDisplayIdentifier().getLocalizedMessage(Locale.getDefault());
            }
        }

        String uoId = null;
        String usesName = null;
        if(uo != null){
            uoName = uo.getName();
            // Concatenating with "" turns the numeric data identifier into text.
            uoId = uo.getUsesOccurrenceDataIdentifier() + "";
            OccurrenceableLink uosLink = uo.getLink();
            // The part name is shown only when the occurrence hangs on a WTPartUsageLink; it is
            // the localized display identifier of that link's used object.
            if (uosLink!=null && uosLink instanceof WTPartUsageLink){
                WTPartUsageLink usgLink = (WTPartUsageLink)uosLink;
                usesName = usgLink.getUses().getDisplayIdentifier().getLocalizedMessage(Locale.getDefault());
            }
        }
        // The sub path is cast to PartPathOccurrence, so every node below the head must be of that
        // type for the recursion to continue.
        PartPathOccurrence pathChild = (PartPathOccurrence)po.getSubPath();
        if( pathChild != null){
            return "/<" + poName + "-" + uoId + "-" + uoName + "-" + usesName + "-" + contextName + ">" + dumpPathOccurrence(pathChild);
        }
        else{
            return "/<" + poName + "-" + uoId + "-" + uoName + "-" + usesName + "-" + contextName + ">!";
        }
    }

    /**
     * @param po - path occurrence to save from root to leaf, assume only one path
     */
    public static PathOccurrence savePathOccurrenceRecursively(PathOccurrence po, boolean returnPersisted) throws WTException{
        // Saves the chain leaf first. With returnPersisted set, a stored equivalent found by the
        // service is returned as is and nothing is saved. Otherwise the child is saved first, with
        // returnPersisted always true so stored sub paths are reused, then linked back as this
        // node's sub path, and this node is saved last because it must point to the persisted
        // child.
        try {
            PathOccurrence retval = null;
            // return the already persisted path if there is one
            if(returnPersisted){
                Iterator iter = service.findPersistedPath(po, false).persistableIterator();
                retval = null;
                if(iter.hasNext()){
                    retval = (PathOccurrence)iter.next();
                }
                if(retval != null){
                    return retval;
                }
            }

            // The child is replaced by the value the recursive call returns, which is either the
            // already stored object or the newly saved one, so the parent always links to a
            // persisted child.
            PathOccurrence pathChild = (PathOccurrence)po.getSubPath();
            if( pathChild != null){
                pathChild = savePathOccurrenceRecursively(pathChild, true);
            }
            po.setSubPath(pathChild);

            // The key is put only after the recursive call because each nested call removes it in
            // its finally block; putting it earlier would leave the outer save without it.
            MethodContext.getContext().put(SKIP_OCCURRENCE_PATH_VALIDATION_KEY, SKIP_OCCURRENCE_PATH_VALIDATION_KEY);

            return (PathOccurrence)PersistenceHelper.manager.save(po);
        }
        catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        finally{
            // Runs on every exit, including early returns and failures, so the flag never outlives
            // this call.
            MethodContext.getContext().remove(SKIP_OCCURRENCE_PATH_VALIDATION_KEY);
        }
    }

    /**
     * Saves many paths in batches, one level at a time. Path.collectAllPaths fills four maps: the
     * ids to return, path id to Path wrapper, path id to the Paths that take that path as their
     * sub path, and level number to the Paths at that level. Each level is split into already
     * stored and new paths, the new ones are saved in one call, and each stored result is then set
     * as the sub path of the Paths waiting on it before the next level is saved.
     */
    public static WTCollection savePathOccurrences(WTCollection pathOccurenceCol) throws WTException,WTPropertyVetoException{

        Map pathIDsAndPathObj = new HashMap();
        Map mapWithPathID = new HashMap();
        Map mapOfPathIDWithPathObj = new HashMap();
        Map mapOfLevels = new HashMap();

        Path.collectAllPaths(pathOccurenceCol, pathIDsAndPathObj, mapWithPathID, mapOfPathIDWithPathObj , mapOfLevels);

        try{
            MethodContext.getContext().put(SKIP_OCCURRENCE_PATH_VALIDATION_KEY, SKIP_OCCURRENCE_PATH_VALIDATION_KEY);


            Map persistedPathIDAndPathObjMap = new HashMap();

            // Levels are read from 0 upward, and the loop ends at the first missing level, so the
            // level numbers must be contiguous from 0.
            int level = 0;

            // The int is boxed to Integer for the lookup, so mapOfLevels must be keyed by Integer;
            // a Long key would never match.
            while(mapOfLevels.get(level) != null){

                Set pathSet = (Set)mapOfLevels.get(level);

                WTHashSet pathsToBeCommited = new WTHashSet();

                WTHashSet persistedPathSet = new WTHashSet();

                WTCollection commitedPathSet = null;

                Set parentPathSet = new HashSet();

                if(level != 0){
                    // Level 0 gets an empty parent set; every higher level passes the set of the
                    // level below it to findPersistedPaths.
                    parentPathSet = (Set)mapOfLevels.get(level - 1);
                }
                Path.findPersistedPaths(parentPathSet , pathSet, persistedPathSet , pathsToBeCommited);

                // One batch save for all new paths at this level; persistedPathSet holds those
                // already stored and is not saved again.
                commitedPathSet = PersistenceHelper.manager.save(pathsToBeCommited);

                WTCollection allPathSet = new WTHashSet();

                allPathSet.addAll(persistedPathSet);
                allPathSet.addAll(commitedPathSet);

                Iterator iter = allPathSet.persistableIterator();

                while(iter.hasNext()){

                    PartPathOccurrence ppo = (PartPathOccurrence)iter.next();

                    // The stored object's id is recomputed, so it must equal the id
                    // collectAllPaths gave the same path; mapWithPathID.get below assumes a match
                    // and dereferences the result.
                    String pathID = Path.computePathID(ppo);

                    persistedPathIDAndPathObjMap.put(pathID , ppo);
                    Path pathAlreadyPersisted = (Path)mapWithPathID.get(pathID);
                    pathAlreadyPersisted.setPartPathOccurrence(ppo);

                    Set childPaths = (Set)mapOfPathIDWithPathObj.get(pathID);
                    if(childPaths != null){
                        Iterator childIter = childPaths.iterator();
                        while(childIter.hasNext()){
                            Path path = (Path)childIter.next();
                            // For the link to be written, the Paths that receive this sub path
                            // must be saved at a later level. Sub paths therefore have to sit at
                            // lower levels than the paths that contain them.
                            path.getPartPathOccurrence().setSubPath(ppo);
                        }
                    }
                }
                level = level + 1;
            }

            WTCollection  collectionOfPathOcc = new WTArrayList();

            // The result follows the key order of a HashMap, not the order of the input
            // collection. Each id is replaced by the object recorded when its level was saved or
            // found.
            Iterator iter = pathIDsAndPathObj.keySet().iterator();


            String pathID = "";

            while(iter.hasNext()){

                pathID = (String)iter.next();
                PathOccurrence temp = (PathOccurrence)persistedPathIDAndPathObjMap.get(pathID);
                collectionOfPathOcc.add(temp);
            }
            return collectionOfPathOcc;
        }finally{
            // Removes the skip-validation flag whether the loop finished or threw.
            MethodContext.getContext().remove(SKIP_OCCURRENCE_PATH_VALIDATION_KEY);
        }
    }

    /**
     * Same flow as savePathOccurrenceRecursively: it returns a stored equivalent when asked, and
     * otherwise saves the child chain and then this node. Levels below the head are saved through
     * savePathOccurrenceRecursively, not through this method.
     */
    public static PathOccurrence savePathOccurrenceRecursivelyMulti(PathOccurrence po, boolean returnPersisted) throws WTException{
        try {
            PathOccurrence retval = null;
            // return the already persisted path if there is one
            if(returnPersisted){
                Iterator iter = service.findPersistedPath(po, false).persistableIterator();
                retval = null;
                if(iter.hasNext()){
                    retval = (PathOccurrence)iter.next();
                }
                if(retval != null){
                    return retval;
                }
            }

            PathOccurrence pathChild = (PathOccurrence)po.getSubPath();
            if( pathChild != null){
                // The child chain goes through savePathOccurrenceRecursively, whose finally
                // removes the key; it is then put again below, before this node's save.
                pathChild = savePathOccurrenceRecursively(pathChild, true);
            }
            po.setSubPath(pathChild);

            MethodContext.getContext().put(SKIP_OCCURRENCE_PATH_VALIDATION_KEY, SKIP_OCCURRENCE_PATH_VALIDATION_KEY);

            return (PathOccurrence)PersistenceHelper.manager.save(po);
        }
        catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        finally{
            MethodContext.getContext().remove(SKIP_OCCURRENCE_PATH_VALIDATION_KEY);
        }
    }

    /**
     * Check if po1 is equivalent to po2, return true if po2 is contained in po1
     * @param pathOccurrence
     * @param pathOccurrence2
     * @return
     */
    public static boolean isEquivalent(PathOccurrence pathOccurrence, PathOccurrence pathOccurrence2) {
        // Walks both chains together, requiring at each level the same context reference and the
        // same usesId in the uses reference key. Returns true as soon as either chain ends, so a
        // chain that matches the start of a longer one counts as equivalent. Example: A→B→C and
        // A→B give true, and A→B and A→X give false. Null at the top gives false.
        if ((pathOccurrence!= null) && (pathOccurrence2 != null) &&
                (pathOccurrence.getContextReference().equals(pathOccurrence2.getContextReference()))&&
                (((UsesOccurrenceForeignKey)pathOccurrence.getUsesReference().getKey()).getUsesId() ==
                        ((UsesOccurrenceForeignKey)pathOccurrence2.getUsesReference().getKey()).getUsesId())) {
            if ((pathOccurrence.getSubPath() == null) || (pathOccurrence2.getSubPath() == null)) {
                return true;
            }
            if (isEquivalent((PathOccurrence)pathOccurrence.getSubPath(), (PathOccurrence)pathOccurrence2.getSubPath())) {
                return true;
            } else {
                if (((pathOccurrence.getSubPath() != null) && (pathOccurrence2.getSubPath() == null)) ) {
                    return false;
                }else if (((pathOccurrence.getSubPath() == null) && (pathOccurrence2.getSubPath() != null))){
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Check if pathOccurrence2 is contained in pathOccurrence
     * @param pathOccurrence
     * @param pathOccurrence2
     * @return
     */
    public static boolean isContained(PathOccurrence pathOccurrence, PathOccurrence pathOccurrence2) {
        // The heads are not compared. The check starts at the second node, ignores context, and
        // requires each node of pathOccurrence2's tail to match the node at the same depth in
        // pathOccurrence. When pathOccurrence2 has no sub path, the result is true. Example: X→A→B
        // against Y→A gives true, and X→C against Y→A gives false.
        if((pathOccurrence2.getSubPath()!= null)) {
            if (isEquivalentRegardlessOfTheContext((PathOccurrence) pathOccurrence2.getSubPath(),
                    (PathOccurrence) pathOccurrence.getSubPath())) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if po1 is contained in po2, i.e. if an occurrence that is equivalent to po2 is contained in po1
     * @param pathOccurrence
     * @param pathOccurrence2
     * @return
     */
    public static boolean isContained2(PathOccurrence pathOccurrence, PathOccurrence pathOccurrence2) {
        // Compares usesId level by level, ignoring context, for as long as pathOccurrence2 has
        // further nodes. The result is true when every node of pathOccurrence2 matches the node at
        // the same depth in pathOccurrence; extra nodes in pathOccurrence are ignored. Example:
        // A→B→C against A→B gives true; A→B against A→B→C reaches a null first argument and gives
        // false.
        boolean isContained = false;
        if (pathOccurrence != null && pathOccurrence2 != null &&
                ((UsesOccurrenceForeignKey)pathOccurrence.getUsesReference().getKey()).getUsesId() ==
                        ((UsesOccurrenceForeignKey)pathOccurrence2.getUsesReference().getKey()).getUsesId()) {
            isContained = true;
        }
        if (isContained && pathOccurrence2.getSubPath() != null) {
            isContained = isContained2(pathOccurrence.getSubPath(), pathOccurrence2.getSubPath());
        }
        return isContained;
    }
    /**
     * Deletes each EquivalenceLink in which the branch is on either side, matching its object
     * identifier against both role keys with OR. The links are removed one at a time, and the
     * count returned can be 0.
     */
    public static int deleteEquivalenceLink(Iterated aBranch) throws WTException {
        int result = 0;
        QuerySpec qs;
        qs = new QuerySpec(EquivalenceLink.class);
        // Both conditions match the same key, the branch's object identifier wrapped in a fresh
        // reference. This branch-level key is compared with the link role keys.
        qs.appendWhere(new SearchCondition(EquivalenceLink.class, "roleBObjectRef.key", "=", (ObjectIdentifier)ObjectReference.newObjectReference(aBranch).getKey()), new int[] { 0 });
        qs.appendOr();
        qs.appendWhere(new SearchCondition(EquivalenceLink.class, "roleAObjectRef.key", "=", (ObjectIdentifier)ObjectReference.newObjectReference(aBranch).getKey()), new int[] { 0 });
        QueryResult qr = PersistenceHelper.manager.find( (StatementSpec)qs );
        while (qr.hasMoreElements()) {
            EquivalenceLink el = (EquivalenceLink)qr.nextElement();
            PersistenceHelper.manager.delete (el);
            result++;
        }
        return result;
    }
    /**
     * Check if po1 is equivalent to po2 regardless of the context difference
     * @param pathOccurrence
     * @param pathOccurrence2
     * @return
     */
    public static boolean isEquivalentRegardlessOfTheContext(PathOccurrence pathOccurrence, PathOccurrence pathOccurrence2) {
        // Like isEquivalent but without the context test, and not symmetric. Only the end of the
        // first chain makes the result true; if the second chain ends first, the recursion
        // receives a null and returns false. Example: (A→B, A→B→C) gives true, while (A→B→C, A→B)
        // gives false.
        if ((pathOccurrence!= null) && (pathOccurrence2 != null) && (((UsesOccurrenceForeignKey)pathOccurrence.getUsesReference().getKey()).getUsesId() ==
                ((UsesOccurrenceForeignKey)pathOccurrence2.getUsesReference().getKey()).getUsesId())) {
            if (pathOccurrence.getSubPath() == null) {
                return true;
            }else if (isEquivalentRegardlessOfTheContext((PathOccurrence)pathOccurrence.getSubPath(), (PathOccurrence)pathOccurrence2.getSubPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Navigates the "uses" role of the part to its WTPartUsageLink rows; the false flag asks for
     * the link objects themselves. All their occurrences are then fetched in one call. Each result
     * row is an Object[] with the uses occurrence at index 1, and rows are keyed by
     * usesOccurrenceIdentifier, so a repeated identifier keeps the last row.
     */
    public static HashMap<Long, Object[]> getOccurrencableLinkFromPersistable(Persistable persitable) throws WTException{
        QueryResult occurrencableLinksQr = PersistenceHelper.manager.navigate(persitable, "uses", WTPartUsageLink.class, false);
        Vector occurrencableLinks = new Vector();
        HashMap<Long, Object[]> returnMap = new HashMap<Long, Object[]>();

        while(occurrencableLinksQr.hasMoreElements()){
            WTPartUsageLink lnk = (WTPartUsageLink)occurrencableLinksQr.nextElement();
            occurrencableLinks.add(lnk);
        }
        QueryResult allOccurrencesQr =
                OccurrenceHelper.service.getOccurrences(occurrencableLinks);
        while (allOccurrencesQr.hasMoreElements())
        {
            Object[] arr = (Object[]) allOccurrencesQr.nextElement();
            UsesOccurrence usesOcc = (UsesOccurrence)arr[1];

            returnMap.put(usesOcc.getUsesOccurrenceIdentifier(), arr);
        }
        return returnMap;
    }

    /**
     * With a holder, the call goes through the list version with a one-element list and returns
     * its entry for po, or null when that version returns null. Without a holder, the occurrence
     * already on po or reachable through its reference is returned, otherwise the first occurrence
     * that OccurrenceHelper lists for the path. Exceptions are logged, and whatever had been found
     * is returned.
     */
    public static UsesOccurrence getUsesOccurrenceFromPartPathOccurrence(PathOccurrence po, NCServerHolder serverHolder){

        if(serverHolder!=null) {
            List<PathOccurrence> l = new ArrayList<PathOccurrence>(1);
            l.add(po);

            Map<PathOccurrence, UsesOccurrence> mp = getUsesOccurrenceFromPartPathOccurrence(l, serverHolder);

            if(mp==null)
                return null;
            else
                return mp.get(po);
        }


        UsesOccurrence res = null;
        if(serverHolder != null && !NCServerHolder.doesNavigationCriteriaContainConfigSpecs(serverHolder)){
            return null;
        }

        try{
            // getUsesOccurrence caches what it finds on po, so the fallback query below runs only
            // when neither the field, the reference nor the usesId lookup gave a result.
            UsesOccurrence occ1 = (UsesOccurrence)WTAssociativityHelper.getUsesOccurrence(po);
            Iterated ibaOfNonFilteredPart = null;
            Iterated ibaOfFilteredPart = null;
            if(occ1 !=null){
                if(serverHolder == null){
                    res = occ1;
                }else{
                    try{
                        ibaOfNonFilteredPart = (Iterated)occ1.getLink().getRoleAObject();
                    }
                    catch(Exception e){
                        log.error(e);
                    }
                    if(ibaOfNonFilteredPart != null){
                        Mastered mast1 = ibaOfNonFilteredPart.getMaster();
                        QueryResult qr1 =
                                ConfigHelper.service.filteredIterationsOf(mast1, serverHolder.getNavigationCriteria().getConfigSpecs());
                        if (qr1 != null &&(qr1.size() > 0) && qr1.hasMoreElements()) {
                            ibaOfFilteredPart = (Iterated)qr1.nextElement();
                        }
                        if(PersistenceHelper.equals(ibaOfFilteredPart , ibaOfNonFilteredPart)){
                            res = occ1;
                        }
                    }
                }
            }
            if(res == null){
                QueryResult qr = OccurrenceHelper.service.getUsesOccurrences(po);
                while(qr.hasMoreElements()){
                    UsesOccurrence occ = (UsesOccurrence)qr.nextElement();
                    if(serverHolder == null){
                        return occ;
                    }else {
                        Iterated ibaOfNonFilteredOccurrencePart = null;
                        try{
                            ibaOfNonFilteredOccurrencePart = (Iterated)occ.getLink().getRoleAObject();
                        }
                        catch(Exception e){
                            log.error(e);
                            continue;
                        }
                        if(ibaOfFilteredPart == null){
                            Mastered mast1 = ibaOfNonFilteredOccurrencePart.getMaster();
                            QueryResult qr1 = ConfigHelper.service.filteredIterationsOf(mast1, serverHolder.getNavigationCriteria().getConfigSpecs());
                            if (qr1 != null &&(qr1.size() > 0) && qr1.hasMoreElements()) {
                                ibaOfFilteredPart = (Iterated)qr1.nextElement();
                            }
                        }
                        if(PersistenceHelper.equals(ibaOfFilteredPart , ibaOfNonFilteredOccurrencePart)){
                            return occ;
                        }
                    }
                }
            }
        }
        catch(Exception e){
            log.error(e);
        }
        return res;
    }


    /**
     * Collects the head and each node below it into a HashSet, so the result has no order and
     * depends on the nodes' equals and hashCode.
     */
    public static Set<PathOccurrence> getAllSubPaths(PathOccurrence poc){

        Set<PathOccurrence> subPaths = new HashSet<PathOccurrence>();

        while( poc!=null ){

            subPaths.add(poc);

            poc = (PathOccurrence)poc.getSubPath();

        }

        return subPaths;
    }

    /**
     * Resolves one occurrence for each path in two passes. The first uses the occurrence already
     * on each path and checks that its link's role A part is the iteration the holder's config
     * specs select for that part's master. Paths with no occurrence, or whose occurrence fails the
     * check, go to a second pass, which queries all occurrences with the path's usesId and takes
     * the first that passes. Without a holder, every candidate is accepted. Returns null when the
     * holder has no config specs.
     */
    public static Map<PathOccurrence, UsesOccurrence> getUsesOccurrenceFromPartPathOccurrence(List<PathOccurrence> ppos, NCServerHolder serverHolder){
        if (log.isDebugEnabled()) {
            log.debug("getUsesOccurrenceFromPartPathOccurrence(List<PathOccurrence> ppos ...): [Start]");
            log.debug("validating uses occurrences for " + ppos.size() + " paths");
        }
        if(serverHolder != null && !NCServerHolder.doesNavigationCriteriaContainConfigSpecs(serverHolder)){
            return null;
        }

        Map<PathOccurrence, UsesOccurrence> returnMap = new HashMap<PathOccurrence, UsesOccurrence>();

        try {
            Map<PathOccurrence, UsesOccurrence> tmpMap1 = new HashMap<PathOccurrence, UsesOccurrence>();
            // Collects only the occurrences already attached to paths; paths without one skip
            // straight to the second pass.
            List<UsesOccurrence> tmpCol1 = new ArrayList<UsesOccurrence>(ppos.size());

            // find uses occurrrence directly
            for (int i = 0; i < ppos.size(); i++) {
                PathOccurrence po = ppos.get(i);
                UsesOccurrence u = (UsesOccurrence)po.getUses();
                if (u != null) {
                    tmpCol1.add(u);
                    tmpMap1.put(po, u);
                }
            }
            List<PathOccurrence> tmpCol2 = new ArrayList<PathOccurrence>();

            Map<Mastered, Iterated> mp2 = null;
            if (!tmpCol1.isEmpty()) {
                // find roleA object for each uses occurrence
                Map<UsesOccurrence, WTPart> mp1 = getRoleAFromUsesOccurrence(tmpCol1);
                // map the master of each roleA part to its filtered iteration
                mp2 = serverHolder == null ? null : getMasterToFilteredIterationMap(mp1.values(), serverHolder, null);
                // validate occurrence directly for all paths
                for (int i = 0; i < ppos.size(); i++) {
                    PathOccurrence po = ppos.get(i);
                    UsesOccurrence u2 = tmpMap1.get(po);
                    UsesOccurrence u1 = null;
                    if (u2 != null) {
                        if (serverHolder == null) {
                            u1 = u2;
                        }
                        else {
                            if (mp1.get(u2) != null) {
                                Iterated it = (Iterated)mp1.get(u2);
                                // Valid only when the part on the occurrence's link is exactly the
                                // iteration the config specs select for its master. Example: if
                                // the link's part is iteration A.2 and the specs select A.3, the
                                // check fails and the path is retried below.
                                if (PersistenceHelper.equals(mp2.get(it.getMaster()), it)) {
                                    u1 = u2;
                                }
                            }
                        }
                    }
                    if (u1 == null) {
                        // if could not find then search other way
                        tmpCol2.add(po);
                    }
                    // The first pass writes an entry for every path, null when unresolved, so
                    // later code can tell unresolved paths by a null value.
                    returnMap.put(po, u1);
                }
            }
            else {
                // When no path carried an occurrence, all paths go through the query pass.
                tmpCol2 = ppos;
            }

            if (!tmpCol2.isEmpty()) {
                log.debug("Trying to fetch occurreces other way, since not found directly");
                // only for paths for which occurrence couldn't be found
                Map [] tmpStruct = getUsesAndRoleAromPathOccurrence(tmpCol2);
                Map<PathOccurrence, List<UsesOccurrence>> mp3 = tmpStruct[0];
                Map<UsesOccurrence, WTPart> mp4 = tmpStruct[1];
                // find filtered iterations by master for each roleA part retrieved
                Map<Mastered, Iterated> filteredIterations = getMasterToFilteredIterationMap(mp4.values(), serverHolder, mp2);
                // for each path try to validate uses occurrence by comparing master
                for (int i = 0; i < ppos.size(); i++) {
                    PathOccurrence po = ppos.get(i);
                    UsesOccurrence u1 = returnMap.get(po);
                    // Only paths still unresolved, and for which the query returned candidates,
                    // are filled; the others keep the value set in the first pass.
                    if (u1 == null && mp3.get(po) != null) {
                        Iterator<UsesOccurrence> itr = mp3.get(po).iterator();
                        UsesOccurrence u2 = null;
                        // Candidates are tried in query order and the first accepted one wins.
                        while (itr.hasNext()) {
                            u2 = itr.next();
                            if (serverHolder == null) {
                                u1 = u2;
                                break;
                            }
                            else {
                                if (mp4.get(u2) != null) {
                                    Iterated it = (Iterated)mp4.get(u2);
                                    if (PersistenceHelper.equals(
                                            filteredIterations.get(it.getMaster()),
                                            it)) {
                                        u1 = u2;
                                        break;
                                    }
                                }
                            }
                        }
                        returnMap.put(po, u1);
                    }
                }
            }


        }
        catch (Exception e) {
            // A failure is logged and the map is returned with whatever was resolved before it.
            log.error("Exception fetching uses occurrence with config spec", e);
        }
        if (log.isDebugEnabled()) {
            log.debug("getUsesOccurrenceFromPartPathOccurrence(List<PathOccurrence> ppos ...): [End]");
        }
        return returnMap;
    }

    /**
     * Validates occurrences that come with different holders. Occurrences are grouped by holder,
     * each group is checked with one call to the single-holder version, and the results are
     * written back to every index where the occurrence's object identifier appeared. Returns null,
     * with a logged error, when either array is null or the lengths differ.
     */
    public static boolean[] validateUsesOccurrence(UsesOccurrence[] usesOccurrences, NCServerHolder[] serverHolders){
        if (usesOccurrences == null || serverHolders == null) {
            log.error("Invalid arguments, passed parameters are null. Returning null");
            return null;
        }
        if (usesOccurrences.length != serverHolders.length) {
            log.error("Invalid arguments, length of UsesOccurrence and NCServerHolder does not match. Returning null");
            return null;
        }

        // group the occurrences by holder and remember the positions of each occurrence
        Map<NCServerHolder, Set<UsesOccurrence>> occurrencesByHolder = new HashMap<NCServerHolder, Set<UsesOccurrence>>();
        // One occurrence can sit at several indexes, so positions are listed per object
        // identifier, letting one result fill every index where it occurs.
        Map<ObjectIdentifier, List<Integer>> positionsByOid = new HashMap<ObjectIdentifier, List<Integer>>();
        for (int i = 0; i < usesOccurrences.length; i++) {
            UsesOccurrence usesOccurrence = usesOccurrences[i];
            NCServerHolder serverHolder = serverHolders[i];
            Set<UsesOccurrence> occurrenceSet = occurrencesByHolder.get(serverHolder);
            if (occurrenceSet == null) {
                occurrenceSet = new HashSet<UsesOccurrence>();
                occurrencesByHolder.put(serverHolder, occurrenceSet);
            }
            occurrenceSet.add(usesOccurrence);
            List<Integer> positions = positionsByOid.get(usesOccurrence.getPersistInfo().getObjectIdentifier());
            if (positions == null) {
                positions = new ArrayList<Integer>();
                positionsByOid.put(usesOccurrence.getPersistInfo().getObjectIdentifier(), positions);
            }
            positions.add(Integer.valueOf(i));
        }

        boolean[] validity = new boolean[usesOccurrences.length];
        // Holders are HashMap keys, so holders that are equal under equals share one group and one
        // query.
        for (NCServerHolder serverHolder : occurrencesByHolder.keySet()) {
            Set<UsesOccurrence> occurrenceSet = occurrencesByHolder.get(serverHolder);
            UsesOccurrence[] occurrenceArr = occurrenceSet.toArray(new UsesOccurrence[occurrenceSet.size()]);
            boolean[] holderValidity = validateUsesOccurrence(occurrenceArr, serverHolder);
            for (int i = 0; i < occurrenceArr.length; i++) {
                Iterator<Integer> positionIter = positionsByOid.get(occurrenceArr[i].getPersistInfo().getObjectIdentifier()).iterator();
                while (positionIter.hasNext()) {
                    validity[positionIter.next().intValue()] = holderValidity[i];
                }
            }
        }
        return validity;
    }

    /**
     * Collects the distinct masters of all occurrence contexts that are Iterated and asks for the
     * filtered iterations of all of them in one call. An occurrence is valid when its context is
     * exactly its master's filtered iteration. Contexts that are not Iterated stay false. Example:
     * contexts A.2 and B.1 with filtered iterations A.3 and B.1 give [false, true].
     */
    public static boolean[] validateUsesOccurrence(UsesOccurrence[] usesOccurrences, NCServerHolder serverHolder){
        boolean[] validity = new boolean[usesOccurrences.length];
        ObjectVector masters = new ObjectVector();
        for (int i = 0; i < usesOccurrences.length; i++) {
            UsesOccurrenceContext context = usesOccurrences[i].getContext();
            // A master is added once even when several occurrences share it, keeping the query
            // input free of duplicates.
            if (context instanceof Iterated && !masters.contains(((Iterated)context).getMaster())) {
                masters.addElement(((Iterated)context).getMaster());
            }
        }
        try {
            QueryResult filteredIterations = ConfigHelper.service.filteredIterationsOf(new QueryResult(masters), serverHolder.getNavigationCriteria().getConfigSpecs());
            Map<Mastered, Iterated> filteredByMaster = new HashMap<Mastered, Iterated>();
            if (filteredIterations != null) {
                while (filteredIterations.hasMoreElements()) {
                    Iterated iterated = (Iterated)filteredIterations.nextElement();
                    filteredByMaster.put(iterated.getMaster(), iterated);
                }
            }
            // an occurrence is valid if its context is the filtered iteration
            for (int i = 0; i < usesOccurrences.length; i++) {
                UsesOccurrenceContext context = usesOccurrences[i].getContext();
                if (context instanceof Iterated
                        && PersistenceHelper.equals(filteredByMaster.get(((Iterated)context).getMaster()), context)) {
                    validity[i] = true;
                }
            }
        }
        catch (WTException e) {
            log.error("Exception while finding whether occurrence is valid or not, returning false for all occurreces", e);
            // A fresh array is allocated on failure, so the caller gets all false and never a mix
            // of checked and unchecked results.
            validity = new boolean[usesOccurrences.length];
        }
        return validity;
    }

    /**
     * Single-occurrence check: true when any iteration returned for the context's master under the
     * config specs equals the context itself. A context that is not Iterated, or an empty result,
     * gives false. An authorization failure nested in a runtime exception gives false with a debug
     * log, while other runtime exceptions are rethrown.
     */
    public static boolean validateUseOccurrence(UsesOccurrence usesOccurrence, NCServerHolder serverHolder){
        try {
            UsesOccurrenceContext context = usesOccurrence.getContext();
            if (!(context instanceof Iterated)) {
                return false;
            }
            QueryResult qr = ConfigHelper.service.filteredIterationsOf(((Iterated)context).getMaster(), serverHolder.getNavigationCriteria().getConfigSpecs());
            if (qr == null) {
                return false;
            }
            while (qr.hasMoreElements()) {
                if (PersistenceHelper.equals((Iterated)qr.nextElement(), context)) {
                    return true;
                }
            }
            return false;
        }
        catch (WTRuntimeException e) {
            if (e.getNestedThrowable() instanceof NotAuthorizedException) {
                log.debug(e.getMessage());
                return false;
            }
            throw e;
        }
        catch (PersistenceException e) {
            return false;
        }
        catch (WTException e) {
            return false;
        }
    }

    /**
     * Looks for the control branch whose predecessor is this version's branch, in the same view,
     * variation1 and variation2. A null view or variation means the successor must have none; for
     * the view, id 0 is also accepted. The first row's branch id is returned as a VersionReference
     * of the given object's class, or null when nothing matches. No ordering is set, so with
     * several matches the row order decides.
     */
    public static VersionReference getSuccessorVersionInViewVariations(WTReference versionRef, ViewReference viewRef, Variation1 variation1, Variation2 variation2) throws WTException {
        if (versionRef == null) {
            return null;
        }
        Class versionClass = versionRef.getObject().getClass();
        long branchId = VersionControlHelper.getBranchIdentifier((Iterated)versionRef.getObject());
        // A missing view becomes id 0, which the query below treats as either view id 0 or no view
        // at all.
        long viewId = viewRef == null ? 0L : ((ObjectIdentifier)viewRef.getKey()).getId();
        QuerySpec qs = new QuerySpec();
        try {
            int branchIdx = qs.appendClassList(ControlBranch.class, false);
            int[] fromIndices = { branchIdx };
            qs.setDescendantsIncluded(false, branchIdx);
            qs.appendSelect(new ClassAttribute(ControlBranch.class, "thePersistInfo.theObjectIdentifier.id"), fromIndices, false);
            qs.appendWhere(new SearchCondition(ControlBranch.class, "predecessorReference.key.id", "=", branchId), fromIndices);
            qs.appendAnd();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(ControlBranch.class, "viewId", "=", viewId), fromIndices);
            if (viewId == 0L) {
                // without a view also accept branches that have no view
                qs.appendOr();
                qs.appendWhere(new SearchCondition(ControlBranch.class, "viewId", true), fromIndices);
            }
            qs.appendCloseParen();
            qs.appendAnd();
            if (variation1 != null) {
                // A given variation must match by its string form; without one, the condition
                // requires the column to be unset.
                qs.appendWhere(new SearchCondition(ControlBranch.class, "variation1", "=", variation1.toString()), fromIndices);
            } else {
                qs.appendWhere(new SearchCondition(ControlBranch.class, "variation1", true), fromIndices);
            }
            qs.appendAnd();
            if (variation2 != null) {
                qs.appendWhere(new SearchCondition(ControlBranch.class, "variation2", "=", variation2.toString()), fromIndices);
            } else {
                qs.appendWhere(new SearchCondition(ControlBranch.class, "variation2", true), fromIndices);
            }
        }
        catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        catch (QueryException e) {
            throw new WTException(e);
        }
        QueryResult qr = PersistenceHelper.manager.find((StatementSpec)qs);
        VersionReference successorRef = null;
        if (qr.hasMoreElements()) {
            // The single selected column is the successor branch id, read as a Number because the
            // driver may return any numeric type.
            successorRef = VersionReference.newVersionReference(VersionForeignKey.newVersionForeignKey(versionClass,
                    ((Number)((Object[])qr.nextElement())[0]).longValue()));
        }
        return successorRef;
    }

    /**
     * Returns the latest predecessor found by the list query for this one reference; versionRef
     * must be an ObjectReference because it is cast. When the allowNonLatestRevise preference is
     * true, the version this one was derived from replaces the predecessor if their version
     * identifiers differ. Example: the query yields C.1 but this version was derived from B.3, so
     * B.3 is returned. Any exception in that step prints a trace and returns the query result.
     */
    public static ObjectReference getPredecessorInSameViewVariations(WTReference versionRef) throws WTException {
        if (versionRef == null) {
            return null;
        }
        ArrayList<ObjectReference> versionRefs = new ArrayList<ObjectReference>();
        versionRefs.add((ObjectReference)versionRef);
        QueryResult[] predecessors = getAllPredecessorsInSameViewVariations(versionRefs);
        // Predecessors are ordered latest first, so the first element is the nearest one.
        if (predecessors != null && predecessors.length != 0 && predecessors[0].hasMoreElements()) {
            ObjectReference predecessorRef = (ObjectReference)predecessors[0].nextElement();
            try {
                WTUser user = (WTUser)SessionHelper.manager.getPrincipal();
                if (!(Boolean)PreferenceHelper.service.getValue(user, "/com/lorlevik/allowNonLatestRevise", "WINDCHILL")) {
                    return predecessorRef;
                }
                // revising a non latest version: the predecessor is the version it was derived from
                RevisionControlled derivedFrom = (RevisionControlled)VersionControlHelper.service.derivedFrom((Iterated)versionRef.getObject());
                Iterated predecessor = (Iterated)predecessorRef.getObject();
                if (derivedFrom.getVersionInfo().getIdentifier().getValue()
                        .equals(((RevisionControlled)predecessor).getVersionInfo().getIdentifier().getValue())) {
                    return predecessorRef;
                }
                // Reached only when the preference allows revising non-latest versions and the
                // source version differs from the query's choice.
                return ObjectReference.newObjectReference(derivedFrom);
            }
            catch (Exception e) {
                e.printStackTrace();
                return predecessorRef;
            }
        }
        return null;
    }

    /**
     * Map version of the single-reference method: each reference maps to its nearest predecessor,
     * or to null when none exists. The preference is read once, outside the try, so failing to
     * read it propagates. A failure inside the loop prints a trace and returns the map filled so
     * far.
     */
    public static Map<ObjectReference, ObjectReference> getPredecessorInSameViewVariations(WTCollection versionRefs) throws WTException {
        if (versionRefs == null || versionRefs.isEmpty()) {
            return null;
        }
        Iterator iter = versionRefs.iterator();
        ArrayList<ObjectReference> refList = new ArrayList<ObjectReference>(versionRefs.size());
        while (iter.hasNext()) {
            refList.add((ObjectReference)iter.next());
        }
        // The returned array is indexed in the order of refList, which was filled from the same
        // collection iteration as the loop below, keeping index and reference aligned.
        QueryResult[] predecessors = getAllPredecessorsInSameViewVariations(refList);
        WTUser user = (WTUser)SessionHelper.manager.getPrincipal();
        boolean allowNonLatestRevise = (Boolean)PreferenceHelper.service.getValue(user, "/com/lorlevik/allowNonLatestRevise", "WINDCHILL");
        Map<ObjectReference, ObjectReference> predecessorMap = new HashMap<ObjectReference, ObjectReference>();
        try {
            Iterator refIter = versionRefs.iterator();
            int index = 0;
            while (refIter.hasNext()) {
                ObjectReference versionRef = (ObjectReference)refIter.next();
                ObjectReference predecessorRef = null;
                if (predecessors[index] != null && predecessors[index].hasMoreElements()) {
                    predecessorRef = (ObjectReference)predecessors[index].nextElement();
                }
                if (allowNonLatestRevise && predecessorRef != null) {
                    RevisionControlled derivedFrom = (RevisionControlled)VersionControlHelper.service.derivedFrom((Iterated)versionRef.getObject());
                    Iterated predecessor = (Iterated)predecessorRef.getObject();
                    if (!derivedFrom.getVersionInfo().getIdentifier().getValue()
                            .equals(((RevisionControlled)predecessor).getVersionInfo().getIdentifier().getValue())) {
                        predecessorRef = ObjectReference.newObjectReference(derivedFrom);
                    }
                }
                predecessorMap.put(versionRef, predecessorRef);
                index++;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return predecessorMap;
    }

    /**
     * Runs one self-join query for all references. The class of the first reference is used for
     * the whole query, so all references must share it, and the query is skipped (null result)
     * unless that class is Iterated and ViewManageable. Returns one QueryResult per input
     * reference, in input order, each listing predecessor references latest first, and empty when
     * none exists.
     */
    public static QueryResult[] getAllPredecessorsInSameViewVariations(List<ObjectReference> versionRefs) throws WTException {
        if (versionRefs == null || versionRefs.isEmpty()) {
            return null;
        }
        Class versionClass = versionRefs.get(0).getReferencedClass();
        if (!Iterated.class.isAssignableFrom(versionClass)) {
            return null;
        }
        if (!ViewManageable.class.isAssignableFrom(versionClass)) {
            return null;
        }
        long[] ids = new long[versionRefs.size()];
        for (int i = 0; i < versionRefs.size(); i++) {
            ids[i] = ((ObjectIdentifier)versionRefs.get(i).getKey()).getId();
        }
        QuerySpec qs = new QuerySpec();
        try {
            int currentIdx = qs.appendClassList(versionClass, false);
            int[] current = { currentIdx };
            qs.setDescendantsIncluded(false, currentIdx);
            int predecessorIdx = qs.appendClassList(versionClass, false);
            int[] predecessor = { predecessorIdx };
            qs.setDescendantsIncluded(false, predecessorIdx);
            // Each row is the pair (current id, predecessor id); the row is later grouped under
            // the current id.
            qs.appendSelect(new ClassAttribute(versionClass, "thePersistInfo.theObjectIdentifier.id"), current, false);
            qs.appendSelect(new ClassAttribute(versionClass, "thePersistInfo.theObjectIdentifier.id"), predecessor, false);
            // Only rows whose current side is one of the given ids are considered.
            qs.appendWhere(new SearchCondition(new ClassAttribute(versionClass, "thePersistInfo.theObjectIdentifier.id"), "IN",
                    new ArrayExpression(ids)), new int[] { currentIdx });
            qs.appendAnd();
            // same master
            qs.appendWhere(new SearchCondition(new ClassAttribute(versionClass, "masterReference.key.id"), "=",
                    new ClassAttribute(versionClass, "masterReference.key.id")), new int[] { predecessorIdx, currentIdx });
            qs.appendAnd();
            // same view, or both without view
            qs.appendOpenParen();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(versionClass, "view.key.id", true), predecessor);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(versionClass, "view.key.id", true), current);
            qs.appendCloseParen();
            qs.appendOr();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(new ClassAttribute(versionClass, "view.key.id"), "=",
                    new ClassAttribute(versionClass, "view.key.id")), new int[] { predecessorIdx, currentIdx });
            qs.appendCloseParen();
            qs.appendCloseParen();
            qs.appendAnd();
            // same variation1, or both without variation1
            qs.appendOpenParen();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(versionClass, "variation1", true), predecessor);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(versionClass, "variation1", true), current);
            qs.appendCloseParen();
            qs.appendOr();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(new ClassAttribute(versionClass, "variation1"), "=",
                    new ClassAttribute(versionClass, "variation1")), new int[] { predecessorIdx, currentIdx });
            qs.appendCloseParen();
            qs.appendCloseParen();
            qs.appendAnd();
            // same variation2, or both without variation2
            qs.appendOpenParen();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(versionClass, "variation2", true), predecessor);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(versionClass, "variation2", true), current);
            qs.appendCloseParen();
            qs.appendOr();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(new ClassAttribute(versionClass, "variation2"), "=",
                    new ClassAttribute(versionClass, "variation2")), new int[] { predecessorIdx, currentIdx });
            qs.appendCloseParen();
            qs.appendCloseParen();
            qs.appendAnd();
            // predecessor is the checked out original of a working copy,
            // an earlier iteration of the same version or an earlier version
            qs.appendOpenParen();
            // First alternative: the current object is a working copy and the predecessor is the
            // checked-out original with the same iteration id.
            qs.appendOpenParen();
            qs.appendWhere(WorkInProgressHelper.getSearchCondition_WRK(versionClass), current);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(new ClassAttribute(versionClass, "iterationInfo.identifier.iterationId"), "=",
                    new ClassAttribute(versionClass, "iterationInfo.identifier.iterationId")), new int[] { predecessorIdx, currentIdx });
            qs.appendAnd();
            qs.appendWhere(WorkInProgressHelper.getSearchCondition_CO(versionClass), predecessor);
            qs.appendCloseParen();
            qs.appendOr();
            // Second alternative: same version sort id, lower iteration. Example: without padding,
            // "10" sorts before "9" as text; padded to 60 characters with leading spaces, "9"
            // sorts first as a number would.
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(new ClassAttribute(versionClass, "versionInfo.identifier.versionSortId"), "=",
                    new ClassAttribute(versionClass, "versionInfo.identifier.versionSortId")), new int[] { predecessorIdx, currentIdx });
            qs.appendAnd();
            // iteration ids are padded so that they compare numerically
            qs.appendWhere(new SearchCondition(SQLFunction.newSQLFunction("LPAD",
                    new ClassAttribute(versionClass, "iterationInfo.identifier.iterationId"),
                    new ConstantExpression(Integer.valueOf(60))), "<",
                    SQLFunction.newSQLFunction("LPAD",
                    new ClassAttribute(versionClass, "iterationInfo.identifier.iterationId"),
                    new ConstantExpression(Integer.valueOf(60)))), new int[] { predecessorIdx, currentIdx });
            qs.appendCloseParen();
            qs.appendOr();
            qs.appendOpenParen();
            // Third alternative: any iteration of an earlier version, by version sort id.
            qs.appendWhere(new SearchCondition(new ClassAttribute(versionClass, "versionInfo.identifier.versionSortId"), "<",
                    new ClassAttribute(versionClass, "versionInfo.identifier.versionSortId")), new int[] { predecessorIdx, currentIdx });
            qs.appendCloseParen();
            qs.appendCloseParen();
            // latest predecessor first
            qs.appendOrderBy(new OrderBy(new ClassAttribute(versionClass, "versionInfo.identifier.versionSortId"), true), predecessor);
            // Within the same version, iterations are ordered descending as well, so the latest
            // iteration of the latest version comes first.
            new IteratedOrderByPrimitive().appendOrderBy(qs, predecessorIdx, true);
        }
        catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        catch (QueryException e) {
            throw new WTException(e);
        }
        QueryResult qr = PersistenceHelper.manager.find((StatementSpec)qs);
        Map<Object, ObjectVector> predecessorsById = new HashMap<Object, ObjectVector>();
        while (qr.hasMoreElements()) {
            Object[] row = (Object[])qr.nextElement();
            // row[0] is the current id in the type the query returns, and the later lookup builds
            // BigDecimal keys, so both must agree for a match.
            ObjectVector predecessors = predecessorsById.get(row[0]);
            if (predecessors == null) {
                predecessors = new ObjectVector();
            }
            // References are built from the id and the shared class only, without fetching
            // objects.
            predecessors.addElement(ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(versionClass,
                    ((Number)row[1]).longValue())));
            predecessorsById.put(row[0], predecessors);
        }
        List<QueryResult> results = new ArrayList<QueryResult>(versionRefs.size());
        Iterator iter = versionRefs.iterator();
        while (iter.hasNext()) {
            // the query returns the ids as BigDecimal
            ObjectVector predecessors = predecessorsById.get(new BigDecimal(((ObjectIdentifier)((ObjectReference)iter.next()).getKey()).getId()));
            QueryResult predecessorResult = new QueryResult();
            if (predecessors != null) {
                predecessorResult.append(predecessors);
            }
            results.add(predecessorResult);
        }
        return results.toArray(new QueryResult[results.size()]);
    }

    /**
     * Lists the line numbers set on the part's usage links; links without a line number are
     * skipped. Values come in query order and may repeat.
     */
    public static List<Long> getAllLineNumbersUnderPart(WTPart part) throws WTException {
        QueryResult usageLinksQr = WTPartHelper.service.getUsesWTPartMasters(part);
        Vector<WTPartUsageLink> usageLinks = new Vector<WTPartUsageLink>();
        while (usageLinksQr.hasMoreElements()) {
            usageLinks.add((WTPartUsageLink)usageLinksQr.nextElement());
        }
        return getAllLineNumbersFromUsages(usageLinks);
    }

    /**
     * A usage link without a line number adds nothing, so the list can be shorter than the input.
     * An empty input gives an empty list.
     */
    public static List<Long> getAllLineNumbersFromUsages(Vector<WTPartUsageLink> usageLinks) {
        List<Long> lineNumbers = new ArrayList<Long>();
        for (WTPartUsageLink usageLink : usageLinks) {
            if (usageLink.getLineNumber() != null) {
                lineNumbers.add(Long.valueOf(usageLink.getLineNumber().getValue()));
            }
        }
        return lineNumbers;
    }

    /**
     * Lists the reference designators, taken from the occurrence names, of all occurrences under
     * the part's usage links.
     */
    public static List<String> getAllReferenceDesignatorUnderPart(WTPart part) throws WTException {
        QueryResult usageLinksQr = WTPartHelper.service.getUsesWTPartMasters(part);
        Vector<WTPartUsageLink> usageLinks = new Vector<WTPartUsageLink>();
        while (usageLinksQr.hasMoreElements()) {
            usageLinks.add((WTPartUsageLink)usageLinksQr.nextElement());
        }
        return getAllReferenceDesignatorFromUsages(usageLinks);
    }

    /**
     * Occurrences for all links are fetched in one call. Each row is a Persistable[] with the
     * occurrence at index 1, and unnamed occurrences are skipped.
     */
    public static List<String> getAllReferenceDesignatorFromUsages(Vector<WTPartUsageLink> usageLinks) throws WTException {
        List<String> referenceDesignators = new ArrayList<String>();
        QueryResult occurrencesQr = OccurrenceHelper.service.getUsesOccurrences(usageLinks);
        while (occurrencesQr.hasMoreElements()) {
            PartUsesOccurrence occurrence = (PartUsesOccurrence)((Persistable[])occurrencesQr.nextElement())[1];
            if (occurrence.getName() != null) {
                referenceDesignators.add(occurrence.getName());
            }
        }
        return referenceDesignators;
    }

    /**
     * Returns the iterations of one master in exactly partClass, subclasses excluded, restricted
     * by ViewHelper to the given view and variation1. When latestIterationsOnly is set, only
     * latest iterations are kept, and checked-out originals are always excluded. The part objects
     * themselves are selected, so each row holds the object at index 0.
     */
    public static WTCollection getAllIterationsInBOMGroup(Class partClass, Mastered master, ViewReference viewRef,
            Variation1 variation1, boolean latestIterationsOnly) throws WTException, WTPropertyVetoException {
        QuerySpec qs = new QuerySpec();
        int[] fromIndices = { qs.appendClassList(partClass, true) };
        qs.setDescendantsIncluded(false, fromIndices[0]);
        qs.appendWhere(VersionControlHelper.getSearchCondition(partClass, master), fromIndices);
        // appendWhereView and appendWhereVariation add to and return the query, and the returned
        // spec is the one extended and run below.
        QuerySpec viewQs = ViewHelper.appendWhereVariation(ViewHelper.appendWhereView(qs, partClass, fromIndices, viewRef, false), partClass,
                fromIndices, Variation1.class, variation1, false);
        if (latestIterationsOnly) {
            viewQs.appendAnd();
            viewQs.appendWhere(VersionControlHelper.getSearchCondition(partClass, true), fromIndices);
        }
        // exclude checked out originals
        viewQs.appendAnd();
        viewQs.appendNot();
        viewQs.appendWhere(WorkInProgressHelper.getSearchCondition_CO(partClass), fromIndices);
        QueryResult qr = PersistenceServerHelper.manager.query((StatementSpec)viewQs);
        WTCollection iterations = new WTHashSet(qr.size());
        while (qr.hasMoreElements()) {
            iterations.add(((Object[])qr.nextElement())[0]);
        }
        return iterations;
    }

    /**
     * Groups the references by referenced class and runs one query per class. The result maps each
     * version reference to a WTHashSet of iteration references from the same master, view and
     * variation1 unless those are ignored. Versions with no matching row are absent from the map.
     * Null or empty input gives null.
     */
    public static WTKeyedMap getAllIterationsInBOMGroup(WTReference[] versionRefs, boolean latestIterationsOnly, boolean ignoreView,
            boolean ignoreVariation1) throws WTException, WTPropertyVetoException {
        if (versionRefs == null || versionRefs.length == 0) {
            return null;
        }
        WTKeyedMap iterationMap = new WTKeyedHashMap();
        HashMap<Class, List<WTReference>> refsByClass = new HashMap<Class, List<WTReference>>();
        for (int i = 0; i < versionRefs.length; i++) {
            // The list is put back after each add so a newly created list is stored; for an
            // existing list the put is a no-op.
            List<WTReference> classRefs = refsByClass.get(versionRefs[i].getReferencedClass());
            if (classRefs == null) {
                classRefs = new ArrayList<WTReference>();
            }
            classRefs.add(versionRefs[i]);
            refsByClass.put(versionRefs[i].getReferencedClass(), classRefs);
        }
        for (Class refClass : refsByClass.keySet()) {
            QueryResult qr = _getAllIterationsInBOMGroup(refsByClass.get(refClass), refClass, latestIterationsOnly, ignoreView, ignoreVariation1);
            while (qr.hasMoreElements()) {
                Object[] row = (Object[])qr.nextElement();
                // Rows carry only ids, so references are rebuilt from the id and the class of the
                // group being processed.
                ObjectReference versionRef = ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(refClass,
                        ((Number)row[0]).longValue()));
                ObjectReference iterationRef = ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(refClass,
                        ((Number)row[1]).longValue()));
                WTHashSet iterations = (WTHashSet)iterationMap.get(versionRef);
                if (iterations == null) {
                    iterations = new WTHashSet();
                }
                iterations.add(iterationRef);
                iterationMap.put(versionRef, iterations);
            }
        }
        return iterationMap;
    }

    /**
     * Self-join between the given versions (the IN list) and every row of the same class and
     * master. Unless ignored, the view and variation1 must be equal on both sides or unset on
     * both. Optionally only latest iterations are kept, and checked-out originals are always
     * excluded on the iteration side. Each row is (version id, iteration id).
     */
    private static QueryResult _getAllIterationsInBOMGroup(List<WTReference> versionRefs, Class<?> refClass, boolean latestIterationsOnly,
            boolean ignoreView, boolean ignoreVariation1) throws WTException, WTPropertyVetoException {
        QuerySpec qs = new QuerySpec();
        long[] ids = new long[versionRefs.size()];
        for (int i = 0; i < versionRefs.size(); i++) {
            ids[i] = ((ObjectIdentifier)versionRefs.get(i).getKey()).getId();
        }
        int versionIdx = qs.appendClassList(refClass, false);
        int[] version = { versionIdx };
        qs.setDescendantsIncluded(false, versionIdx);
        int iterationIdx = qs.appendClassList(refClass, false);
        int[] iteration = { iterationIdx };
        qs.setDescendantsIncluded(false, iterationIdx);
        qs.appendSelect(new ClassAttribute(ControlBranch.class, "thePersistInfo.theObjectIdentifier.id"), version, false);
        qs.appendSelect(new ClassAttribute(ControlBranch.class, "thePersistInfo.theObjectIdentifier.id"), iteration, false);
        qs.appendWhere(new SearchCondition(new ClassAttribute(refClass, "thePersistInfo.theObjectIdentifier.id"),
                "IN", new ArrayExpression(ids)), new int[] { versionIdx });
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(new ClassAttribute(refClass, "masterReference.key.id"), "=",
                new ClassAttribute(refClass, "masterReference.key.id")), new int[] { iterationIdx, versionIdx });
        if (!ignoreView) {
            qs.appendAnd();
            qs.appendOpenParen();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(refClass, "view.key.id", true), iteration);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(refClass, "view.key.id", true), version);
            qs.appendCloseParen();
            qs.appendOr();
            qs.appendWhere(new SearchCondition(new ClassAttribute(refClass, "view.key.id"), "=",
                    new ClassAttribute(refClass, "view.key.id")), new int[] { iterationIdx, versionIdx });
            qs.appendCloseParen();
        }
        if (!ignoreVariation1) {
            qs.appendAnd();
            qs.appendOpenParen();
            qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(WTPart.class, "variation1", true), iteration);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(WTPart.class, "variation1", true), version);
            qs.appendCloseParen();
            qs.appendOr();
            qs.appendWhere(new SearchCondition(new ClassAttribute(refClass, "variation1"), "=",
                    new ClassAttribute(refClass, "variation1")), new int[] { iterationIdx, versionIdx });
            qs.appendCloseParen();
        }
        if (latestIterationsOnly) {
            qs.appendAnd();
            qs.appendWhere(VersionControlHelper.getSearchCondition(refClass, true), iteration);
        }
        // exclude checked out originals
        qs.appendAnd();
        qs.appendNot();
        qs.appendWhere(WorkInProgressHelper.getSearchCondition_CO(refClass), iteration);
        return PersistenceServerHelper.manager.query((StatementSpec)qs);
    }

    /**
     * Returns a new QueryResult in which each ObjectReference is replaced by its resolved object;
     * other elements are kept as they are. The input is reset first, so it is read from its start
     * and left fully consumed. A reference that fails to resolve is dropped after its stack trace
     * is printed, so the result can be shorter.
     */
    public static QueryResult convertObjectReferenceToPersistableQueryResult(QueryResult qr) {
        if (qr == null) {
            return null;
        }
        QueryResult persistableQr = new QueryResult();
        ObjectVector persistables = new ObjectVector();
        qr.reset();
        while (qr.hasMoreElements()) {
            Object element = qr.nextElement();
            if (!(element instanceof ObjectReference)) {
                persistables.addElement(element);
                continue;
            }
            try {
                persistables.addElement(((ObjectReference)element).getObject());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        persistableQr.append(persistables);
        return persistableQr;
    }

    /**
     * Converts each element with the single-result method. A null or empty array is returned
     * unchanged, and a null element becomes a null element.
     */
    public static QueryResult[] convertObjectReferenceToPersistableQueryResult(QueryResult[] qrs) {
        if (qrs == null || qrs.length == 0) {
            return qrs;
        }
        QueryResult[] persistableQrs = new QueryResult[qrs.length];
        for (int i = 0; i < qrs.length; i++) {
            persistableQrs[i] = convertObjectReferenceToPersistableQueryResult(qrs[i]);
        }
        return persistableQrs;
    }

    /**
     * Two-level form: each row goes through the array version, so null rows stay null.
     */
    public static QueryResult[][] convertObjectReferenceToPersistableQueryResult(QueryResult[][] qrs) {
        if (qrs == null || qrs.length == 0) {
            return qrs;
        }
        QueryResult[][] persistableQrs = new QueryResult[qrs.length][];
        for (int i = 0; i < qrs.length; i++) {
            persistableQrs[i] = convertObjectReferenceToPersistableQueryResult(qrs[i]);
        }
        return persistableQrs;
    }

    /**
     * Builds a parallel array of view references in which null views stay null. Any exception
     * prints a trace and makes the whole result null.
     */
    public static ViewReference[] convertViewsToViewReferences(View[] views) {
        try {
            if (views == null) {
                return null;
            }
            ViewReference[] viewRefs = new ViewReference[views.length];
            for (int i = 0; i < views.length; i++) {
                if (views[i] == null) {
                    viewRefs[i] = null;
                } else {
                    viewRefs[i] = ViewReference.newViewReference(views[i]);
                }
            }
            return viewRefs;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the path's occurrence in three steps: the cached object, then the reference's
     * object, then a query by the usesId in the reference key. Each result found is cached with
     * setUses, so the next call does no lookup. po.getUsesReference() must be non-null.
     */
    public static UsesOccurrence getUsesOccurrence(PathOccurrence po) throws WTException, WTPropertyVetoException {
        UsesOccurrence uses = po.getUses();
        if (uses == null) {
            uses = (UsesOccurrence)po.getUsesReference().getObject();
            po.setUses(uses);
        }
        if (uses == null && po.getUsesReference().getKey() != null) {
            uses = getUsesOccurrenceFromUsesOccurrenceForeignKey((UsesOccurrenceForeignKey)po.getUsesReference().getKey());
            po.setUses(uses);
        }
        return uses;
    }

    /**
     * Queries all occurrence subclasses for the given usesId with a bind variable and takes the
     * first row; null when none matches.
     */
    private static UsesOccurrence getUsesOccurrenceFromUsesOccurrenceForeignKey(UsesOccurrenceForeignKey key) throws WTException {
        UsesOccurrence uses = null;
        try {
            QuerySpec qs = new QuerySpec(UsesOccurrence.class);
            qs.setDescendantQuery(true);
            qs.setUseBind(true);
            qs.appendWhere(new SearchCondition(UsesOccurrence.class, "usesOccurrenceIdentifier", "=", key.getUsesId()), new int[] { 0 });
            QueryResult qr = PersistenceHelper.manager.find(qs);
            if (qr.hasMoreElements()) {
                uses = (UsesOccurrence)qr.nextElement();
            }
            return uses;
        }
        catch (WTPropertyVetoException e) {
            e.printStackTrace();
            throw new WTException(e);
        }
        catch (OccurrenceException e) {
            e.printStackTrace();
            throw new WTException(e);
        }
        catch (QueryException e) {
            e.printStackTrace();
            throw new WTException(e);
        }
    }

    /**
     * Same as the full overload with inflate off.
     */
    public static WTKeyedMap navigateLinks(WTCollection sources, String role, Class linkClass, boolean onlyOtherSide) throws WTException {
        return navigateLinks(sources, role, linkClass, onlyOtherSide, false);
    }

    /**
     * Builds a navigate spec and a processor that map each source to the collection of what the
     * role reaches. The target map is pre-sized to the number of sources. Null is returned, not an
     * empty map, when nothing was found. With inflate set, all target collections are gathered
     * into one list and inflated together in a single call rather than once per source.
     */
    public static WTKeyedMap navigateLinks(WTCollection sources, String role, Class linkClass, boolean onlyOtherSide, boolean inflate)
            throws WTException {
        NavigateSpec navigateSpec = PersistenceHelper.buildNavigateSpec(sources, role, linkClass, onlyOtherSide);
        SourceLinkMapResultProcessor processor = new SourceLinkMapResultProcessor(sources, role, linkClass);
        try {
            processor.setTargetMap(new WTKeyedHashMap(sources.size()));
        }
        catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        PersistenceHelper.manager.find(navigateSpec, processor);
        WTKeyedMap targetMap = (WTKeyedMap)processor.getTargetMap();
        if (targetMap != null && targetMap.size() > 0 && targetMap.values().size() > 0) {
            if (inflate) {
                WTCollection allTargets = new WTArrayList();
                for (WTCollection targets : (Collection<WTCollection>)(Collection)targetMap.values()) {
                    allTargets.connectAll(targets);
                }
                allTargets.inflate();
            }
            return targetMap;
        }
        return null;
    }

    /**
     * One join query from the occurrences, through their link (any ObjectToObjectLink that is an
     * OccurrenceableLink), to the WTPart on role A. Each row (occurrence id, part) is mapped back
     * to the occurrence object through an id map. An occurrence whose role A is not a WTPart gets
     * no entry. Null or empty input gives an immutable empty map, and failures are wrapped in
     * WTException.
     */
    private static Map<UsesOccurrence, WTPart> getRoleAFromUsesOccurrence(List<UsesOccurrence> uses) throws WTException {
        if (uses != null && uses.size() > 0) {
            Map<UsesOccurrence, WTPart> mp = new HashMap<UsesOccurrence, WTPart>(uses.size());
            try {
                long[] ids = new long[uses.size()];
                Map<Long, UsesOccurrence> mp2 = new HashMap<Long, UsesOccurrence>();
                for (int i = 0; i < uses.size(); i++) {
                    UsesOccurrence uses1 = uses.get(i);
                    ids[i] = uses1.getPersistInfo().getObjectIdentifier().getId();
                    mp2.put(ids[i], uses1);
                }
                QuerySpec qs = new QuerySpec();
                qs.setAdvancedQueryEnabled(true);
                int i0 = qs.appendClassList(UsesOccurrence.class, false);
                qs.appendSelect(new ClassAttribute(UsesOccurrence.class, "thePersistInfo.theObjectIdentifier.id"), false);
                int i1 = qs.addClassList(ObjectToObjectLink.class, false);
                int i2 = qs.addClassList(WTPart.class, true);
                ((ClassTableExpression)qs.getFromClause().getTableExpressionAt(i1)).setIncludedInterfaces(Arrays.asList(new Class[] { OccurrenceableLink.class }));

                SearchCondition sc1 = new SearchCondition(UsesOccurrence.class, "thePersistInfo.theObjectIdentifier.id", ids);
                qs.appendWhere(sc1, new int[] { i0 });
                qs.appendAnd();
                SearchCondition sc2 = new SearchCondition(UsesOccurrence.class, "linkReference.key.id",
                                                          ObjectToObjectLink.class, "thePersistInfo.theObjectIdentifier.id");
                qs.appendWhere(sc2, new int[] { i0, i1 });
                qs.appendAnd();
                SearchCondition sc3 =
                        new SearchCondition(ObjectToObjectLink.class, "roleAObjectRef.key.id", WTPart.class,
                                            "thePersistInfo.theObjectIdentifier.id");
                qs.appendWhere(sc3, new int[] { i1, i2 });
                if (log.isDebugEnabled()) {
                    log.debug("Performing query: " + qs.toString());
                }
                QueryResult qr = PersistenceHelper.manager.find((StatementSpec)qs);
                while (qr.hasMoreElements()) {
                    Object[] o = (Object[])qr.nextElement();
                    Long id1 = ((Number)o[0]).longValue();
                    WTPart role = (WTPart)o[1];
                    mp.put(mp2.get(id1), role);
                }
                return mp;
            } catch ( Exception e) {
                throw new WTException(e);
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Returns two maps in an array: index 0 maps each path to the occurrences whose
     * usesOccurrenceIdentifier equals the usesId in the path's reference key, and index 1 maps
     * each such occurrence to its role A WTPart. A list is kept per path because several
     * occurrences can carry one usesId. Query rows are keyed back to paths by persist id.
     */
    private static Map[] getUsesAndRoleAromPathOccurrence(List<PathOccurrence> ppos) throws WTException {
        HashMap<PathOccurrence, List<UsesOccurrence>> mp1 = new HashMap<PathOccurrence, List<UsesOccurrence>>(ppos.size());
        HashMap<UsesOccurrence, WTPart> mp2 = new HashMap<UsesOccurrence, WTPart>(ppos.size());
        HashMap[] returnArr = new HashMap[2];
        returnArr[0] = mp1;
        returnArr[1] = mp2;

        if (ppos != null && ppos.size() > 0) {
            try {
                long[] ids = new long[ppos.size()];
                Map<Long, PathOccurrence> mp2_ = new HashMap<Long, PathOccurrence>();
                for (int i = 0; i < ppos.size(); i++) {
                    PathOccurrence ppo = ppos.get(i);
                    ids[i] = ppo.getPersistInfo().getObjectIdentifier().getId();
                    mp2_.put(ids[i], ppo);
                }
                QuerySpec qs = new QuerySpec();
                qs.setAdvancedQueryEnabled(true);
                int i0 = qs.appendClassList(PathOccurrence.class, false);
                qs.appendSelect(new ClassAttribute(PathOccurrence.class, "thePersistInfo.theObjectIdentifier.id"), false);
                int i1 = qs.appendClassList(UsesOccurrence.class, true);
                int i2 = qs.addClassList(ObjectToObjectLink.class, false);
                int i3 = qs.addClassList(WTPart.class, true);
                ((ClassTableExpression)qs.getFromClause().getTableExpressionAt(i2)).setIncludedInterfaces(Arrays.asList(new Class[] { OccurrenceableLink.class }));

                SearchCondition sc0 = new SearchCondition(PathOccurrence.class, "thePersistInfo.theObjectIdentifier.id", ids);
                qs.appendWhere(sc0, new int[] { i0 });
                qs.appendAnd();
                // The path table joins the occurrence table on the usesId stored in the path's
                // uses reference key, not on a persisted object id.
                SearchCondition sc1 = new SearchCondition(new ClassAttribute(PathOccurrence.class, "usesReference.key.usesId"), "=",
                                                          new ClassAttribute(UsesOccurrence.class, "usesOccurrenceIdentifier"));
                qs.appendWhere(sc1, new int[] { i0, i1 });
                qs.appendAnd();
                SearchCondition sc2 = new SearchCondition(UsesOccurrence.class, "linkReference.key.id",
                                                          ObjectToObjectLink.class, "thePersistInfo.theObjectIdentifier.id");
                qs.appendWhere(sc2, new int[] { i1, i2 });
                qs.appendAnd();
                SearchCondition sc3 =
                        new SearchCondition(ObjectToObjectLink.class, "roleAObjectRef.key.id", WTPart.class,
                                            "thePersistInfo.theObjectIdentifier.id");
                qs.appendWhere(sc3, new int[] { i2, i3 });
                if (log.isDebugEnabled()) {
                    log.debug("Performing query: " + qs.toString());
                }
                QueryResult qr = PersistenceHelper.manager.find((StatementSpec)qs);
                while (qr.hasMoreElements()) {
                    Object[] o = (Object[])qr.nextElement();
                    Long id1 = ((Number)o[0]).longValue();
                    UsesOccurrence uses1 = (UsesOccurrence)o[1];
                    WTPart role = (WTPart)o[2];
                    List<UsesOccurrence> tmpList = mp1.get(mp2_.get(id1));
                    if (tmpList == null) {
                        tmpList = new ArrayList<UsesOccurrence>();
                        mp1.put(mp2_.get(id1), tmpList);
                    }
                    tmpList.add(uses1);
                    mp2.put(uses1, role);
                }
                return returnArr;
            } catch ( Exception e) {
                throw new WTException(e);
            }
        }
        return returnArr;
    }

    /**
     * Parses each path's occurrence id as a long, so every element must be a PathToOccurrence with
     * a numeric id; otherwise the exception is wrapped. A distinct query returns the role B class
     * name and id of each matching occurrence's link, and references are built with Class.forName.
     * The list is not aligned with the input and has no repeats of the same occurrence, class and
     * id. Null or empty input gives an empty list.
     */
    public static List<ObjectReference> getRoleBRefsFromPathOccurrences(List<PathOccurrence> ppos) throws WTException {
        if (ppos != null && !ppos.isEmpty()) {
            List<ObjectReference> roleBRefs = new ArrayList<ObjectReference>();

            try {

                long[] uses = new long[ppos.size()];

                int usesIndex = 0;
                for (PathToOccurrence p : (List<PathToOccurrence>)(List)ppos) {
                    uses[usesIndex++] = Long.parseLong(p.getOccID());
                }

                QuerySpec qs = new QuerySpec();
                qs.setDistinct(true);
                qs.setAdvancedQueryEnabled(true);

                int c1 = qs.appendClassList(UsesOccurrence.class, false);
                int c2 = qs.addClassList(ObjectToObjectLink.class, false);
                ((ClassTableExpression)qs.getFromClause().getTableExpressionAt(c2)).setIncludedInterfaces(Arrays.asList(new Class[] { OccurrenceableLink.class }));

                qs.appendSelect(new ClassAttribute(UsesOccurrence.class, "usesOccurrenceIdentifier"), false);
                qs.appendSelect(new ClassAttribute(ObjectToObjectLink.class, "roleBObjectRef.key.classname"), false);
                qs.appendSelect(new ClassAttribute(ObjectToObjectLink.class, "roleBObjectRef.key.id"), false);

                SearchCondition sc0 = new SearchCondition(
                        UsesOccurrence.class, "usesOccurrenceIdentifier", uses);
                qs.appendWhere(sc0, new int[] { c1 });
                qs.appendAnd();
                SearchCondition sc1 = new SearchCondition(
                        UsesOccurrence.class, "linkReference.key.id",
                        ObjectToObjectLink.class, "thePersistInfo.theObjectIdentifier.id");
                qs.appendWhere(sc1, new int[] { c1, c2 });

                QueryResult qr = PersistenceHelper.manager.find((StatementSpec)qs);

                while (qr.hasMoreElements()) {
                    Object[] o = (Object[])qr.nextElement();

                    Class roleBClazz = Class.forName((String)o[1]);
                    long roleBId = ((Number)o[2]).longValue();

                    ObjectReference roleBRef = ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(roleBClazz, roleBId));

                    roleBRefs.add(roleBRef);
                }

                return roleBRefs;

            } catch ( Exception e) {
                throw new WTException(e);
            }
        }

        return new ArrayList<ObjectReference>();
    }

    /**
     * Fills mp1, or a new map when it is null, with master to filtered iteration and returns the
     * same map, so a map passed in is changed in place. Only masters not already keys are sent, in
     * one filteredIterationsOf call. A master with no filtered iteration gets no key, so later
     * lookups return null for it.
     */
    private static Map<Mastered, Iterated> getMasterToFilteredIterationMap(Collection<WTPart> parts, NCServerHolder serverHolder, Map<Mastered, Iterated> mp1)
            throws PersistenceException, WTException {
        if (mp1 == null) {
            mp1 = new HashMap<Mastered, Iterated>();
        }
        Vector mastVec = new Vector();
        for (WTPart part : parts) {

            if (!mp1.containsKey(part.getMaster())) {
                mastVec.add(part.getMaster());
            }
        }
        if (!mastVec.isEmpty()) {
            QueryResult vResult = new QueryResult(new ObjectVector(mastVec));
            // find filtered iterations by master for each roleA part retrieved
            QueryResult filteredIterations =
                ConfigHelper.service.filteredIterationsOf(vResult, serverHolder.getNavigationCriteria().getConfigSpecs());
            if (filteredIterations != null && filteredIterations.size() > 0) {
                while (filteredIterations.hasMoreElements()) {
                    // create map of master to filtered iteration
                    Iterated iterted = (Iterated)filteredIterations.nextElement();
                    mp1.put(iterted.getMaster(), iterted);
                }
            }
        }
        return mp1;
    }


    /**
     * Runs the collection version on a one-element list and returns its first refreshed object. A
     * null item, an empty result or an exception gives null.
     */
    public static Persistable deleteClassificationAttributes(Persistable item){
        if(item == null){
            return null;
        }

        try{
            Collection itemCollection = new ArrayList();
            itemCollection.add(item);
            Collection resultCollection = deleteClassificationAttributes(itemCollection);
            if(resultCollection == null || resultCollection.isEmpty()){
                return null;
            }
            Persistable refresh = (Persistable)resultCollection.iterator().next();
            return refresh;

        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Keeps only Persistable or WTReference items and resolves them. For each, it prepares a type
     * instance with the classification and schema attribute sets and lists the definitions to
     * delete. Classification attributes are listed only when the class flag is set, and
     * binding-rule attributes are always listed. Matching attributes are marked DELETED and the
     * rest UNCHANGED, then the instance is saved. All saved identifiers are refreshed in one call.
     * Any exception prints a trace and returns null.
     */
    public static Collection deleteClassificationAttributes(Collection itemCollection){
        if(itemCollection == null ||itemCollection.isEmpty()){
            return null;
        }

        WTCollection tempCollection = new WTArrayList();

        for(Object item : itemCollection){
            // Other item types are dropped without notice, so the result can be shorter than the
            // input.
            if(item instanceof Persistable || item instanceof WTReference){
                tempCollection.add(item);
            }
        }

        Collection col = tempCollection.persistableCollection();

        try{

            TypeInstanceIdentifier[] typeInstanceIdentifierArray =
                TypeIdentifierUtility.getTypeInstanceIdentifiers(col.toArray(new Object[col.size()]));

            ArrayList tiIdCollection = new ArrayList();

            for (TypeInstanceIdentifier typeInstanceIdentifier : typeInstanceIdentifierArray) {

                AttributeTypeIdentifier allSchemaIbs = (AttributeTypeIdentifier)MetaDataHelper.buildIdentifierFromString("SCA|ALL_SCHEMA_IBAS_FOR_TYPE", typeInstanceIdentifier.getDefinitionIdentifier());
                AttributeTypeIdentifier allClassificationIbs = (AttributeTypeIdentifier)MetaDataHelper.buildIdentifierFromString("SCA|ALL_CLASSIFICATION_IBAS", typeInstanceIdentifier.getDefinitionIdentifier());

                TypeInstance typeInstance = CommandHelper.prepare(typeInstanceIdentifier, new AttributeTypeIdentifier[] {allClassificationIbs, allSchemaIbs}, new UpdateOperationIdentifier(), null, true, true);

                AttributeIdentifier[] allAttIdentifier  = typeInstance.getAttributeIdentifiers();

                List definationListToBeDeleted = new ArrayList();

                if (log.isDebugEnabled()) {
                    log.debug("Is doClassificationAttributeDelete : "+doClassificationAttributeDelete) ;
                }

                if( doClassificationAttributeDelete){
                    definationListToBeDeleted.addAll(getAllClassificationIBAs(typeInstance));
                }

                definationListToBeDeleted.addAll(getClassificationBindingRuleATIs(typeInstance));

				// Every attribute gets an explicit state, so only those whose definition is in the
				// list carry DELETED; the rest are marked UNCHANGED.
				for (AttributeIdentifier attributeIdentifier1 : allAttIdentifier) {
					if (definationListToBeDeleted.contains(attributeIdentifier1.getDefinitionIdentifier())) {

						typeInstance.setState(attributeIdentifier1,
								State.DELETED);
					} else {
						typeInstance.setState(attributeIdentifier1,
								State.UNCHANGED);
					}
				}

                TypeInstance modifiedTypeInstance = CommandHelper.save(typeInstance);

                tiIdCollection.add(modifiedTypeInstance.getIdentifier());

            }

            TypeInstanceIdentifier[] resultTiIds = (TypeInstanceIdentifier[])tiIdCollection.toArray(new TypeInstanceIdentifier[tiIdCollection.size()]);

            // One refresh for all saved instances, returning the updated objects in identifier
            // order.
            Persistable[] resultArray = ServerCommandDelegateUtility.refresh(resultTiIds);

            Collection resultCol = new ArrayList();

			for (Persistable element : resultArray) {
				resultCol.add(element);
			}

            return resultCol;
        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
    *
    * return list of type AttributeTypeIdentifier, of all iba's that need to be
    * deleted from current implementation if it is classification iba.
    * from allClassificaltionIbs attribute.
    *
    * This will be used to delete value corresponding of iba from applicaion level
    * prior to any type instance save.
    *
    */
   public static List<AttributeTypeIdentifier> getAllClassificationAndBindingRuleATIs(TypeInstanceIdentifier typeInstanceId){

       // Prepares the instance with both attribute sets and returns classification attributes
       // followed by binding-rule attributes. Unlike deleteClassificationAttributes, the
       // classification part does not depend on the class flag. On exception a trace is printed
       // and whatever was collected is returned.
       List classificationAndBindingRuleIBAs = new ArrayList();

       try{

           AttributeTypeIdentifier allClassificationIbs = (AttributeTypeIdentifier)MetaDataHelper.buildIdentifierFromString("SCA|ALL_CLASSIFICATION_IBAS", typeInstanceId.getDefinitionIdentifier());
           AttributeTypeIdentifier allSchemaIbs = (AttributeTypeIdentifier)MetaDataHelper.buildIdentifierFromString("SCA|ALL_SCHEMA_IBAS_FOR_TYPE", typeInstanceId.getDefinitionIdentifier());

           TypeInstance typeInstance = CommandHelper.prepare(typeInstanceId, new AttributeTypeIdentifier[] {allClassificationIbs, allSchemaIbs}, new UpdateOperationIdentifier(), null, false, false);

           classificationAndBindingRuleIBAs.addAll(getAllClassificationIBAs(typeInstance));
           classificationAndBindingRuleIBAs.addAll(getClassificationBindingRuleATIs(typeInstance));

       }catch (Exception e) {
           e.printStackTrace();
       }

       return classificationAndBindingRuleIBAs;
   }

   /*
    *
    * return list of type AttributeTypeIdentifier, of all iba's that need to be
    * deleted from current implementation if it is classification iba.
    * from allClassificaltionIbs attribute.
    *
    * This will be used to delete value corresponding of iba from applicaion level
    * prior to any type instance save.
    *
    */
   public static List<AttributeTypeIdentifier> getAllClassificationIBAs(TypeInstanceIdentifier typeInstanceId){

       // Prepares the instance with only the classification attribute set and hands it to the
       // TypeInstance overload; on exception an empty list is returned after the trace.
       List definationListToBeRemoved = new ArrayList();

       try{

           AttributeTypeIdentifier allClassificationIbs = (AttributeTypeIdentifier)MetaDataHelper.buildIdentifierFromString("SCA|ALL_CLASSIFICATION_IBAS", typeInstanceId.getDefinitionIdentifier());

           TypeInstance typeInstance = CommandHelper.prepare(typeInstanceId, new AttributeTypeIdentifier[] {allClassificationIbs}, new UpdateOperationIdentifier(), null, false, false);

           definationListToBeRemoved = getAllClassificationIBAs(typeInstance);

       }catch (Exception e) {
           e.printStackTrace();
       }

       return definationListToBeRemoved;
   }

   /*
    *
    * return list of type AttributeTypeIdentifier, of all iba's that need to be
    * deleted from current implementation if it is classification iba.
    * from allClassificaltionIbs attribute.
    *
    * This will be used to delete value corresponding of iba from applicaion level
    * prior to any type instance save.
    *
    */
   public static List<AttributeTypeIdentifier> getAllClassificationIBAs(TypeInstance typeInstance){

       // For each attribute of the classification set, the value is an AttributeTypeIdentifierSet
       // listing attribute types. A listed type is kept unless the first attribute of that type on
       // the instance carries a ValueRequiredConstraint or ImmutableConstraint. A type with no
       // attribute on the instance is kept, and elements that are not AttributeTypeIdentifier are
       // ignored. Example: a set {size, color} where color is value-required yields [size].
       List definationListToBeRemoved = new ArrayList();


       AttributeIdentifier[] allClassificationIbs  = typeInstance.getAttributeIdentifiers((AttributeTypeIdentifier)MetaDataHelper.buildIdentifierFromString("SCA|ALL_CLASSIFICATION_IBAS", typeInstance.getIdentifier().getDefinitionIdentifier()));

       ConstraintContainer cons = typeInstance.getConstraintContainer();

		for (AttributeIdentifier element2 : allClassificationIbs) {
			Object obj = typeInstance.get(element2);

			if (obj != null && obj instanceof AttributeTypeIdentifierSet) {
				AttributeTypeIdentifierSet attTypIdSet = (AttributeTypeIdentifierSet) obj;

				Iterator iterator = attTypIdSet.iterator();

				while (iterator.hasNext()) {
					boolean skipDeletionFlag = false;
					Object element = iterator.next();

					if (typeInstance.getAttributeIdentifiers((AttributeTypeIdentifier) element).length > 0) {
						AttributeIdentifier attIden = typeInstance.getAttributeIdentifiers((AttributeTypeIdentifier) element)[0];
						// Only the first attribute identifier of the type is examined, and one
						// matching constraint is enough to skip the type.
						ConstraintIdentifier[] consIdens = cons.getConstraintIdentifiers(attIden, 2);

						for (ConstraintIdentifier consIden : consIdens) {
							if (consIden.getEnforcementRuleClassname()
									.equals(ValueRequiredConstraint.class.getName())
									|| consIden.getEnforcementRuleClassname()
											.equals(ImmutableConstraint.class.getName())) {
								skipDeletionFlag = true;
								if (log.isDebugEnabled()) {
									log.debug(
											"Skipping removal of classification attr as found ValueRequiredConstraint or ImmutableConstraint on AI : "
													+ attIden);
								}
								break;
							}
						}
					}
					if (!skipDeletionFlag && element != null && element instanceof AttributeTypeIdentifier) {
						definationListToBeRemoved.add((AttributeTypeIdentifier) element);
					}
				}
			}

		}

       return definationListToBeRemoved;
   }

   /*
    *
    * this will return list of all binding iba's identifier
    *
    * This will be used to delete value corresponding of iba from applicaion level
    * prior to any type instance save.
    *
    */
   public static List<AttributeTypeIdentifier> getClassificationBindingRuleATIs(TypeInstanceIdentifier typeInstanceId){

       // Prepares the instance with only the schema attribute set and delegates; on exception an
       // empty list is returned after the trace.
       List definationListToBeRemoved = new ArrayList();

       try{
           AttributeTypeIdentifier allSchemaIbs = (AttributeTypeIdentifier)MetaDataHelper.buildIdentifierFromString("SCA|ALL_SCHEMA_IBAS_FOR_TYPE", typeInstanceId.getDefinitionIdentifier());

           TypeInstance typeInstance = CommandHelper.prepare(typeInstanceId, new AttributeTypeIdentifier[] {allSchemaIbs}, new UpdateOperationIdentifier(), null, true, true);

           definationListToBeRemoved = getClassificationBindingRuleATIs(typeInstance);
       }
       catch (Exception e) {
           e.printStackTrace();
       }

       return definationListToBeRemoved;
   }

   /*
    *
    * this will return list of all binding iba's identifier
    *
    * This will be used to delete value corresponding of iba from applicaion level
    * prior to any type instance save.
    *
    * @param TypeInstance
    *
    */
   public static List<AttributeTypeIdentifier> getClassificationBindingRuleATIs(TypeInstance typeInstance){

       // For each attribute type listed in the schema set's value, reads its definition and its
       // classification rule data. The type is kept only when that data contains "ns=" and the
       // first attribute of that type carries no value-required or immutable constraint. Any
       // exception prints a trace and returns the list collected so far.
       List definationListToBeRemoved = new ArrayList();
       try {

           AttributeIdentifier[] allSchemaIbs  = typeInstance.getAttributeIdentifiers((AttributeTypeIdentifier)MetaDataHelper.buildIdentifierFromString("SCA|ALL_SCHEMA_IBAS_FOR_TYPE", typeInstance.getIdentifier().getDefinitionIdentifier()));

           ConstraintContainer cons = typeInstance.getConstraintContainer();

			for (AttributeIdentifier element1 : allSchemaIbs) {
				Object obj = typeInstance.get(element1);

				if (obj != null && obj instanceof AttributeTypeIdentifierSet) {
					AttributeTypeIdentifierSet attTypIdSet = (AttributeTypeIdentifierSet) obj;

					Iterator iterator = attTypIdSet.iterator();

					while (iterator.hasNext()) {
						boolean skipDeletionFlag = false;
						Object element = iterator.next();
						if (element != null && element instanceof AttributeTypeIdentifier) {

							AttributeDefinitionReadView attDefView = TypeDefinitionServiceHelper.service
									.getAttributeDefView((AttributeTypeIdentifier) element);

							// A type with no classification rule gets null here and is skipped by
							// the check below.
							String classificationRuleInfo = getClassificationConstraintRuleData(attDefView);

							// delete it only if the binding is done from iba
							if (classificationRuleInfo != null && classificationRuleInfo.indexOf("ns=") >= 0) {

								// check for value required constraint
								if (typeInstance.getAttributeIdentifiers((AttributeTypeIdentifier) element).length > 0) {
									AttributeIdentifier attIden = typeInstance
											.getAttributeIdentifiers((AttributeTypeIdentifier) element)[0];
									ConstraintIdentifier[] consIdens = cons.getConstraintIdentifiers(attIden, 2);

									for (ConstraintIdentifier consIden : consIdens) {
										if (consIden.getEnforcementRuleClassname()
												.equals(ValueRequiredConstraint.class.getName())
												|| consIden.getEnforcementRuleClassname()
														.equals(ImmutableConstraint.class.getName())) {
											skipDeletionFlag = true;
											if (log.isDebugEnabled()) {
												log.debug(
														"Skipping removal of classification binding attr as found ValueRequiredConstraint or ImmutableConstraint on AI : "
																+ attIden);
											}
											break;
										}
									}
								}

								if (!skipDeletionFlag) {
									definationListToBeRemoved.add((AttributeTypeIdentifier) element);
								}
							}
						}
					}
				}

			}
       }
       catch (Exception e) {
           e.printStackTrace();
       }

       return definationListToBeRemoved;
   }

   /*
    *
    * this will return classification binding expression, which in turn return
    * IBAname
    */
   public static String getClassificationConstraintRuleData(
           AttributeDefinitionReadView attrDefView) {

       // Scans every constraint of the definition and, for each LWCBasicConstraint whose rule is a
       // classification rule with DiscreteSet data, takes the first element if it is a String. The
       // loop does not stop at a match, so the last matching constraint wins. Example: two matches
       // with first elements "a" and "b" give "b". Null when nothing matches.
       String ruleData = null;

       Collection col = attrDefView.getAllConstraints();

		for (Object element2 : col) {
			ConstraintDefinitionReadView cons = (ConstraintDefinitionReadView) element2;

			// need to check for lwc rules
			if (cons.getDefClassname().equals(LWCBasicConstraint.class.getName())) {

				Serializable data = cons.getRuleData();

				// check for classification constraint
				if (EnumerationConstraintsHelper.isClassificationRule(cons.getRule()) && data != null && data instanceof DiscreteSet) {

					DiscreteSet discreteSet = (DiscreteSet)data;

					Object[] objArr = discreteSet.getElements();

					// An empty set, or a first element that is not a String, leaves the earlier
					// value in place.
					if (objArr != null && objArr.length > 0) {
						Object obj = objArr[0];
						if (obj instanceof String) {
							ruleData = (String) obj;
						}
					}
				}
			}
		}
       return ruleData;
   }

}
