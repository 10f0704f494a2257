// Stand-in for the platform's WTCollection: a collection of stored objects; references added to
// it are held as the objects they refer to.
package wt.fc.collections;

import java.util.Collection;
import java.util.Iterator;

import wt.fc.QueryResult;

public interface WTCollection extends Collection {
   Iterator persistableIterator() throws wt.util.WTException;

   Iterator persistableIterator(Class type, boolean includeSubclasses);

   boolean containsInstance(Class type);

   WTCollection subCollection(Class type);

   WTCollection subCollection(Class type, boolean includeSubclasses);

   Collection persistableCollection();

   boolean addAll(QueryResult result);

   void inflate();

   void connectAll(WTCollection other);

   wt.fc.Persistable[] toArray(wt.fc.Persistable[] array);
}
