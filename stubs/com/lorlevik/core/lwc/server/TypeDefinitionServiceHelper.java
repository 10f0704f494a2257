// Stand-in for the platform's type definition service: the definition view of an attribute. The
// stand-in defines no constraints on attributes, so each view lists none.
package com.lorlevik.core.lwc.server;

import java.util.Collection;
import java.util.Collections;

import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

public class TypeDefinitionServiceHelper {
   public static final ServiceApi service = new ServiceApi();

   public static class ServiceApi {
      public AttributeDefinitionReadView getAttributeDefView(AttributeTypeIdentifier attribute) {
         return new AttributeDefinitionReadView() {
            public Collection getAllConstraints() {
               return Collections.emptyList();
            }
         };
      }
   }
}
