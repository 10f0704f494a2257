// Stand-in for the platform's attribute identifier: an attribute type on a context (a plain
// identifier or an association path), with an optional instance for multi-valued attributes.
package com.lorlevik.core.meta.common.impl;

import java.util.Objects;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class WCAttributeIdentifier implements AttributeIdentifier {
   private final AttributeTypeIdentifier type;
   private final TypeInstanceIdentifier context;
   private final Object instance;

   public WCAttributeIdentifier(AttributeTypeIdentifier type, TypeInstanceIdentifier context, Object instance) {
      this.type = type;
      this.context = context;
      this.instance = instance;
   }

   public Object getDefinitionIdentifier() {
      return type;
   }

   public TypeInstanceIdentifier getRootContext() {
      return context instanceof AssociationIdentifier ? ((AssociationIdentifier) context).getRootContext() : context;
   }

   public Object getInstanceIdentifier() {
      return instance;
   }

   public TypeInstanceIdentifier getContext() {
      return context;
   }

   public AttributeIdentifier getWithNewContext(TypeInstanceIdentifier newContext) {
      return new WCAttributeIdentifier(type, newContext, instance);
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof WCAttributeIdentifier)) {
         return false;
      }
      WCAttributeIdentifier that = (WCAttributeIdentifier) other;
      return type.isEquivalentAttributeTypeIdentifier(that.type) && Objects.equals(context, that.context)
            && Objects.equals(instance, that.instance);
   }

   @Override
   public int hashCode() {
      return Objects.hash(type.getAttributeName(), context, instance);
   }

   @Override
   public String toString() {
      return type + "@(" + context + ")" + (instance == null ? "" : "#" + instance);
   }
}
