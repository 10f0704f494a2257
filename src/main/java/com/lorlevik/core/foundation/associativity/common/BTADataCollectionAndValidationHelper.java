package com.lorlevik.core.foundation.associativity.common;

import java.io.Serializable;

/**
 * Types shared by the client and the server for the data collection and validation done before a
 * BOM transformation (BTADataCollectionAndValidationCommand): the name of each validation step and
 * the result of one step.
 */
public final class BTADataCollectionAndValidationHelper {

   /**
    * Holds only the nested types and is never instantiated.
    */
   private BTADataCollectionAndValidationHelper() {
   }

   /**
    * The validation steps, one per check the command's flags ask for.
    */
   public static enum BTAValidationName {
      /** The upstream parts and the downstream parent belong to the same BOM. */
      PARTS_BELONG_TO_SAME_BOM,
      /** One upstream occurrence is not consumed twice under the same downstream parent;
       * skipped when the command's skipConsumptionLinkValidations is set. */
      SAME_OCCURRENCE_LINK,
      /** The transformation does not lose option information; done when the command's
       * doValidationForLossOfOptionInfo is set. */
      LOSS_OF_OPTION_INFO
   }

   /**
    * The outcome of one validation step: whether it passed and, when it did not, the message to
    * show.
    */
   public static class BTAValdiationResult implements Serializable {
      /**
       * Instances cross between client and server, so the layout must stay compatible on both.
       */
      static final long serialVersionUID = 1L;

      private final boolean valid;
      private final String message;

      /**
       * message is read only when valid is false, as toString shows, so a passing result may carry
       * null.
       */
      public BTAValdiationResult(boolean valid, String message) {
         this.valid = valid;
         this.message = message;
      }

      public boolean isValid() {
         return valid;
      }

      public String getMessage() {
         return message;
      }

      @Override
      public String toString() {
         return valid ? "valid" : "invalid: " + message;
      }
   }
}
