// Stand-in for the platform's WTKeyedHashMap: a WTKeyedMap kept in insertion order.
package wt.fc.collections;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reference keys are stored as their objects; entrySet builds Entry copies, so setValue on one
 * does not change the map.
 */
public class WTKeyedHashMap extends LinkedHashMap implements WTKeyedMap {
   public WTKeyedHashMap() {
   }

   public WTKeyedHashMap(int capacity) {
      super(capacity);
   }

   @Override
   public Object put(Object key, Object value) {
      return super.put(WTCollections.unwrap(key), value);
   }

   @Override
   public Object get(Object key) {
      return super.get(WTCollections.unwrap(key));
   }

   @Override
   public boolean containsKey(Object key) {
      return super.containsKey(WTCollections.unwrap(key));
   }

   @Override
   public Set entrySet() {
      Set entries = new LinkedHashSet();
      for (Object o : super.entrySet()) {
         Map.Entry e = (Map.Entry) o;
         entries.add(new Entry(e.getKey(), e.getValue()));
      }
      return entries;
   }

   static class Entry extends AbstractMap.SimpleEntry implements WTEntry {
      Entry(Object key, Object value) {
         super(key, value);
      }

      public Object getKeyAsPersistable() {
         return getKey();
      }
   }
}
