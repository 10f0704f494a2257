// Stand-in for the platform's TypeIdentifierKeyedTreeMap: keeps only the members this project calls.
package com.lorlevik.core.meta.common.impl;

import java.util.*;

public class TypeIdentifierKeyedTreeMap {
   public Object get(com.lorlevik.core.meta.common.TypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierKeyedTreeMap.get");
   }
   public void put(com.lorlevik.core.meta.common.TypeIdentifier a0, ArrayList<com.lorlevik.core.meta.common.TypeInstanceIdentifier> a1) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierKeyedTreeMap.put");
   }
   public Set entrySet() {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierKeyedTreeMap.entrySet");
   }
   public void put(com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierKeyedTreeMap.put");
   }
   public void put(com.lorlevik.core.foundation.struct.common.element.MasterLinkElement a0, com.lorlevik.core.foundation.struct.common.StructureDefinition a1) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierKeyedTreeMap.put");
   }
   public Object get(com.lorlevik.core.foundation.struct.common.element.LinkElement a0) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierKeyedTreeMap.get");
   }
   public void put(com.lorlevik.core.meta.common.TypeIdentifier a0, com.lorlevik.core.meta.container.common.AttributeContainerSpec a1) {
      throw new UnsupportedOperationException("stand-in: TypeIdentifierKeyedTreeMap.put");
   }
}
