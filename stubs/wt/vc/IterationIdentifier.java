// Stand-in for the platform's IterationIdentifier: an iteration label ("1", "2", ...) that is
// also its own series for comparisons.
package wt.vc;

import wt.series.MultilevelSeries;

public class IterationIdentifier implements MultilevelSeries {
   private final String value;

   public IterationIdentifier(String value) {
      this.value = value;
   }

   public static IterationIdentifier first() {
      return new IterationIdentifier("1");
   }

   public String getValue() {
      return value;
   }

   public String getIterationId() {
      return value;
   }

   /** A key that sorts like the numbers: zero padded. */
   public String getIterationSortId() {
      return String.format("%010d", Long.parseLong(value));
   }

   public MultilevelSeries getSeries() {
      return this;
   }

   /** The identifier that follows this one. */
   public IterationIdentifier next() {
      return new IterationIdentifier(String.valueOf(Long.parseLong(value) + 1));
   }

   public boolean lessThan(MultilevelSeries other) {
      return Long.parseLong(value) < Long.parseLong(((IterationIdentifier) other).value);
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof IterationIdentifier && ((IterationIdentifier) other).value.equals(value);
   }

   @Override
   public int hashCode() {
      return value.hashCode();
   }

   @Override
   public String toString() {
      return value;
   }
}
