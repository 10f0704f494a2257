// Stand-in for the platform's MethodLocalMap: a map whose entries live in the current
// MethodContext, so each call (thread) sees its own entries and they end with the context.
package wt.method;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MethodLocalMap extends AbstractMap {
   /** The entries of this map in the current context. */
   private Map entries() {
      MethodContext context = MethodContext.getContext();
      Map entries = (Map) context.get(this);
      if (entries == null) {
         entries = new HashMap();
         context.put(this, entries);
      }
      return entries;
   }

   @Override
   public Set entrySet() {
      return entries().entrySet();
   }

   @Override
   public Object get(Object key) {
      return entries().get(key);
   }

   @Override
   public boolean containsKey(Object key) {
      return entries().containsKey(key);
   }

   @Override
   public Object put(Object key, Object value) {
      return entries().put(key, value);
   }

   @Override
   public Object remove(Object key) {
      return entries().remove(key);
   }

   @Override
   public boolean equals(Object other) {
      return this == other;
   }

   @Override
   public int hashCode() {
      return System.identityHashCode(this);
   }
}
