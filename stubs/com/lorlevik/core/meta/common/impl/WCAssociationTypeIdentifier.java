// Stand-in for the platform's association type identifier: attribute steps ending in an
// association; as a type it stands for its tail type.
package com.lorlevik.core.meta.common.impl;

import java.util.ArrayList;
import java.util.List;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class WCAssociationTypeIdentifier extends WCAttributeTypeIdentifier implements AssociationTypeIdentifier {
   WCAssociationTypeIdentifier(TypeIdentifier context, List<Step> steps) {
      super(context, steps);
   }

   public TypeIdentifier getTail() {
      return steps.get(steps.size() - 1).tail;
   }

   public String getRole() {
      return getAttributeName();
   }

   public AssociationTypeIdentifier getInverse() {
      List<Step> all = fullSteps();
      List<Step> inverse = new ArrayList<Step>();
      TypeIdentifier from = rootType();
      List<TypeIdentifier> types = new ArrayList<TypeIdentifier>();
      for (Step step : all) {
         types.add(from);
         from = step.tail;
      }
      for (int i = all.size() - 1; i >= 0; i--) {
         inverse.add(all.get(i).inverse(types.get(i)));
      }
      return new WCAssociationTypeIdentifier(getTail(), inverse);
   }

   public AttributeTypeIdentifier concatenate(AttributeTypeIdentifier other) {
      return merge(other);
   }

   public AssociationIdentifier newAssociationIdentifier(TypeInstanceIdentifier context, TypeInstanceIdentifier tail) {
      return WCAssociationIdentifier.join(context, this, tail);
   }

   public TypeInstanceIdentifier newTypeInstanceIdentifier() {
      return getTail().newTypeInstanceIdentifier();
   }

   public TypeInstanceIdentifier newTypeInstanceIdentifier(Object instanceIdentifier) {
      return getTail().newTypeInstanceIdentifier(instanceIdentifier);
   }

   public boolean isDescendedFrom(Object other) {
      return getTail().isDescendedFrom(other);
   }

   public boolean isEquivalentTypeIdentifier(Object other) {
      if (other instanceof WCAssociationTypeIdentifier) {
         return isEquivalentAttributeTypeIdentifier((WCAssociationTypeIdentifier) other);
      }
      return getTail().isEquivalentTypeIdentifier(other);
   }
}
