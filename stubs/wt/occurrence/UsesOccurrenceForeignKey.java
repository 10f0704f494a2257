// Stand-in for the platform's UsesOccurrenceForeignKey: names a uses occurrence by its identifier.
package wt.occurrence;

public class UsesOccurrenceForeignKey {
   private final long usesId;

   public UsesOccurrenceForeignKey(long usesId) {
      this.usesId = usesId;
   }

   public long getUsesId() {
      return usesId;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof UsesOccurrenceForeignKey && ((UsesOccurrenceForeignKey) other).usesId == usesId;
   }

   @Override
   public int hashCode() {
      return Long.hashCode(usesId);
   }

   @Override
   public String toString() {
      return "UsesOccurrence:" + usesId;
   }
}
