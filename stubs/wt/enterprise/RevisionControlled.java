// Stand-in for the platform's RevisionControlled: keeps only the members this project calls.
package wt.enterprise;

import java.util.*;

public interface RevisionControlled extends wt.fc.Persistable, wt.vc.Iterated {
   RevisionControlled.VersionInfoApi getVersionInfo();

   public static interface VersionInfoApi {
      RevisionControlled.VersionInfoApi.IdentifierApi getIdentifier();

      public static interface IdentifierApi {
         Object getValue();
      }
   }
}
