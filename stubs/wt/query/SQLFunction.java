// Stand-in for the platform's SQLFunction: a SQL function over column expressions, evaluated in
// memory (LPAD, RPAD, UPPER, LOWER).
package wt.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SQLFunction implements ColumnExpression {
   public static final String LPAD = "LPAD";
   public static final String RPAD = "RPAD";
   public static final String UPPER = "UPPER";
   public static final String LOWER = "LOWER";

   private static final List<String> KNOWN = Arrays.asList(LPAD, RPAD, UPPER, LOWER);

   private final String name;
   private final List<ColumnExpression> arguments;

   private SQLFunction(String name, ColumnExpression[] arguments) {
      this.name = name;
      this.arguments = Collections.unmodifiableList(Arrays.asList(arguments));
   }

   /** LPAD/RPAD take (value, length[, pad string]); UPPER/LOWER take (value). */
   public static SQLFunction newSQLFunction(String name, ColumnExpression... arguments) throws QueryException {
      String upper = name == null ? null : name.trim().toUpperCase();
      // This stub accepts only LPAD, RPAD, UPPER and LOWER and throws QueryException for any other
      // name, whereas the platform's SQLFunction defines many more functions, such as aggregate
      // and string functions.
      if (!KNOWN.contains(upper)) {
         throw new QueryException("Unsupported SQL function: " + name);
      }
      int min = LPAD.equals(upper) || RPAD.equals(upper) ? 2 : 1;
      int max = min == 2 ? 3 : 1;
      if (arguments.length < min || arguments.length > max) {
         throw new QueryException("Wrong argument count for " + upper + ": " + arguments.length);
      }
      return new SQLFunction(upper, arguments);
   }

   public String getName() {
      return name;
   }

   public List<ColumnExpression> getArguments() {
      return arguments;
   }

   /** Applies the function to already evaluated arguments; any null argument gives null. */
   Object apply(Object[] values) throws QueryException {
      for (Object value : values) {
         if (value == null) {
            return null;
         }
      }
      String text = QueryValues.text(values[0]);
      if (UPPER.equals(name)) {
         return text.toUpperCase();
      }
      if (LOWER.equals(name)) {
         return text.toLowerCase();
      }
      int length = QueryValues.number(values[1]).intValue();
      String pad = values.length > 2 ? QueryValues.text(values[2]) : " ";
      if (length <= 0 || pad.isEmpty()) {
         return null;
      }
      if (text.length() >= length) {
         return text.substring(0, length);
      }
      StringBuilder padding = new StringBuilder();
      while (padding.length() < length - text.length()) {
         padding.append(pad);
      }
      padding.setLength(length - text.length());
      return LPAD.equals(name) ? padding + text : text + padding;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder(name).append('(');
      for (int i = 0; i < arguments.size(); i++) {
         sb.append(i == 0 ? "" : ",").append(arguments.get(i));
      }
      return sb.append(')').toString();
   }
}
