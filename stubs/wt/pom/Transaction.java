// Stand-in for the platform's Transaction: start() notes which objects the in-memory store holds;
// commit() keeps the changes; rollback() puts the store back to those objects, in their order (objects saved since
// are dropped and become unsaved again, deleted ones come back). Changes made to an object's
// fields in place are not undone. Commit or rollback of a transaction not started does nothing.
package wt.pom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTArrayList;
import wt.util.WTException;

public class Transaction {
   private Map<ObjectIdentifier, Persistable> before;

   public boolean isActive() {
      return before != null;
   }

   public void start() {
      if (before != null) {
         throw new IllegalStateException("Transaction already started");
      }
      before = new LinkedHashMap<ObjectIdentifier, Persistable>();
      for (Persistable p : StandardPersistenceManager.getStore().all(Persistable.class)) {
         before.put(p.getPersistInfo().getObjectIdentifier(), p);
      }
   }

   public void commit() throws wt.util.WTPropertyVetoException {
      before = null;
   }

   public void rollback() {
      if (before == null) {
         return;
      }
      StandardPersistenceManager store = StandardPersistenceManager.getStore();
      synchronized (store) {
         List<Persistable> now = store.all(Persistable.class);
         store.clear();
         try {
            store.update(new WTArrayList(before.values()));
         } catch (WTException e) {
            throw new IllegalStateException("Rollback failed", e);
         }
         for (Persistable p : now) {
            ObjectIdentifier oid = p.getPersistInfo().getObjectIdentifier();
            if (!before.containsKey(oid)) {
               p.getPersistInfo().setObjectIdentifier(null);
            }
         }
      }
      before = null;
   }
}
