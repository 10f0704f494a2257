// Stand-in for the platform's WTPartMaster: keeps only the members this project calls.
package wt.part;

import java.util.*;

public interface WTPartMaster extends wt.occurrence.PathOccurrenceMasterContext {
   String getName();
   String getNumber();
   QuantityUnit getDefaultUnit();
   WTPartMaster.DisplayIdentifierApi getDisplayIdentifier();
   boolean isPhantom();

   public static interface DisplayIdentifierApi {
      String getLocalizedMessage(Locale a0);
   }
}
