// Stand-in for the platform's PersistenceServerHelper: server-side insert, update, query and link copy.
package wt.fc;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;

/**
 * Each call delegates to the in-memory store; single-object insert and update wrap the object in a
 * one-element list.
 */
public class PersistenceServerHelper {
   public static final PersistenceServerHelper manager = new PersistenceServerHelper();

   public void insert(Persistable object) throws WTException {
      WTCollection collection = new WTArrayList();
      collection.add(object);
      StandardPersistenceManager.getStore().insert(collection);
   }

   public void update(Persistable object) throws WTException {
      WTCollection collection = new WTArrayList();
      collection.add(object);
      update(collection);
   }

   public void update(WTCollection objects) throws WTException {
      StandardPersistenceManager.getStore().update(objects);
   }

   public QueryResult query(wt.pds.StatementSpec spec) throws WTException {
      return StandardPersistenceManager.getStore().find(spec);
   }

   public void copyLink(WTValuedMap originalToCopy) throws WTException {
      StandardPersistenceManager.getStore().copyLink(originalToCopy);
   }
}
