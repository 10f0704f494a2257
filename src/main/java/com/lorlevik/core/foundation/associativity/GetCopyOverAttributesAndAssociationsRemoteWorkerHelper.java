package com.lorlevik.core.foundation.associativity;

/**
 * Parameter keys of GetCopyOverAttributesAndAssociationsRemoteWorker. The argument is a HashMap
 * under these keys; the worker returns the target type instances (saved when SAVE_TARGET_TI is
 * true).
 */
public interface GetCopyOverAttributesAndAssociationsRemoteWorkerHelper {
   /** TypeInstance[]: the instances copied from. */
   String SOURCE_TIs = "SOURCE_TIs";
   /** TypeInstance[]: the instances copied to, in step with SOURCE_TIs. */
   String TARGET_TIs = "TARGET_TIs";
   /** TypeInstance[], optional: the earlier sources, used as reference. */
   String OLD_SOURCE_TIs = "OLD_SOURCE_TIs";
   /** String: the copy-over context, such as "CREATE". */
   String CONTEXT = "CONTEXT";
   /** Boolean: whether copied associations are saved. */
   String SAVE_ASSOCIATIONS = "SAVE_ASSOCIATIONS";
   /** Boolean: whether the targets are saved. */
   String SAVE_TARGET_TI = "SAVE_TARGET_TI";
   /** Boolean: whether the equivalence link is a new one. */
   String IS_EQUIVALENTLINK_NEW = "IS_EQUIVALENTLINK_NEW";
   /** String, optional: the name of the copy-over delegate service to use. */
   String COPY_OVER_SERVICE_NAME = "COPY_OVER_SERVICE_NAME";
}
