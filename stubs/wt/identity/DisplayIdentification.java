// Stand-in for the platform's DisplayIdentification: keeps only the members this project calls.
package wt.identity;

import java.util.*;

public interface DisplayIdentification {
   DisplayIdentification.DisplayIdentifierApi getDisplayIdentifier();

   public static interface DisplayIdentifierApi {
      String getLocalizedMessage(Locale a0);
   }
}
