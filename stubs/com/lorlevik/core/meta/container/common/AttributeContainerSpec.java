// Stand-in for the platform's AttributeContainerSpec: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public class AttributeContainerSpec {
   public AttributeContainerSpec(com.lorlevik.core.meta.common.AttributeTypeIdentifier[] a0) {
   }
   public AttributeContainerSpec() {
   }
   public void setNextOperation(Object a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.setNextOperation");
   }
   public AttributeContainerSpec getSubSpec(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.getSubSpec");
   }
   public com.lorlevik.core.meta.common.AttributeTypeIdentifier[] getContentFilter() {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.getContentFilter");
   }
   public void putEntry(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.putEntry");
   }
   public void putEntry(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0, boolean a1, boolean a2) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.putEntry");
   }
   public void setIncludeDescriptorsDefault(boolean a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.setIncludeDescriptorsDefault");
   }
   public void setIncludeConstraintsDefault(boolean a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.setIncludeConstraintsDefault");
   }
   public void putEntry(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.putEntry");
   }
   public boolean getExplicitContentFilter() {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.getExplicitContentFilter");
   }
   public void removeEntry(com.lorlevik.core.meta.common.AssociationTypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.removeEntry");
   }
   public void putEntries(com.lorlevik.core.meta.common.AttributeTypeIdentifier[] a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.putEntries");
   }
   public void removeEntry(com.lorlevik.core.meta.common.AttributeTypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.removeEntry");
   }
   public void putEntries(AttributeContainerSpec a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.putEntries");
   }
   public com.lorlevik.core.meta.common.AttributeTypeIdentifier[] getExplicitAndFunctionContent() {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.getExplicitAndFunctionContent");
   }
   public AttributeContainerSpec getSubSpec(com.lorlevik.core.meta.common.TypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.getSubSpec");
   }
   public void putEntry(Object a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.putEntry");
   }
   public Object clone() {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.clone");
   }
   public Object clone(boolean a0) {
      throw new UnsupportedOperationException("stand-in: AttributeContainerSpec.clone");
   }
}
