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

   /** The reference the platform's collections hand out for an object: a view gets a ViewReference. */
   static Object reference(Object element) {
      if (element == null || element instanceof WTReference) {
         return element;
      }
      if (element instanceof wt.vc.views.View) {
         return wt.vc.views.ViewReference.newViewReference((wt.vc.views.View) element);
      }
      return wt.fc.ObjectReference.newObjectReference(element);
   }

   /** Iterates the references of the objects an iterator gives; remove works through it. */
   static Iterator references(final Iterator objects) {
      return new Iterator() {
         public boolean hasNext() {
            return objects.hasNext();
         }

         public Object next() {
            return reference(objects.next());
         }

         public void remove() {
            objects.remove();
         }
      };
   }

   /** Fills an array with references when its component type is a reference type, else with the objects. */
   static Object[] toArray(Collection objects, Object[] array) {
      if (!WTReference.class.isAssignableFrom(array.getClass().getComponentType())) {
         return new ArrayList(objects).toArray(array);
      }
      List refs = new ArrayList();
      for (Object element : new ArrayList(objects)) {
         refs.add(reference(element));
      }
      return refs.toArray(array);
   }

   static List of(Collection collection, Class type, boolean includeSubclasses) {
      List result = new ArrayList();
      for (Object element : new ArrayList(collection)) {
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

   static boolean addAll(Collection target, Collection objects) {
      boolean changed = false;
      for (Object element : objects instanceof WTCollection ? ((WTCollection) objects).persistableCollection() : objects) {
         changed |= target.add(element);
      }
      return changed;
   }
}
