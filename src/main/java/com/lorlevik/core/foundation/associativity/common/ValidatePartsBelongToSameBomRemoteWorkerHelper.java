package com.lorlevik.core.foundation.associativity.common;

/**
 * Parameter keys of ValidatePartsBelongToSameBomRemoteWorker. The argument is a HashMap under
 * these keys; the worker returns a Boolean.
 */
public interface ValidatePartsBelongToSameBomRemoteWorkerHelper {
   /** TypeInstance: the downstream part. */
   String DOWNSTREAM_PART = "DOWNSTREAM_PART";
   /** TypeInstance[]: the upstream parts. */
   String UPSTREAM_PARTS = "UPSTREAM_PARTS";
   /** AssociationIdentifier: the path of the downstream part. */
   String DOWNSTREAM_PATH = "DOWNSTREAM_PATH";
   /** AssociationIdentifier[]: the paths of the upstream parts. */
   String UPSTREAM_PATHS = "UPSTREAM_PATHS";
   /** NavigationCriteriaHolder: the criteria the BOM is navigated with. */
   String DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER = "DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER";
}
