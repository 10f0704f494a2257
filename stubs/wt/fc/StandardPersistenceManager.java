// Stand-in for the platform's persistence layer: one in-memory store. Objects get an identifier
// on their first save; saves, inserts, modifies, deletes and link copies fire
// PersistenceManagerEvents through the manager service, and a listener's exception vetoes the
// change: a save or delete runs as one transaction, undone when a listener (also a POST_ one) fails.
// Deleting a part uses occurrence lowers the quantity of its usage link by one.
package wt.fc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.services.ManagerService;
import wt.util.WTException;

public class StandardPersistenceManager implements PersistenceManager {
   private static final StandardPersistenceManager STORE = new StandardPersistenceManager();
   private final Map<Long, Persistable> objects = new LinkedHashMap<Long, Persistable>();
   private long nextId = 1;
   private final Map<String, Long> sequences = new java.util.HashMap<String, Long>();

   public static StandardPersistenceManager getStore() {
      return STORE;
   }

   public synchronized Persistable get(ObjectIdentifier oid) {
      return oid == null ? null : objects.get(oid.getId());
   }

   /** All stored objects that are instances of the given class. */
   public synchronized List<Persistable> all(Class type) {
      List<Persistable> result = new ArrayList<Persistable>();
      for (Persistable p : objects.values()) {
         if (type.isInstance(p)) {
            result.add(p);
         }
      }
      return result;
   }

   /** Empties the store. */
   public synchronized void clear() {
      objects.clear();
      sequences.clear();
   }

   /** Holds exactly the given objects again, in their order (a rollback); the sequences stay. */
   public synchronized void restore(Map<ObjectIdentifier, Persistable> kept) {
      objects.clear();
      for (Map.Entry<ObjectIdentifier, Persistable> each : kept.entrySet()) {
         objects.put(each.getKey().getId(), each.getValue());
      }
   }

   /** The next value of the named sequence, from 1; sequences are kept with the store (and not undone). */
   public synchronized long getNextSequence(String sequenceName) {
      Long next = sequences.containsKey(sequenceName) ? sequences.get(sequenceName) + 1 : 1L;
      sequences.put(sequenceName, next);
      return next;
   }

   public static boolean isPersistent(Object object) {
      return object instanceof Persistable && ((Persistable) object).getPersistInfo().isPersisted();
   }

   private void fire(String eventType, Object target) throws WTException {
      ManagerService.getManagerService().dispatchVetoableEvent(new PersistenceManagerEvent(eventType, target));
   }

   private synchronized void put(Persistable object) {
      if (!object.getPersistInfo().isPersisted()) {
         object.getPersistInfo().setObjectIdentifier(ObjectIdentifier.newObjectIdentifier(object.getClass(), nextId++));
      }
      object.getPersistInfo().setUpdateStamp(new java.sql.Timestamp(System.currentTimeMillis()));
      objects.put(object.getPersistInfo().getObjectIdentifier().getId(), object);
   }

   private static WTCollection single(Persistable object) {
      WTCollection collection = new WTArrayList();
      collection.add(object);
      return collection;
   }

   public Persistable save(Persistable object) throws WTException {
      save(single(object));
      return object;
   }

   public WTCollection save(WTCollection collection) throws WTException {
      WTCollection created = new WTArrayList();
      WTCollection modified = new WTArrayList();
      for (Iterator it = collection.persistableIterator(); it.hasNext();) {
         Persistable object = (Persistable) it.next();
         (object.getPersistInfo().isPersisted() ? modified : created).add(object);
      }
      return atomically(() -> {
         if (!created.isEmpty()) {
            fire("PRE_STORE", created);
            insert(created);
            fire("POST_STORE", created);
         }
         if (!modified.isEmpty()) {
            modify(modified);
         }
         return collection;
      });
   }

   private interface Work<T> {
      T run() throws WTException;
   }

   /** Runs the work as one transaction: the store is put back when it fails. */
   private static <T> T atomically(Work<T> work) throws WTException {
      wt.pom.Transaction transaction = new wt.pom.Transaction();
      transaction.start();
      try {
         T result = work.run();
         transaction.commit();
         return result;
      } catch (WTException | RuntimeException e) {
         transaction.rollback();
         throw e;
      } catch (wt.util.WTPropertyVetoException e) {
         transaction.rollback();
         throw new WTException(e);
      }
   }

   /** Inserts new objects, firing PRE_INSERT and POST_INSERT around it. */
   public WTCollection insert(WTCollection collection) throws WTException {
      fire("PRE_INSERT", collection);
      for (Iterator it = collection.persistableIterator(); it.hasNext();) {
         put((Persistable) it.next());
      }
      fire("POST_INSERT", collection);
      return collection;
   }

   /** Writes objects back without events (the server-side update). */
   public void update(WTCollection collection) throws WTException {
      for (Iterator it = collection.persistableIterator(); it.hasNext();) {
         put((Persistable) it.next());
      }
   }

   /**
    * Inserts the copies of a map of original links to copies. COPY_LINK reaches the listeners after
    * PRE_INSERT and before the copies are written, so a copy a listener updates is the first one
    * the following copies can find; the copies are written after it, then POST_INSERT fires.
    */
   public void copyLink(WTValuedMap originalToCopy) throws WTException {
      WTCollection copies = new WTArrayList(originalToCopy.values());
      fire("PRE_INSERT", copies);
      fire("COPY_LINK", originalToCopy);
      for (Iterator it = copies.persistableIterator(); it.hasNext();) {
         put((Persistable) it.next());
      }
      fire("POST_INSERT", copies);
   }

   public Persistable modify(Persistable object) throws WTException {
      modify(single(object));
      return object;
   }

   public WTCollection modify(WTCollection collection) throws WTException {
      fire("PRE_MODIFY", collection);
      update(collection);
      fire("POST_MODIFY", collection);
      return collection;
   }

   public Persistable delete(Persistable object) throws WTException {
      delete(single(object));
      return object;
   }

   public WTSet delete(WTCollection collection) throws WTException {
      return atomically(() -> deleteAndFire(collection));
   }

   private WTSet deleteAndFire(WTCollection collection) throws WTException {
      fire("PRE_DELETE", collection);
      WTSet deleted = new WTHashSet();
      synchronized (this) {
         for (Iterator it = collection.persistableIterator(); it.hasNext();) {
            Persistable object = (Persistable) it.next();
            if (object.getPersistInfo().isPersisted()) {
               objects.remove(object.getPersistInfo().getObjectIdentifier().getId());
               deleted.add(object);
               lowerQuantityOfLink(object);
            }
         }
      }
      fire("POST_DELETE", deleted);
      return deleted;
   }

   /**
    * The object as read back from the store: a usage link's occurrence vector is not stored, so a
    * refreshed link has none.
    */
   public static Persistable reread(Persistable object) {
      if (object instanceof wt.part.WTPartUsageLink) {
         ((wt.part.WTPartUsageLink) object).setUsesOccurrenceVector(null);
      }
      return object;
   }

   /** A deleted part uses occurrence takes one off the quantity of its stored usage link. */
   private void lowerQuantityOfLink(Persistable object) {
      if (object instanceof wt.part.PartUsesOccurrence) {
         wt.fc.ObjectReference ref = ((wt.part.PartUsesOccurrence) object).getLinkReference();
         Persistable link = ref == null ? null : ref.getObject();
         if (link instanceof wt.part.WTPartUsageLink && link.getPersistInfo().isPersisted()) {
            wt.part.Quantity quantity = ((wt.part.WTPartUsageLink) link).getQuantity();
            if (quantity != null && quantity.getAmount() >= 1) {
               quantity.setAmount(quantity.getAmount() - 1);
            }
         }
      }
   }

   public Persistable refresh(Persistable object) throws WTException {
      Persistable stored = get(object.getPersistInfo().getObjectIdentifier());
      if (stored == null) {
         throw new WTException("Object no longer exists: " + object);
      }
      return reread(stored);
   }

   /**
    * Evaluates a QuerySpec against the stored objects (see wt.query.QueryEvaluator), or walks a
    * NavigateSpec and returns what it reaches from all its sources.
    */
   public QueryResult find(wt.pds.StatementSpec spec) throws WTException {
      if (spec instanceof wt.query.QuerySpec) {
         return new QueryResult(wt.query.QueryEvaluator.evaluate((wt.query.QuerySpec) spec));
      }
      if (spec instanceof wt.query.NavigateSpec) {
         wt.query.NavigateSpec navigateSpec = (wt.query.NavigateSpec) spec;
         List<Object> found = new ArrayList<Object>();
         for (Iterator it = navigateSpec.getSources().persistableIterator(); it.hasNext();) {
            QueryResult reached = navigate((Persistable) it.next(), navigateSpec.getRole(), navigateSpec.getLinkClass(),
                  navigateSpec.isOnlyOtherSide());
            while (reached.hasMoreElements()) {
               found.add(reached.nextElement());
            }
         }
         return new QueryResult(found);
      }
      throw new WTException("Unsupported statement: " + spec);
   }

   public void find(wt.query.NavigateSpec spec, SourceLinkMapResultProcessor processor) throws WTException {
      for (Iterator it = spec.getSources().persistableIterator(); it.hasNext();) {
         Persistable source = (Persistable) it.next();
         QueryResult found = navigate(source, spec.getRole(), spec.getLinkClass(), spec.isOnlyOtherSide());
         WTCollection targets = new WTHashSet();
         targets.addAll(found);
         processor.add(source, targets);
      }
   }

   public QueryResult navigate(Persistable object, String role, Class linkClass) throws WTException {
      return navigate(object, role, linkClass, true);
   }

   /**
    * Walks the stored links of the class whose other role holds the object and returns the
    * objects at the named role, or the links themselves when onlyOtherSide is false.
    */
   public QueryResult navigate(Persistable object, String role, Class linkClass, boolean onlyOtherSide) throws WTException {
      List<Object> found = new ArrayList<Object>();
      for (Persistable p : all(linkClass)) {
         BinaryLink link = (BinaryLink) p;
         Persistable here;
         Persistable there;
         if (role.equals(link.getRoleAName())) {
            here = link.getRoleBObject();
            there = link.getRoleAObject();
         } else if (role.equals(link.getRoleBName())) {
            here = link.getRoleAObject();
            there = link.getRoleBObject();
         } else {
            throw new WTException("No role " + role + " on " + linkClass.getName());
         }
         if (PersistenceHelper.isEquivalent(here, object)) {
            found.add(onlyOtherSide ? there : link);
         }
      }
      return new QueryResult(found);
   }
}
