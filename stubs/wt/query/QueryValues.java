// Stand-in helper for the platform's query layer: how values read from objects compare with each
// other and with constants, and how selected values come back (as database columns would).
package wt.query;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.WTReference;

final class QueryValues {
   private QueryValues() {
   }

   /**
    * The value used in comparisons: numbers become BigDecimal, characters strings, a stored
    * object its identifier, a reference its key. Other values stay as they are.
    */
   static Object normalize(Object value) {
      if (value instanceof Number) {
         return number(value);
      }
      if (value instanceof Character) {
         return value.toString();
      }
      if (value instanceof Persistable) {
         ObjectIdentifier oid = ((Persistable) value).getPersistInfo().getObjectIdentifier();
         return oid == null ? value : oid;
      }
      if (value instanceof WTReference) {
         Object key = ((WTReference) value).getKey();
         return key == null ? value : key;
      }
      return value;
   }

   /**
    * The value a selected column returns: numbers as BigDecimal (scale 0 for whole numbers),
    * strings, booleans and dates as they are, enumerated values as their toString() (the stored
    * form), objects, references and identifiers unchanged.
    */
   static Object column(Object value) {
      if (value == null || value instanceof String || value instanceof Boolean || value instanceof java.util.Date
            || value instanceof Persistable || value instanceof WTReference || value instanceof ObjectIdentifier
            || value instanceof Collection || value instanceof Map || value.getClass().isArray()) {
         return value;
      }
      if (value instanceof Number) {
         return number(value);
      }
      return value.toString();
   }

   static BigDecimal number(Object value) {
      if (value instanceof BigDecimal) {
         return (BigDecimal) value;
      }
      if (value instanceof BigInteger) {
         return new BigDecimal((BigInteger) value);
      }
      if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
         return BigDecimal.valueOf(((Number) value).longValue());
      }
      if (value instanceof Number) {
         return new BigDecimal(value.toString());
      }
      if (value instanceof Boolean) {
         return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
      }
      return new BigDecimal(text(value).trim());
   }

   static String text(Object value) {
      if (value instanceof BigDecimal) {
         return ((BigDecimal) value).toPlainString();
      }
      return String.valueOf(value);
   }

   private static BigDecimal parse(String text) {
      try {
         return new BigDecimal(text.trim());
      } catch (NumberFormatException e) {
         return null;
      }
   }

   /** SQL equality of two non-null normalized values. */
   static boolean equal(Object a, Object b) {
      if (a instanceof BigDecimal || b instanceof BigDecimal) {
         Object other = a instanceof BigDecimal ? b : a;
         BigDecimal number = (BigDecimal) (a instanceof BigDecimal ? a : b);
         BigDecimal otherNumber = other instanceof BigDecimal || other instanceof Boolean ? number(other)
               : other instanceof String ? parse((String) other) : null;
         if (otherNumber != null) {
            return number.compareTo(otherNumber) == 0;
         }
      }
      if (a instanceof String || b instanceof String) {
         return text(a).equals(text(b));
      }
      return a.equals(b) || b.equals(a);
   }

   /** SQL ordering of two non-null normalized values. */
   @SuppressWarnings("unchecked")
   static int compare(Object a, Object b) throws QueryException {
      if (a instanceof BigDecimal || b instanceof BigDecimal) {
         BigDecimal x = a instanceof String ? parse((String) a) : a instanceof BigDecimal || a instanceof Boolean ? number(a) : null;
         BigDecimal y = b instanceof String ? parse((String) b) : b instanceof BigDecimal || b instanceof Boolean ? number(b) : null;
         if (x != null && y != null) {
            return x.compareTo(y);
         }
      }
      if (a instanceof String || b instanceof String) {
         return text(a).compareTo(text(b));
      }
      if (a instanceof Comparable && a.getClass().isInstance(b)) {
         return ((Comparable) a).compareTo(b);
      }
      if (b instanceof Comparable && b.getClass().isInstance(a)) {
         return -((Comparable) b).compareTo(a);
      }
      throw new QueryException("Cannot order " + a.getClass().getName() + " against " + b.getClass().getName());
   }

   /** SQL LIKE: % any run, _ any one character, the whole text must match. */
   static boolean like(Object value, Object pattern) {
      StringBuilder regex = new StringBuilder();
      for (char c : text(pattern).toCharArray()) {
         if (c == '%') {
            regex.append(".*");
         } else if (c == '_') {
            regex.append('.');
         } else {
            regex.append(Pattern.quote(String.valueOf(c)));
         }
      }
      return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text(value)).matches();
   }

   /** IS TRUE / IS FALSE on a normalized value (booleans or 0/1). */
   static boolean isBoolean(Object value, boolean expected) {
      if (value instanceof Boolean) {
         return ((Boolean) value).booleanValue() == expected;
      }
      if (value instanceof BigDecimal) {
         return ((BigDecimal) value).signum() != 0 == expected;
      }
      if (value instanceof String) {
         String text = ((String) value).trim();
         return expected ? "true".equalsIgnoreCase(text) || "1".equals(text) : "false".equalsIgnoreCase(text) || "0".equals(text);
      }
      return false;
   }
}
