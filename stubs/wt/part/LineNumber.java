// Stand-in for the platform's LineNumber: the line number of a usage.
package wt.part;

public class LineNumber {
   private final long value;

   private LineNumber(long value) {
      this.value = value;
   }

   public static LineNumber newLineNumber(long value) {
      return new LineNumber(value);
   }

   public String getValue() {
      return String.valueOf(value);
   }
}
