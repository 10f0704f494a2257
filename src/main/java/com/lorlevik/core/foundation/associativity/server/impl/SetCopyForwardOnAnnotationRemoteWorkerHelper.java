package com.lorlevik.core.foundation.associativity.server.impl;

/**
 * Parameter keys of SetCopyForwardOnAnnotationRemoteWorker. The argument is a HashMap under these
 * keys; the worker returns null.
 */
public interface SetCopyForwardOnAnnotationRemoteWorkerHelper {
   /** TypeInstanceIdentifier: the viewable holding the annotation. */
   String VIEWABLE_TII = "VIEWABLE_TII";
   /** String: the name of the annotation to copy forward. */
   String ANNOTATION_NAME = "ANNOTATION_NAME";
}
