// Stand-in helper for the platform's collections: the shared behaviour of WTArrayList and WTHashSet.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import wt.fc.QueryResult;
import wt.fc.WTReference;

final class WTCollections {
   private WTCollections() {
   }

   static Object unwrap(Object element) {
      return element instanceof WTReference ? ((WTReference) element).getObject() : element;
   }

   static List of(Collection collection, Class type, boolean includeSubclasses) {
      List result = new ArrayList();
      for (Object element : collection) {
         if (includeSubclasses ? type.isInstance(element) : element != null && element.getClass() == type) {
            result.add(element);
         }
      }
      return result;
   }

   static List of(QueryResult result) {
      List objects = new ArrayList();
      for (Object element : result.getObjectVectorIfc().getVector()) {
         objects.add(unwrap(element));
      }
      return objects;
   }

   static Iterator iterator(Collection collection) {
      return new ArrayList(collection).iterator();
   }
}
