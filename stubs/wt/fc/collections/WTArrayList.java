// Stand-in for the platform's WTArrayList: an ordered list of stored objects.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import wt.fc.QueryResult;

/**
 * Stores the objects themselves: add, contains and indexOf unwrap a reference to its object, while
 * iterator and get hand out references, and getPersistable and persistableCollection give the
 * objects.
 */
public class WTArrayList extends ArrayList implements WTList {
   public WTArrayList() {
   }

   public WTArrayList(int capacity) {
      super(capacity);
   }

   public WTArrayList(Collection objects) {
      addAll(objects);
   }

   public WTArrayList(QueryResult result) {
      addAll(result);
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
   public int indexOf(Object element) {
      return super.indexOf(WTCollections.unwrap(element));
   }

   /** The reference at the index, as the platform's lists answer. */
   @Override
   public Object get(int index) {
      return WTCollections.reference(super.get(index));
   }

   public Object getPersistable(int index) {
      return super.get(index);
   }

   public WTCollection subCollection(Class type, boolean includeSubclasses) {
      return new WTArrayList(WTCollections.of(persistableCollection(), type, includeSubclasses));
   }

   public Collection persistableCollection() {
      return new ArrayList(java.util.Arrays.asList(super.toArray()));
   }
}
