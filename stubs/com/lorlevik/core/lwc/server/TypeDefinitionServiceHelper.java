// Stand-in for the platform's type definition service: the definition view of an attribute. The
// only constraint the stand-in defines is the classification rule of a classification binding
// attribute (wt.iba.value.IBAValues): a basic constraint whose rule data names the node namespace
// ("ns=..."). Other attributes list no constraints.
package com.lorlevik.core.lwc.server;

import java.util.Collection;
import java.util.Collections;

import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.ConstraintDefinitionReadView;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DiscreteSet;
import com.lorlevik.core.meta.common.impl.InstanceBasedAttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeTypeIdentifier;

public class TypeDefinitionServiceHelper {
   public static final ServiceApi service = new ServiceApi();

   public static class ServiceApi {
      public AttributeDefinitionReadView getAttributeDefView(AttributeTypeIdentifier attribute) {
         String namespace = attribute instanceof InstanceBasedAttributeTypeIdentifier
               ? wt.iba.value.IBAValues.getBindingNamespace(((WCAttributeTypeIdentifier) attribute).getAttributeName()) : null;
         final Collection constraints = namespace == null ? Collections.emptyList()
               : Collections.singletonList(new ClassificationRule("ns=" + namespace));
         return new AttributeDefinitionReadView() {
            public Collection getAllConstraints() {
               return constraints;
            }
         };
      }
   }

   private static final class ClassificationRule implements ConstraintDefinitionReadView {
      private final String data;

      ClassificationRule(String data) {
         this.data = data;
      }

      public String getDefClassname() {
         return LWCBasicConstraint.class.getName();
      }

      public java.io.Serializable getRuleData() {
         return new Elements(data);
      }

      public Object getRule() {
         return "ClassificationConstraint";
      }
   }

   private static final class Elements implements DiscreteSet, java.io.Serializable {
      private final Object[] elements;

      Elements(Object... elements) {
         this.elements = elements;
      }

      public Object[] getElements() {
         return elements.clone();
      }
   }
}
