// Stand-in for the platform's Transaction: start() notes which objects the in-memory store holds
// and the values of their fields (and of the platform objects not stored themselves that they
// hold, such as quantities and references); commit() keeps the changes; rollback() puts the store
// back to those objects, in their order, with those field values (objects saved since are dropped
// and become unsaved again, deleted ones come back); the named sequences are not undone. Commit or
// rollback of a transaction not started does nothing.
package wt.pom;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.StandardPersistenceManager;

public class Transaction {
   private static final Map<Class, List<Field>> FIELDS = new java.util.concurrent.ConcurrentHashMap<Class, List<Field>>();
   private Map<ObjectIdentifier, Persistable> before;
   private Map<Object, Object[]> fieldValues;

   public boolean isActive() {
      return before != null;
   }

   public void start() {
      if (before != null) {
         throw new IllegalStateException("Transaction already started");
      }
      before = new LinkedHashMap<ObjectIdentifier, Persistable>();
      fieldValues = new IdentityHashMap<Object, Object[]>();
      for (Persistable p : StandardPersistenceManager.getStore().all(Persistable.class)) {
         before.put(p.getPersistInfo().getObjectIdentifier(), p);
         note(p);
      }
   }

   /** Notes the values of the object's fields, and those of the platform objects it holds that are not stored. */
   private void note(Object object) {
      if (object == null || fieldValues.containsKey(object) || !isPlatform(object.getClass())) {
         return;
      }
      List<Field> fields = fieldsOf(object.getClass());
      Object[] values = new Object[fields.size()];
      fieldValues.put(object, values);
      for (int i = 0; i < values.length; i++) {
         values[i] = read(fields.get(i), object);
         if (!(values[i] instanceof Persistable)) {
            note(values[i]);
         }
      }
   }

   private static boolean isPlatform(Class type) {
      return type.getName().startsWith("wt.") || type.getName().startsWith("com.lorlevik.");
   }

   private static List<Field> fieldsOf(Class type) {
      List<Field> fields = FIELDS.get(type);
      if (fields != null) {
         return fields;
      }
      fields = new ArrayList<Field>();
      for (Class c = type; c != null && isPlatform(c); c = c.getSuperclass()) {
         for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
               f.setAccessible(true);
               fields.add(f);
            }
         }
      }
      FIELDS.put(type, fields);
      return fields;
   }

   private static Object read(Field field, Object object) {
      try {
         return field.get(object);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   public void commit() throws wt.util.WTPropertyVetoException {
      before = null;
      fieldValues = null;
   }

   public void rollback() {
      if (before == null) {
         return;
      }
      StandardPersistenceManager store = StandardPersistenceManager.getStore();
      synchronized (store) {
         List<Persistable> now = store.all(Persistable.class);
         store.restore(before);
         for (Map.Entry<Object, Object[]> noted : fieldValues.entrySet()) {
            List<Field> fields = fieldsOf(noted.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
               if (Modifier.isFinal(fields.get(i).getModifiers())) {
                  continue;
               }
               try {
                  fields.get(i).set(noted.getKey(), noted.getValue()[i]);
               } catch (IllegalAccessException e) {
                  throw new IllegalStateException("Rollback failed", e);
               }
            }
         }
         for (Persistable p : now) {
            ObjectIdentifier oid = p.getPersistInfo().getObjectIdentifier();
            if (!before.containsKey(oid)) {
               p.getPersistInfo().setObjectIdentifier(null);
            }
         }
      }
      before = null;
      fieldValues = null;
   }
}
