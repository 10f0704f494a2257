// Stand-in for the platform's ClassTableExpression: a from-clause entry listing the stored
// objects of one class (with or without subclasses, optionally only those implementing given
// interfaces).
package wt.query;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.StandardPersistenceManager;

public class ClassTableExpression implements TableExpression {
   private final Class tableClass;
   private boolean descendantsIncluded = true;
   private List<Class> includedInterfaces = Collections.emptyList();

   public ClassTableExpression(Class tableClass) {
      this.tableClass = tableClass;
   }

   public Class getTableClass() {
      return tableClass;
   }

   public boolean isDescendantsIncluded() {
      return descendantsIncluded;
   }

   public void setDescendantsIncluded(boolean descendantsIncluded) {
      this.descendantsIncluded = descendantsIncluded;
   }

   public List<Class> getIncludedInterfaces() {
      return includedInterfaces;
   }

   /** Only objects implementing at least one of these interfaces are listed (empty: no limit). */
   public void setIncludedInterfaces(List<Class> interfaces) {
      includedInterfaces = interfaces == null ? Collections.<Class>emptyList() : new ArrayList<Class>(interfaces);
   }

   /**
    * The stored objects this entry ranges over, in store order. Without descendants only objects
    * of exactly the table class qualify; an interface or abstract class has no instances of its
    * own, so it always includes its implementations.
    */
   List<Object> candidates() {
      boolean exactOnly = !descendantsIncluded && !tableClass.isInterface()
            && !Modifier.isAbstract(tableClass.getModifiers());
      List<Object> result = new ArrayList<Object>();
      // Rows come in store order here, while a database gives no defined row order without ORDER
      // BY.
      for (Persistable p : StandardPersistenceManager.getStore().all(tableClass)) {
         if (exactOnly && p.getClass() != tableClass) {
            continue;
         }
         if (!includedInterfaces.isEmpty()) {
            boolean implementsOne = false;
            for (Class type : includedInterfaces) {
               implementsOne |= type.isInstance(p);
            }
            if (!implementsOne) {
               continue;
            }
         }
         result.add(p);
      }
      return result;
   }

   @Override
   public String toString() {
      return tableClass.getSimpleName() + (descendantsIncluded ? "" : " ONLY")
            + (includedInterfaces.isEmpty() ? "" : " IMPLEMENTING " + includedInterfaces);
   }
}
