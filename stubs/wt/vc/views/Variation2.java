// Stand-in for the platform's Variation2: an enumerated value. The set holds the values made
// through toVariation2, in the order they were first named (orders from 1).
package wt.vc.views;

import java.util.LinkedHashMap;
import java.util.Map;

public class Variation2 extends Variation {
   private static final Map<String, Variation2> VALUES = new LinkedHashMap<String, Variation2>();

   private Variation2(String value, int order) {
      super(value, order);
   }

   /** The value with the given text (made on first use); null for null or empty text. */
   public static synchronized Variation2 toVariation2(String value) {
      // Unknown text makes a new value here; the platform's enumerated types throw for it.
      if (value == null || value.isEmpty()) {
         return null;
      }
      Variation2 v = VALUES.get(value);
      if (v == null) {
         v = new Variation2(value, VALUES.size() + 1);
         VALUES.put(value, v);
      }
      return v;
   }

   private Object readResolve() {
      return toVariation2(getStringValue());
   }

   public static synchronized Variation2[] getVariation2Set() {
      return VALUES.values().toArray(new Variation2[VALUES.size()]);
   }
}
