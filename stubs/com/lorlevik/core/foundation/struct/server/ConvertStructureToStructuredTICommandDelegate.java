// Stand-in for the platform's ConvertStructureToStructuredTICommandDelegate: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.server;

import java.util.*;

public class ConvertStructureToStructuredTICommandDelegate {
   public void mergeWithContext(com.lorlevik.core.meta.type.common.TypeInstance a0, com.lorlevik.core.foundation.struct.common.element.LinkElement a1, com.lorlevik.core.meta.common.AssociationIdentifier a2) {
      throw new UnsupportedOperationException("stand-in: ConvertStructureToStructuredTICommandDelegate.mergeWithContext");
   }
   public void mergeWithContext(com.lorlevik.core.meta.type.common.TypeInstance a0, com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement a1, com.lorlevik.core.meta.common.AssociationIdentifier a2) {
      throw new UnsupportedOperationException("stand-in: ConvertStructureToStructuredTICommandDelegate.mergeWithContext");
   }
   public void mergeWithContext(com.lorlevik.core.meta.type.common.TypeInstance a0, com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement a1, com.lorlevik.core.meta.common.AssociationIdentifier a2) {
      throw new UnsupportedOperationException("stand-in: ConvertStructureToStructuredTICommandDelegate.mergeWithContext");
   }
}
