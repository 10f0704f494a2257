// Stand-in for the platform's CopyLinkListener: the listener that copies an iteration's links onto
// its new iteration (a working copy) names the attributes it needs loaded on a type instance of
// that type: for parts, their usage links (the links check-out copies to the working copy).
package com.lorlevik.core.foundation.vc.server;

import java.util.*;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

public class CopyLinkListener {
   private String name;
   private TypeIdentifier type;

   public CopyLinkListener(String name, com.lorlevik.core.meta.common.TypeIdentifier type) {
      this.name = name;
      this.type = type;
   }

   public com.lorlevik.core.meta.common.AttributeTypeIdentifier[] getRequiredAtis() {
      Class typeClass = type instanceof WCTypeIdentifier ? ((WCTypeIdentifier) type).getTypeClass() : null;
      if (typeClass == null || !wt.part.WTPart.class.isAssignableFrom(typeClass)) {
         return new AttributeTypeIdentifier[0];
      }
      return new AttributeTypeIdentifier[] {
            TypeInstanceUtility.attributeType(((WCTypeIdentifier) type).toExternalForm() + "~MBA|usedBy@WCTYPE|wt.part.WTPartUsageLink") };
   }

   public CopyLinkListener() {
   }
}
