// Stand-in for the platform's WTArrayList: an ordered list of stored objects.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import wt.fc.QueryResult;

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
      boolean changed = false;
      for (Object element : objects) {
         changed |= add(element);
      }
      return changed;
   }

   public boolean addAll(QueryResult result) {
      return super.addAll(WTCollections.of(result));
   }

   @Override
   public boolean contains(Object element) {
      return super.contains(WTCollections.unwrap(element));
   }

   @Override
   public int indexOf(Object element) {
      return super.indexOf(WTCollections.unwrap(element));
   }

   public Object getPersistable(int index) {
      return get(index);
   }

   public Iterator persistableIterator() {
      return WTCollections.iterator(this);
   }

   public Iterator persistableIterator(Class type, boolean includeSubclasses) {
      return WTCollections.of(this, type, includeSubclasses).iterator();
   }

   public boolean containsInstance(Class type) {
      return !WTCollections.of(this, type, true).isEmpty();
   }

   public WTCollection subCollection(Class type) {
      return subCollection(type, true);
   }

   public WTCollection subCollection(Class type, boolean includeSubclasses) {
      return new WTArrayList(WTCollections.of(this, type, includeSubclasses));
   }

   public Collection persistableCollection() {
      return new ArrayList(this);
   }

   public void inflate() {
   }

   public void connectAll(WTCollection other) {
   }

   public wt.fc.Persistable[] toArray(wt.fc.Persistable[] array) {
      return (wt.fc.Persistable[]) super.toArray(array);
   }
}
