// Stand-in for the platform's TypeIdentifierKeyedTreeMap: a map whose type identifier keys also
// answer for their subtypes (get finds the exact key, else the entry of the nearest supertype).
package com.lorlevik.core.meta.common.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlevik.core.meta.common.TypeIdentifier;

public class TypeIdentifierKeyedTreeMap extends LinkedHashMap<Object, Object> {
   @Override
   public Object get(Object key) {
      if (containsKey(key) || !(key instanceof TypeIdentifier)) {
         return super.get(key);
      }
      TypeIdentifier type = (TypeIdentifier) key;
      Map.Entry<Object, Object> best = null;
      for (Map.Entry<Object, Object> entry : entrySet()) {
         if (entry.getKey() instanceof TypeIdentifier && type.isDescendedFrom(entry.getKey())
               && (best == null || ((TypeIdentifier) entry.getKey()).isDescendedFrom(best.getKey()))) {
            best = entry;
         }
      }
      return best == null ? null : best.getValue();
   }
}
