// Stand-in for the platform's Variation1: an enumerated value. The set holds the values made
// through toVariation1, in the order they were first named.
package wt.vc.views;

import java.util.LinkedHashMap;
import java.util.Map;

public class Variation1 extends Variation {
   private static final Map<String, Variation1> VALUES = new LinkedHashMap<String, Variation1>();

   private Variation1(String value, int order) {
      super(value, order);
   }

   /** The value with the given text (made on first use); null for null or empty text. */
   public static synchronized Variation1 toVariation1(String value) {
      // Unknown text makes a new value here; the platform's enumerated types throw for it.
      if (value == null || value.isEmpty()) {
         return null;
      }
      Variation1 v = VALUES.get(value);
      if (v == null) {
         v = new Variation1(value, VALUES.size());
         VALUES.put(value, v);
      }
      return v;
   }

   private Object readResolve() {
      return toVariation1(getStringValue());
   }

   public static synchronized Variation1[] getVariation1Set() {
      return VALUES.values().toArray(new Variation1[VALUES.size()]);
   }
}
