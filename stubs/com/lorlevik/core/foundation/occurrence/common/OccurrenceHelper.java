// Stand-in for the platform's OccurrenceHelper: keeps only the members this project calls. Its
// constants name the occurrence model through the identifier factory: a usage link (role A
// "usedBy" the parent part, role B "uses" the child master), its uses occurrences (linkReference)
// and the child iteration an occurrence stands for (server calculated "occurrenceChild").
package com.lorlevik.core.foundation.occurrence.common;

import java.util.*;

import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;

public class OccurrenceHelper {
   private static final OccurrenceHelper.ConstantsApi CONSTANTS = new OccurrenceHelper.ConstantsApi();

   public static OccurrenceHelper.ConstantsApi getConstants() {
      return CONSTANTS;
   }
   public static boolean isOccurrenceableUnit(String a0) {
      throw new UnsupportedOperationException("stand-in: OccurrenceHelper.isOccurrenceableUnit");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier buildDummyUsesOccurrence(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, String a1, boolean a2) {
      throw new UnsupportedOperationException("stand-in: OccurrenceHelper.buildDummyUsesOccurrence");
   }
   public static void addChildsOccurrencesForASingleAssociation(List a0, Object a1, Properties a2) {
      throw new UnsupportedOperationException("stand-in: OccurrenceHelper.addChildsOccurrencesForASingleAssociation");
   }
   public static Integer getIndexOfDummyOccurrence(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: OccurrenceHelper.getIndexOfDummyOccurrence");
   }

   /** The constants, read as fields of the object getConstants() answers. */
   public static class ConstantsApi {
      private static final String PART = "WCTYPE|wt.part.WTPart";
      private static final String MASTER = "WCTYPE|wt.part.WTPartMaster";
      private static final String LINK = "WCTYPE|wt.part.WTPartUsageLink";
      private static final String USES = "WCTYPE|wt.part.PartUsesOccurrence";

      public final TypeIdentifier LINK_TYPE_ID = (TypeIdentifier) id(LINK, null);
      public final TypeIdentifier USES_TYPE_ID = (TypeIdentifier) id(USES, null);
      public final AttributeTypeIdentifier LINK_QTY_AMOUNT_ATI = (AttributeTypeIdentifier) id(LINK + "~MBA|quantity.amount", null);
      public final AssociationTypeIdentifier PARENT_PART_TO_LINK_ATI = association(PART + "~MBA|usedBy@" + LINK, null);
      public final AssociationTypeIdentifier LINK_TO_CHILD_ATI = association(LINK + "~MBA|uses^" + MASTER, null);
      public final AssociationTypeIdentifier MASTER_TO_ITERATION_ATI = association(MASTER + "~MBA|masterReference@" + PART, null);
      public final AssociationTypeIdentifier LINK_TO_USES_ATI = association(LINK + "~MBA|linkReference@" + USES, null);
      public final AssociationTypeIdentifier USES_TO_LINK_ATI = LINK_TO_USES_ATI.getInverse();
      public final AssociationTypeIdentifier USES_TO_ACTUAL_CHILD_ATI = association(USES + "~SCA|occurrenceChild@" + PART, null);
      // Paths: each step read in the name space of the path before it.
      public final AssociationTypeIdentifier PARENT_PART_THRU_LINK_TO_CHILD_ATI = association("MBA|uses^" + MASTER, PARENT_PART_TO_LINK_ATI);
      public final AssociationTypeIdentifier PARENT_PART_THRU_LINK_THRU_USES_TO_ACTUAL_CHILD_ATI = association(
            "SCA|occurrenceChild@" + PART, association("MBA|linkReference@" + USES, PARENT_PART_TO_LINK_ATI));
      public final AssociationTypeIdentifier ACTUAL_CHILD_THRU_LINK_TO_PARENT_PART_ATI = association("SCA|occurrenceChild@" + PART,
            PARENT_PART_TO_LINK_ATI).getInverse();

      private static AssociationTypeIdentifier association(String text, Identifier nameSpace) {
         return (AssociationTypeIdentifier) id(text, nameSpace);
      }

      private static Identifier id(String text, Identifier nameSpace) {
         try {
            return WCIdentifierFactory.INSTANCE.get(text, nameSpace);
         } catch (IllegalFormatException e) {
            throw new IllegalStateException(e);
         }
      }
   }
}
