// Stand-in for the platform's WTValuedMap: a map from stored objects to stored objects.
package wt.fc.collections;

import java.util.Map;

public interface WTValuedMap extends Map {
   WTCollection wtKeySet();

   Object getPersistable(Object key);
}
