// Stand-in for the platform's LoadValue: keeps only the members this project calls.
package wt.iba.value.service;

import java.util.*;

public class LoadValue {
   public static Object applySoftAttributes(wt.associativity.EquivalenceLink a0) {
      throw new UnsupportedOperationException("stand-in: LoadValue.applySoftAttributes");
   }
}
