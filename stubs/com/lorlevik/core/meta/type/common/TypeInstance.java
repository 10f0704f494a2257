// Stand-in for the platform's TypeInstance: keeps only the members this project calls.
package com.lorlevik.core.meta.type.common;

import java.util.*;

public interface TypeInstance {
   com.lorlevik.core.meta.common.AttributeIdentifier[] getAttributeIdentifiers();
   TypeInstance.IdentifierApi getIdentifier();
   com.lorlevik.core.meta.common.AttributeIdentifier[] getAttributeIdentifiers(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0);
   com.lorlevik.core.meta.container.common.ConstraintContainer getConstraintContainer();
   Object get(com.lorlevik.core.meta.common.AttributeIdentifier a0);
   void merge(TypeInstance a0);
   void purge(com.lorlevik.core.meta.common.AttributeIdentifier a0);
   void put(com.lorlevik.core.meta.common.AttributeIdentifier a0, Object a1);
   void merge(TypeInstance a0, com.lorlevik.core.meta.common.AssociationIdentifier a1) throws wt.util.WTPropertyVetoException;
   void replace(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.meta.common.AssociationIdentifier a1);
   void clearReplacements();
   Object get(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0);
   com.lorlevik.core.meta.common.AttributeIdentifier[] getAttributeIdentifiers(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0);
   com.lorlevik.core.meta.common.AttributeIdentifier put(com.lorlevik.core.meta.common.AttributeIdentifier a0, Integer a1);
   Object clone();
   Object getState(com.lorlevik.core.meta.common.AttributeIdentifier a0);
   Object get(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0);
   Object get(com.lorlevik.core.meta.common.AssociationIdentifier a0);
   com.lorlevik.core.meta.container.common.State getState(com.lorlevik.core.meta.common.AssociationIdentifier a0);
   boolean isDirty();
   void put(com.lorlevik.core.meta.common.AssociationIdentifier a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1);
   void put(com.lorlevik.core.meta.common.AttributeIdentifier a0, String a1);
   void put(com.lorlevik.core.meta.common.AttributeIdentifier a0, com.lorlevik.core.meta.common.FloatingPoint a1);
   com.lorlevik.core.meta.common.AttributeTypeIdentifier[] getAttributeTypeIdentifiers();
   Object clone(boolean a0);
   HashMap getReplacements();
   void purge(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0);
   void purgeDefaultContent();
   TypeInstance cloneWithNewCenter(com.lorlevik.core.meta.common.AssociationIdentifier a0);
   void purge(com.lorlevik.core.meta.common.AttributeIdentifier[] a0);
   void setState(com.lorlevik.core.meta.common.AssociationIdentifier a0, com.lorlevik.core.meta.container.common.State a1);
   void put(com.lorlevik.core.meta.common.AttributeIdentifier a0, Boolean a1);
   com.lorlevik.core.meta.container.common.AttributeContainer extractCopy(com.lorlevik.core.meta.common.AssociationIdentifier a0, boolean a1, boolean a2);
   void addReplacement(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1);
   void merge(TypeInstance a0, com.lorlevik.core.meta.common.AssociationIdentifier a1, boolean a2);
   void merge(TypeInstance a0, boolean a1);
   void replace(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1);
   void purge(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0);
   Object getSingle(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0);
   void setConstraintContainer(Object a0);
   void merge(com.lorlevik.core.meta.container.common.AttributeContainer a0, com.lorlevik.core.meta.common.AssociationIdentifier a1);
   void acceptDefaultContent();
   void setState(com.lorlevik.core.meta.common.AttributeIdentifier a0, com.lorlevik.core.meta.container.common.State a1);
   com.lorlevik.core.meta.common.AttributeIdentifier put(com.lorlevik.core.meta.common.AttributeIdentifier a0, Object a1, Object a2) throws com.lorlevik.core.meta.container.common.IllegalContentException;
   com.lorlevik.core.meta.common.AssociationIdentifier[] getAssociationIdentifiers(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0);
   void purge(com.lorlevik.core.meta.common.AssociationIdentifier a0);
   void put(com.lorlevik.core.meta.common.AttributeIdentifier a0, boolean a1);
   Object getDescriptorContainer();
   void setState(com.lorlevik.core.meta.common.AttributeIdentifier a0, Object a1);
   void setState(com.lorlevik.core.meta.common.AssociationIdentifier a0, Object a1);
   Object setState(Object a0, Object a1);
   com.lorlevik.core.meta.common.AttributeIdentifier[] getAttributeIdentifiers(com.lorlevik.core.meta.container.common.State a0);
   com.lorlevik.core.meta.container.common.AttributeTypeSummary getAttributeTypeSummary(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0, com.lorlevik.core.meta.container.common.ConstraintContainer a1, Object a2);
   wt.vc.wip.WorkInProgressState getState();
   void purge(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0);
   Object cloneWithNewCenter(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0);
   Object extractCopies(com.lorlevik.core.meta.common.TypeIdentifier a0, boolean a1, boolean a2);
   Object get(Object a0);
   void put(com.lorlevik.core.meta.common.AssociationIdentifier a0, com.lorlevik.core.meta.common.AssociationIdentifier a1);
   Object extractCopy(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, boolean a1, boolean a2);
   void purge(Object a0);

   public static interface IdentifierApi {
      Object getDefinitionIdentifier();
      boolean isInitialized();
   }
}
