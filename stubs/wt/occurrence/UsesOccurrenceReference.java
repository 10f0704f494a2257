// Stand-in for the platform's UsesOccurrenceReference: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public class UsesOccurrenceReference {
   public static Object newUsesOccurrenceReference(UsesOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: UsesOccurrenceReference.newUsesOccurrenceReference");
   }
   public static Object newUsesOccurrenceReference(wt.part.PartUsesOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: UsesOccurrenceReference.newUsesOccurrenceReference");
   }
}
