// Stand-in for the platform's MetaDataHelper: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public class MetaDataHelper {
   public static AssociationIdentifier buildNewAssociationIdentifier(AssociationTypeIdentifier a0, TypeInstanceIdentifier a1, TypeInstanceIdentifier a2) {
      throw new UnsupportedOperationException("stand-in: MetaDataHelper.buildNewAssociationIdentifier");
   }
   public static TypeInstanceIdentifier trimTII(TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: MetaDataHelper.trimTII");
   }
   public static boolean isUnspecifiedIteration(TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: MetaDataHelper.isUnspecifiedIteration");
   }
   public static TypeInstanceIdentifier createTIIWithContainer(TypeIdentifier a0, TypeInstanceIdentifier a1) {
      throw new UnsupportedOperationException("stand-in: MetaDataHelper.createTIIWithContainer");
   }
   public static Object buildIdentifierFromString(String a0, TypeIdentifier a1) {
      throw new UnsupportedOperationException("stand-in: MetaDataHelper.buildIdentifierFromString");
   }
   public static Object buildIdentifierFromString(String a0, Object a1) {
      throw new UnsupportedOperationException("stand-in: MetaDataHelper.buildIdentifierFromString");
   }
}
