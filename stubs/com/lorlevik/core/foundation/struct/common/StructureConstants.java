// Stand-in for the platform's StructureConstants: the type identifiers of the part structure
// (mastered objects, part masters, part iterations and usage links), read through the identifier
// factory.
package com.lorlevik.core.foundation.struct.common;

import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;

public class StructureConstants {
   private static final StructureConstants.ConstantsApi CONSTANTS = new StructureConstants.ConstantsApi();

   public static StructureConstants.ConstantsApi getConstants() {
      return CONSTANTS;
   }

   /** The constants, read as fields of the object getConstants() answers. */
   public static class ConstantsApi {
      public final TypeIdentifier MASTERED_TYPE_ID = type("WCTYPE|wt.vc.Mastered");
      public final TypeIdentifier PART_MASTER_TYPE_ID = type("WCTYPE|wt.part.WTPartMaster");
      public final TypeIdentifier PART_TYPE_ID = type("WCTYPE|wt.part.WTPart");
      public final TypeIdentifier PART_USAGELINK_TYPE_ID = type("WCTYPE|wt.part.WTPartUsageLink");

      private static TypeIdentifier type(String text) {
         try {
            return (TypeIdentifier) WCIdentifierFactory.INSTANCE.get(text);
         } catch (IllegalFormatException e) {
            throw new IllegalStateException(e);
         }
      }
   }
}
