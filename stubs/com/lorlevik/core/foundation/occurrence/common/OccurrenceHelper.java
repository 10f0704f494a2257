// Stand-in for the platform's OccurrenceHelper: keeps only the members this project calls.
package com.lorlevik.core.foundation.occurrence.common;

import java.util.*;

public class OccurrenceHelper {
   public static OccurrenceHelper.ConstantsApi getConstants() {
      throw new UnsupportedOperationException("stand-in: OccurrenceHelper.getConstants");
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

   public static interface ConstantsApi {
      com.lorlevik.core.meta.common.AssociationTypeIdentifier ACTUAL_CHILD_THRU_LINK_TO_PARENT_PART_ATI = null;
      com.lorlevik.core.meta.common.AttributeTypeIdentifier LINK_QTY_AMOUNT_ATI = null;
      com.lorlevik.core.meta.common.AssociationTypeIdentifier LINK_TO_CHILD_ATI = null;
      com.lorlevik.core.meta.common.AssociationTypeIdentifier LINK_TO_USES_ATI = null;
      com.lorlevik.core.meta.common.TypeIdentifier LINK_TYPE_ID = null;
      com.lorlevik.core.meta.common.AssociationTypeIdentifier MASTER_TO_ITERATION_ATI = null;
      com.lorlevik.core.meta.common.AssociationTypeIdentifier PARENT_PART_THRU_LINK_THRU_USES_TO_ACTUAL_CHILD_ATI = null;
      com.lorlevik.core.meta.common.AssociationTypeIdentifier PARENT_PART_THRU_LINK_TO_CHILD_ATI = null;
      com.lorlevik.core.meta.common.AssociationTypeIdentifier PARENT_PART_TO_LINK_ATI = null;
      com.lorlevik.core.meta.common.AssociationTypeIdentifier USES_TO_ACTUAL_CHILD_ATI = null;
      com.lorlevik.core.meta.common.AssociationTypeIdentifier USES_TO_LINK_ATI = null;
      com.lorlevik.core.meta.common.TypeIdentifier USES_TYPE_ID = null;
      com.lorlevik.core.meta.common.AssociationIdentifier newAssociationIdentifier(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1);
      com.lorlevik.core.meta.common.AssociationIdentifier newAssociationIdentifier(com.lorlevik.core.meta.common.AssociationIdentifier a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1);
      com.lorlevik.core.meta.common.AssociationTypeIdentifier getInverse();
      com.lorlevik.core.meta.common.AssociationTypeIdentifier concatenate(OccurrenceHelper.ConstantsApi a0);
   }
}
