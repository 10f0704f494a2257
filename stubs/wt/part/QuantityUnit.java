// Stand-in for the platform's QuantityUnit: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class QuantityUnit {
   public static QuantityUnit EA = new QuantityUnit();
   public static QuantityUnit[] getQuantityUnitSet() {
      throw new UnsupportedOperationException("stand-in: QuantityUnit.getQuantityUnitSet");
   }
   public Object getDisplay(Locale a0) {
      throw new UnsupportedOperationException("stand-in: QuantityUnit.getDisplay");
   }
   public String getStringValue() {
      throw new UnsupportedOperationException("stand-in: QuantityUnit.getStringValue");
   }
}
