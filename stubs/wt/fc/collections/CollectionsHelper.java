// Stand-in for the platform's CollectionsHelper: an empty list constant and single-element lists.
package wt.fc.collections;

import java.util.Collections;

public class CollectionsHelper {
   public static final WTList EMPTY_LIST = new WTArrayList(Collections.emptyList());

   public static boolean isInflated(WTCollection collection) {
      // Fixed true here, whatever the argument; the platform checks whether the collection's
      // objects are inflated.
      return true;
   }

   public static WTList singletonWTList(Object object) {
      WTList list = new WTArrayList();
      list.add(object);
      return list;
   }
}
