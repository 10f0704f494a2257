// Stand-in for the platform's EPMDocument: keeps only the members this project calls.
package wt.epm;

import java.util.*;

public interface EPMDocument {
   Object getMasterReference();
   EPMDocument.VersionIdentifierApi getVersionIdentifier();
   EPMDocument.IterationIdentifierApi getIterationIdentifier();
   Object getName();
   Object getNumber();

   public static interface IterationIdentifierApi {
      wt.series.MultilevelSeries getSeries();
   }

   public static interface VersionIdentifierApi {
      wt.series.MultilevelSeries getSeries();
   }
}
