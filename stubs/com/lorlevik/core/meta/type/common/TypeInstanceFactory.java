// Stand-in for the platform's TypeInstanceFactory: keeps only the members this project calls.
package com.lorlevik.core.meta.type.common;

import java.util.*;

public class TypeInstanceFactory {
   public static TypeInstance newTypeInstance(com.lorlevik.core.meta.common.AssociationIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: TypeInstanceFactory.newTypeInstance");
   }
   public static TypeInstance newTypeInstance(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: TypeInstanceFactory.newTypeInstance");
   }
   public static TypeInstance newViewTypeInstance(TypeInstance a0, com.lorlevik.core.meta.common.AssociationIdentifier a1) {
      throw new UnsupportedOperationException("stand-in: TypeInstanceFactory.newViewTypeInstance");
   }
   public static Object newViewTypeInstance(TypeInstance a0, Object a1) {
      throw new UnsupportedOperationException("stand-in: TypeInstanceFactory.newViewTypeInstance");
   }
}
