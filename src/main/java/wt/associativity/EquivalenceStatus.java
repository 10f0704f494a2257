/*
 * Wraps each integer equivalence status code of BomService in an enum constant and maps codes back
 * to constants, failing on any code that no constant carries.
 */
package wt.associativity;

/**
 * The equivalence status codes of {@link BomService} (-1 to 7) as values.
 */
public enum EquivalenceStatus {
   UNKNOWN_EQUIVALENT(BomService.UNKNOWN_EQUIVALENT),
   UPDATED_EQUIVALENT(BomService.UPDATED_EQUIVALENT),
   OUT_OF_SYNCH_EQUIVALENT(BomService.OUT_OF_SYNCH_EQUIVALENT),
   NO_EQUIVALENT(BomService.NO_EQUIVALENT),
   SAME_EQUIVALENT(BomService.SAME_EQUIVALENT),
   SAME_OUT_OF_SYNC_EQUIVALENT(BomService.SAME_OUT_OF_SYNC_EQUIVALENT),
   SAME_AS_CHILD_EQUIVALENT(BomService.SAME_AS_CHILD_EQUIVALENT),
   NOT_CALCULATED_EQUIVALENT(BomService.NOT_CALCULATED_EQUIVALENT),
   IMPLIED_EQUIVALENT(BomService.IMPLIED_EQUIVALENT);

   private final int code;

   EquivalenceStatus(int code) {
      this.code = code;
   }

   public int getCode() {
      return code;
   }

   /**
    * Scans the constants in declaration order and returns the first one with the code. A code that
    * no constant carries throws IllegalArgumentException rather than returning null.
    */
   public static EquivalenceStatus fromInt(int code) {
      for (EquivalenceStatus status : values()) {
         if (status.code == code) {
            return status;
         }
      }
      throw new IllegalArgumentException("No equivalence status " + code);
   }
}
