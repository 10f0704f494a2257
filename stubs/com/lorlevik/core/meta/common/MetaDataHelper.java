// Stand-in for the platform's MetaDataHelper: small helpers over identifiers.
package com.lorlevik.core.meta.common;

import com.lorlevik.core.meta.common.impl.NamedInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;
import com.lorlevik.core.meta.common.impl.WCTypeInstanceIdentifier;

public class MetaDataHelper {
   public static final String UNSPECIFIED_ITERATION_PREFIX = "UNSPECIFIED_ITERATION|";

   public static AssociationIdentifier buildNewAssociationIdentifier(AssociationTypeIdentifier type, TypeInstanceIdentifier context,
         TypeInstanceIdentifier tail) {
      return type.newAssociationIdentifier(context, tail);
   }

   /** The object a path ends at; a plain identifier as it is. */
   public static TypeInstanceIdentifier trimTII(TypeInstanceIdentifier tii) {
      return tii instanceof AssociationIdentifier ? ((AssociationIdentifier) tii).getTail() : tii;
   }

   /** True when the identifier (or a path's tail) names a master's not-yet-chosen iteration. */
   public static boolean isUnspecifiedIteration(TypeInstanceIdentifier tii) {
      InstanceIdentifier instance = trimTII(tii).getInstanceIdentifier();
      return instance instanceof NamedInstanceIdentifier
            && ((NamedInstanceIdentifier) instance).getName().startsWith(UNSPECIFIED_ITERATION_PREFIX);
   }

   /** The same instance named under the given type (the stand-in has no containers to add). */
   public static TypeInstanceIdentifier createTIIWithContainer(TypeIdentifier type, TypeInstanceIdentifier tii) {
      TypeInstanceIdentifier plain = trimTII(tii);
      return new WCTypeInstanceIdentifier(type != null ? type : plain.getDefinitionIdentifier(), plain.getInstanceIdentifier());
   }

   public static Object buildIdentifierFromString(String text, Object nameSpace) {
      try {
         if (nameSpace instanceof AssociationIdentifier) {
            nameSpace = ((AssociationIdentifier) nameSpace).getDefinitionIdentifier();
         }
         return WCIdentifierFactory.INSTANCE.get(text, (Identifier) nameSpace);
      } catch (IllegalFormatException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }
}
