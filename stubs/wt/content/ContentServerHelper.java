// Stand-in for the platform's ContentServerHelper: keeps only the members this project calls.
package wt.content;

import java.util.*;

public class ContentServerHelper {
   public static ContentServerHelper.ServiceApi service;

   public static interface ServiceApi {
      void deleteContent(wt.representation.Representation a0, ContentItem a1);
      void updateContent(wt.representation.Representation a0, ApplicationData a1, java.io.ByteArrayInputStream a2);
   }
}
