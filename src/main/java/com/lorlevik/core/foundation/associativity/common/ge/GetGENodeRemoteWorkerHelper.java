package com.lorlevik.core.foundation.associativity.common.ge;

/**
 * Parameter keys of GetGENodeRemoteWorker. The argument is a HashMap under these keys; the worker
 * returns the list of GENode built for the item, or null.
 */
public interface GetGENodeRemoteWorkerHelper {
   /** TypeInstanceIdentifier: the item to build the nodes of. */
   String ITEM_TII = "ITEM_TII";
   /** AssociationIdentifier, optional: the path of the item. */
   String PATH_AI = "PATH_AI";
   /** HashSet of TypeInstanceIdentifier, optional: the assemblies expanded in the client. */
   String ACTIVE_ASSEMBLIES_KEY = "active_assemblies_key";
   /** Boolean: whether the nodes are built for allocated parts. */
   String FOR_ALLOCATED_PARTS = "FOR_ALLOCATED_PARTS";
   /** NavigationCriteriaHolder: the criteria used to navigate. */
   String NAVIGATION_CRITERIA_HOLDER = "NAVIGATION_CRITERIA_HOLDER";
   /** Integer: the mask of properties to fill. */
   String MASK = "MASK";
   /** Boolean, optional: whether the item is resolved again through the config spec. */
   String APPLY_CONFIG_SPEC_ON_ITEM_TII = "APPLY_CONFIG_SPEC_ON_ITEM_TII";
   /** TypeInstanceIdentifier, optional: the master to resolve through the config spec. */
   String MASTER_TII = "MASTER_TII";
   /** TypeInstanceIdentifier, optional: the process plan, copied onto the nodes. */
   String PROCESS_PLAN_TII = "PROCESS_PLAN_TII";
}
