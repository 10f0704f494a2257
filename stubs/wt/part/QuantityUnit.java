// Stand-in for the platform's QuantityUnit: the enumerated units of a quantity.
package wt.part;

import java.util.Locale;

/**
 * Five fixed units looked up by stored value. An unknown value throws, and deserialization returns
 * the shared constant with the same value.
 */
public class QuantityUnit implements wt.fc.EnumeratedType {
   public static final QuantityUnit EA = new QuantityUnit("ea", "each");
   public static final QuantityUnit AS_NEEDED = new QuantityUnit("as_needed", "as needed");
   public static final QuantityUnit KG = new QuantityUnit("kg", "kilograms");
   public static final QuantityUnit M = new QuantityUnit("m", "meters");
   public static final QuantityUnit L = new QuantityUnit("l", "liters");
   private static final QuantityUnit[] SET = { EA, AS_NEEDED, KG, M, L };
   private final String value;
   private final String display;

   private QuantityUnit(String value, String display) {
      this.value = value;
      this.display = display;
   }

   public static QuantityUnit[] getQuantityUnitSet() {
      return SET.clone();
   }

   public static QuantityUnit toQuantityUnit(String value) {
      for (QuantityUnit unit : SET) {
         if (unit.value.equals(value)) {
            return unit;
         }
      }
      throw new IllegalArgumentException("No quantity unit " + value);
   }

   private Object readResolve() {
      return toQuantityUnit(value);
   }

   public String getStringValue() {
      return value;
   }

   public String getDisplay(Locale locale) {
      return display;
   }

   public String getDisplay() {
      return display;
   }

   public boolean isSelectable() {
      return true;
   }

   @Override
   public String toString() {
      return value;
   }
}
