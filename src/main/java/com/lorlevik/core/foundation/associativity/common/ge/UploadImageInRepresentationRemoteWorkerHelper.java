package com.lorlevik.core.foundation.associativity.common.ge;

/**
 * Parameter keys of UploadImageInRepresentationRemoteWorker. The argument is a HashMap under these
 * keys; the worker returns null.
 */
public interface UploadImageInRepresentationRemoteWorkerHelper {
   /** TypeInstanceIdentifier: the representation that gets the image. */
   String REPRESENTATION_TII_KEY = "REPRESENTATION_TII_KEY";
   /** byte[]: the image content. */
   String IMAGE_KEY = "IMAGE_KEY";
   /** String: the file name of the image. */
   String ORIGINAL_FILE_KEY = "ORIGINAL_FILE_KEY";
}
