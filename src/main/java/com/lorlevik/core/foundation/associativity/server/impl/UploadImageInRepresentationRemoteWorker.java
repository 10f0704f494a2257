/*
 * Takes image bytes and a file name from the parameter map and stores them as secondary content on
 * a representation. Any existing secondary content with the same file name is deleted first, and
 * the delete and upload share one transaction.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.ge.UploadImageInRepresentationRemoteWorkerHelper;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentItem;
import wt.content.ContentRoleType;
import wt.content.ContentServerHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.pom.Transaction;
import wt.representation.Representation;

/**
 * {@code UploadImageInRepresentationRemoteWorker} implements remote method to upload image as content into representation on server side.
 * 
 */
public class UploadImageInRepresentationRemoteWorker extends RemoteWorker implements UploadImageInRepresentationRemoteWorkerHelper {

    /**
     * Always returns null. A non-representation identifier, missing bytes or an empty file name
     * throw IllegalArgumentException before the transaction starts.
     */
    @SuppressWarnings({ "rawtypes" })
    @Override
    public Object doWork(Object object) throws Exception {

        HashMap inputObj = (HashMap) object;

        TypeInstanceIdentifier repTII = (TypeInstanceIdentifier) inputObj.get("REPRESENTATION_TII_KEY");
        // Without a representation identifier, nothing is uploaded and null is returned.
        if (repTII != null) {

            Persistable rep = ServerCommandDelegateUtility.refresh(repTII);
            if (!(rep instanceof Representation))
                throw new IllegalArgumentException("REPRESENTATION_TII_KEY is not a representation");

            Representation representation = (Representation) rep;

            byte[] imageBytes = (byte[]) inputObj.get("IMAGE_KEY");
            if (imageBytes == null)
                throw new IllegalArgumentException("IMAGE_KEY is empty");

            ByteArrayInputStream is = new ByteArrayInputStream(imageBytes);

            String fileName = (String) inputObj.get("ORIGINAL_FILE_KEY");
            if (fileName == null || fileName.length() == 0)
                throw new IllegalArgumentException("No ORIGINAL_FILE_KEY provided");

            // From the file name and passed input stream upload associate the image as content object
            // with representation
            ApplicationData appData = ApplicationData.newApplicationData(representation);
            // The content record is fully set up before the transaction. Its uploaded path is the
            // file name with a leading slash, for example "/front.png" for "front.png".
            appData.setIntendedForHttpOp(true);
            appData.setFileName(fileName);
            appData.setUploadedFromPath("/" + fileName);
            appData.setRole(ContentRoleType.SECONDARY);

            // The variable is set to null right after commit, so the finally block rolls back only
            // when the delete loop or the upload threw.
            Transaction trs = new Transaction();
            try {
                trs.start();

                // in case of existing image with same name just remove and update original one
                QueryResult qr = ContentHelper.service.getContentsByRole(representation, ContentRoleType.SECONDARY);
                while (qr.hasMoreElements()) {
                    ContentItem ci = (ContentItem) qr.nextElement();

                    if (ci instanceof ApplicationData) {
                        ApplicationData existingAppData = (ApplicationData) ci;
                        // The comparison is exact and case-sensitive, and every matching secondary
                        // item is deleted, not just the first.
                        if (existingAppData.getFileName().equals(fileName)) {
                            ContentServerHelper.service.deleteContent(representation, ci);
                        }
                    }
                }

                // The new content is written only after the old items are removed, so the
                // representation never keeps two secondary files with this name.
                ContentServerHelper.service.updateContent(representation, appData, is);
                trs.commit();
                trs = null;
            } finally {
                if (trs != null) {
                    trs.rollback();
                }
            }
        }

        return null;
    }
}
