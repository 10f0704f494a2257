// Stand-in for the platform's WTHashSet: a set of stored objects, kept in insertion order.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import wt.fc.QueryResult;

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

   public boolean addAll(QueryResult result) {
      return super.addAll(WTCollections.of(result));
   }

   @Override
   public boolean contains(Object element) {
      return super.contains(WTCollections.unwrap(element));
   }

   @Override
   public boolean remove(Object element) {
      return super.remove(WTCollections.unwrap(element));
   }

   public Iterator persistableIterator() {
      return persistableCollection().iterator();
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
      return new WTHashSet(WTCollections.of(this, type, includeSubclasses));
   }

   public Collection persistableCollection() {
      return new ArrayList(java.util.Arrays.asList(super.toArray()));
   }

   public void inflate() {
   }

   public void connectAll(WTCollection other) {
   }

   public wt.fc.Persistable[] toArray(wt.fc.Persistable[] array) {
      return (wt.fc.Persistable[]) WTCollections.toArray(persistableCollection(), array);
   }
}
