// Stand-in for the platform's WTValuedHashMap: a WTValuedMap kept in insertion order.
package wt.fc.collections;

import java.util.LinkedHashMap;

public class WTValuedHashMap extends LinkedHashMap implements WTValuedMap {
   public WTValuedHashMap() {
   }

   public WTCollection wtKeySet() {
      return new WTArrayList(keySet());
   }

   public Object getPersistable(Object key) {
      return get(WTCollections.unwrap(key));
   }
}
