package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Serializable;

/**
 * Records one usage link split made while moving usages: the identifier the usage had before the
 * split, the identifier of the same usage after it, and the identifier of the new usage link that
 * the split created.
 */
public class SplitUsageDataHolder implements Serializable {
   /**
    * The default serialized form is used, so renaming or retyping a field breaks reading of
    * holders written before.
    */
   static final long serialVersionUID = 1L;

   private final TypeInstanceIdentifier originalUsageTII;
   private final TypeInstanceIdentifier updatedUsageTII;
   private final TypeInstanceIdentifier splitUsageTII;

   /**
    * Arguments are stored as given, with no null check; toString prints "null" for any missing
    * one.
    */
   public SplitUsageDataHolder(TypeInstanceIdentifier originalUsageTII, TypeInstanceIdentifier updatedUsageTII, TypeInstanceIdentifier splitUsageTII) {
      this.originalUsageTII = originalUsageTII;
      this.updatedUsageTII = updatedUsageTII;
      this.splitUsageTII = splitUsageTII;
   }

   public TypeInstanceIdentifier getOriginalUsageTII() {
      return originalUsageTII;
   }

   public TypeInstanceIdentifier getUpdatedUsageTII() {
      return updatedUsageTII;
   }

   public TypeInstanceIdentifier getSplitUsageTII() {
      return splitUsageTII;
   }

   @Override
   public String toString() {
      // Example output: "SplitUsageDataHolder[a -> b, split c]".
      return "SplitUsageDataHolder[" + originalUsageTII + " -> " + updatedUsageTII + ", split " + splitUsageTII + "]";
   }
}
