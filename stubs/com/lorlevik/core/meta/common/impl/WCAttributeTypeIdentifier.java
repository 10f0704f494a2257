// Stand-in for the platform's attribute type identifier: a context type and a chain of steps. A
// step is "KIND|name" (a value), "KIND|role^WCTYPE|T" (the object the role refers to) or
// "KIND|role@WCTYPE|L" (the L objects whose role refers back). External form:
// "WCTYPE|Context~step~step...". Steps are compared by kind, name and direction.
package com.lorlevik.core.meta.common.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class WCAttributeTypeIdentifier implements AttributeTypeIdentifier {
   /** One step of an attribute path. */
   public static final class Step implements java.io.Serializable {
      public final String kind;
      public final String name;
      /** 0 for a value, '^' for a reference role, '@' for links whose role points back. */
      public final char direction;
      public final WCTypeIdentifier tail;

      public Step(String kind, String name, char direction, WCTypeIdentifier tail) {
         this.kind = kind;
         this.name = name;
         this.direction = direction;
         this.tail = tail;
      }

      public boolean isAssociation() {
         return direction != 0;
      }

      Step inverse(TypeIdentifier from) {
         return new Step(kind, name, direction == '^' ? '@' : '^', (WCTypeIdentifier) from);
      }

      public boolean sameAs(Step other) {
         return kind.equals(other.kind) && name.equals(other.name) && direction == other.direction;
      }

      @Override
      public String toString() {
         return direction == 0 ? kind + "|" + name : kind + "|" + name + direction + (tail == null ? "" : tail.toExternalForm());
      }
   }

   protected final TypeIdentifier context;
   protected final List<Step> steps;

   protected WCAttributeTypeIdentifier(TypeIdentifier context, List<Step> steps) {
      this.context = context;
      this.steps = Collections.unmodifiableList(new ArrayList<Step>(steps));
   }

   /** An attribute type for the steps: an association type when the last step is an association. */
   public static WCAttributeTypeIdentifier of(TypeIdentifier context, List<Step> steps) {
      if (steps.isEmpty()) {
         throw new IllegalArgumentException("no attribute steps");
      }
      if ("IBA".equals(steps.get(steps.size() - 1).kind) && !steps.get(steps.size() - 1).isAssociation()) {
         return new WCInstanceBasedAttributeTypeIdentifier(context, steps);
      }
      return steps.get(steps.size() - 1).isAssociation() ? new WCAssociationTypeIdentifier(context, steps)
            : new WCAttributeTypeIdentifier(context, steps);
   }

   public List<Step> getSteps() {
      return steps;
   }

   public TypeIdentifier getContext() {
      return context;
   }

   public String getAttributeName() {
      return steps.get(steps.size() - 1).name;
   }

   public String toExternalForm() {
      StringBuilder text = new StringBuilder();
      if (context != null) {
         text.append(context instanceof WCAttributeTypeIdentifier ? ((WCAttributeTypeIdentifier) context).toExternalForm()
               : context.toExternalForm());
      }
      for (Step step : steps) {
         if (text.length() > 0) {
            text.append('~');
         }
         text.append(step);
      }
      return text.toString();
   }

   /** The steps read from the context's own root type: an association context's steps come first. */
   /** The steps from the root type: those of the context first, then this identifier's own. */
   public List<Step> fullSteps() {
      if (context instanceof WCAttributeTypeIdentifier) {
         List<Step> all = new ArrayList<Step>(((WCAttributeTypeIdentifier) context).fullSteps());
         all.addAll(steps);
         return all;
      }
      return steps;
   }

   TypeIdentifier rootType() {
      return context instanceof WCAttributeTypeIdentifier ? ((WCAttributeTypeIdentifier) context).rootType() : context;
   }

   public static boolean sameSteps(List<Step> a, List<Step> b) {
      if (a.size() != b.size()) {
         return false;
      }
      for (int i = 0; i < a.size(); i++) {
         if (!a.get(i).sameAs(b.get(i))) {
            return false;
         }
      }
      return true;
   }

   public boolean isEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier other) {
      return other instanceof WCAttributeTypeIdentifier && sameSteps(fullSteps(), ((WCAttributeTypeIdentifier) other).fullSteps());
   }

   public AttributeTypeIdentifier merge(AttributeTypeIdentifier other) {
      if (!steps.get(steps.size() - 1).isAssociation()) {
         throw new IllegalArgumentException(this + " is not an association and cannot be followed by " + other);
      }
      List<Step> all = new ArrayList<Step>(fullSteps());
      all.addAll(((WCAttributeTypeIdentifier) other).steps);
      return of(rootType(), all);
   }

   public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier context) {
      return new WCAttributeIdentifier(this, context, null);
   }

   public AttributeIdentifier newAttributeIdentifier(AssociationIdentifier context) {
      return new WCAttributeIdentifier(this, context, null);
   }

   public AttributeTypeIdentifier getWithNewContext(TypeIdentifier context) {
      return of(context, steps);
   }

   public AttributeTypeIdentifier getWithNewContext(Object context) {
      return of((TypeIdentifier) context, steps);
   }

   public AssociationIdentifier newAssociationIdentifier(TypeInstanceIdentifier context, TypeInstanceIdentifier tail) {
      throw new IllegalStateException(this + " is not an association");
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof WCAttributeTypeIdentifier && other.getClass() == getClass()
            && toExternalForm().equals(((WCAttributeTypeIdentifier) other).toExternalForm());
   }

   @Override
   public int hashCode() {
      return toExternalForm().hashCode();
   }

   @Override
   public String toString() {
      return toExternalForm();
   }
}
