// Stand-in for the platform's ContentHelper: keeps only the members this project calls.
package wt.content;

import java.util.*;

public class ContentHelper {
   public static ContentHelper.ServiceApi service;

   public static interface ServiceApi {
      wt.fc.QueryResult getContentsByRole(wt.representation.Representation a0, ContentRoleType a1);
   }
}
