// Stand-in for the platform's TypeIdentifierUtility: keeps only the members this project calls.
package com.lorlevik.core.meta.server;

import java.util.*;

public class TypeIdentifierUtility {
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier[] getTypeInstanceIdentifiers(Object[] a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifiers");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.vc.views.View a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static wt.fc.ObjectReference[] getObjectReferences(com.lorlevik.core.meta.common.TypeInstanceIdentifier[] a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getObjectReferences");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.fc.ObjectReference a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static wt.fc.ObjectReference getObjectReference(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getObjectReference");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.associativity.EquivalenceLink a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.vc.Iterated a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.fc.Persistable a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static Object getTypeInstanceIdentifier(wt.part.PartPathOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.part.PartUsesOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.part.WTPartUsageLink a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.occurrence.UsesOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.part.WTPart a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.fc.WTReference a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.vc.Versionable a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static Object getTypeInstanceIdentifier(wt.vc.wip.Workable a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.part.WTPartMaster a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.fc.ObjectToObjectLink a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static Object getTypeInstanceIdentifier(wt.representation.Representation a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.part.WTPartReferenceLink a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.fc.BinaryLink a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.vc.views.ViewManageable a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.enterprise.RevisionControlled a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.part.WTPartDescribeLink a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.vc.Mastered a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(wt.occurrence.PathOccurrenceMasterContext a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getTypeInstanceIdentifier(Object a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierUtility.getTypeInstanceIdentifier");
   }
}
