// Stand-in for the platform's WTHashSet: a set of stored objects, kept in insertion order.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Unwraps references in add, contains and remove, so a reference and its object count as one
 * element; iteration and reference-typed toArray give references.
 */
public class WTHashSet extends LinkedHashSet implements WTSet {
   public WTHashSet() {
   }

   public WTHashSet(int capacity) {
      super(capacity);
   }

   public WTHashSet(Collection objects) {
      addAll(objects);
   }

   @Override
   public boolean add(Object element) {
      return super.add(WTCollections.unwrap(element));
   }

   @Override
   public boolean addAll(Collection objects) {
      return WTCollections.addAll(this, objects);
   }

   /** The references of the objects, as the platform's collections iterate. */
   @Override
   public Iterator iterator() {
      return WTCollections.references(super.iterator());
   }

   @Override
   public Object[] toArray(Object[] array) {
      return WTCollections.toArray(persistableCollection(), array);
   }

   @Override
   public boolean contains(Object element) {
      return super.contains(WTCollections.unwrap(element));
   }

   @Override
   public boolean remove(Object element) {
      return super.remove(WTCollections.unwrap(element));
   }

   public WTCollection subCollection(Class type, boolean includeSubclasses) {
      return new WTHashSet(WTCollections.of(persistableCollection(), type, includeSubclasses));
   }

   public Collection persistableCollection() {
      return new ArrayList(java.util.Arrays.asList(super.toArray()));
   }
}
