// Stand-in for the platform's VersionIdentifier: a version label ("A", "B", ... "Z", "AA") that is
// also its own series; labels sort by length, then alphabetically.
package wt.vc;

import wt.series.MultilevelSeries;

public class VersionIdentifier implements MultilevelSeries {
   private final String value;

   public VersionIdentifier(String value) {
      this.value = value;
   }

   public static VersionIdentifier first() {
      return new VersionIdentifier("A");
   }

   public String getValue() {
      return value;
   }

   public String getVersionId() {
      return value;
   }

   /** A key that sorts like the labels: the length, zero padded, then the label. */
   public String getVersionSortId() {
      return String.format("%04d", value.length()) + value;
   }

   public MultilevelSeries getSeries() {
      return this;
   }

   /** The label that follows this one: A, B, ... Z, AA, AB, ... */
   public VersionIdentifier next() {
      char[] chars = value.toCharArray();
      for (int i = chars.length - 1; i >= 0; i--) {
         if (chars[i] < 'Z') {
            chars[i]++;
            return new VersionIdentifier(new String(chars));
         }
         chars[i] = 'A';
      }
      return new VersionIdentifier("A" + new String(chars));
   }

   public boolean lessThan(MultilevelSeries other) {
      return getVersionSortId().compareTo(((VersionIdentifier) other).getVersionSortId()) < 0;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof VersionIdentifier && ((VersionIdentifier) other).value.equals(value);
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
