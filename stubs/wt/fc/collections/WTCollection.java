// Stand-in for the platform's WTCollection: a collection of stored objects; references added to
// it are held as the objects they refer to. Iterating gives references, the persistable views give
// the objects.
package wt.fc.collections;

import java.util.Collection;
import java.util.Iterator;

import wt.fc.QueryResult;

public interface WTCollection extends Collection {
   /** The objects, in the collection's order. */
   Collection persistableCollection();

   WTCollection subCollection(Class type, boolean includeSubclasses);

   default Iterator persistableIterator() throws wt.util.WTException {
      return persistableCollection().iterator();
   }

   default Iterator persistableIterator(Class type, boolean includeSubclasses) {
      return WTCollections.of(persistableCollection(), type, includeSubclasses).iterator();
   }

   default boolean containsInstance(Class type) {
      return !WTCollections.of(persistableCollection(), type, true).isEmpty();
   }

   default WTCollection subCollection(Class type) {
      return subCollection(type, true);
   }

   default boolean addAll(QueryResult result) {
      return addAll(WTCollections.of(result));
   }

   /**
    * Does nothing here; the platform's inflate fetches the objects from the database.
    */
   default void inflate() {
   }

   default void connectAll(WTCollection other) {
   }

   default wt.fc.Persistable[] toArray(wt.fc.Persistable[] array) {
      return (wt.fc.Persistable[]) WTCollections.toArray(persistableCollection(), array);
   }
}
