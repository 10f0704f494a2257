// Stand-in for the platform's ContentServerHelper: stores and removes the content files of a
// holder in the in-memory store.
package wt.content;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import wt.fc.PersistenceHelper;
import wt.representation.Representation;
import wt.util.WTException;

public class ContentServerHelper {
   public static final ContentServerHelper.ServiceApi service = new ContentServerHelper.ServiceApi();

   public static class ServiceApi {
      /** Deletes the content file when it belongs to the holder. */
      public void deleteContent(Representation holder, ContentItem item) throws WTException {
         if (item instanceof ApplicationData && PersistenceHelper.isEquivalent(((ApplicationData) item).getHolder(), holder)) {
            PersistenceHelper.manager.delete(item);
         }
      }

      /** Reads the stream into the content file and stores it as the holder's. */
      public ApplicationData updateContent(Representation holder, ApplicationData data, ByteArrayInputStream in) throws WTException {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         for (int n = in.read(buffer, 0, buffer.length); n > 0; n = in.read(buffer, 0, buffer.length)) {
            bytes.write(buffer, 0, n);
         }
         data.setHolder(holder);
         data.setContent(bytes.toByteArray());
         return (ApplicationData) PersistenceHelper.manager.save(data);
      }
   }
}
