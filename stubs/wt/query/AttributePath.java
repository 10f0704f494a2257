// Stand-in helper for the platform's query layer: reads an attribute path such as
// "roleAObjectRef.key.id" or "thePersistInfo.theObjectIdentifier.id" from an object through its
// JavaBean getters.
package wt.query;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

import wt.fc.Persistable;
import wt.fc.WTReference;

public final class AttributePath {
   private static final Object NONE = new Object();
   private static final ConcurrentHashMap<String, Object> ACCESSORS = new ConcurrentHashMap<String, Object>();

   private AttributePath() {
   }

   /**
    * Walks the dot-separated path from target; a null on the way gives null. Each name is read by
    * the first that exists of: getName(), isName(), name(), a field called name; a name of the form
    * theName is also tried as name ("thePersistInfo" reads getPersistInfo()). When nothing
    * matches: "key" on a stored object is its ObjectIdentifier; "xReference"/"xRef" reads x (an
    * object, whose "key" then works); on a reference the name is read from the referenced
    * object; otherwise the name is skipped when the rest of the path can be read from the same
    * object ("iterationInfo.latest" falls back to isLatest()).
    */
   public static Object resolve(Object target, String path) throws QueryException {
      return resolve(target, path.split("\\."), 0, path);
   }

   private static Object resolve(Object current, String[] names, int from, String path) throws QueryException {
      for (int i = from; i < names.length; i++) {
         if (current == null) {
            return null;
         }
         String name = names[i];
         AccessibleObject accessor = accessor(current.getClass(), name);
         if (accessor != null) {
            current = read(accessor, current, path);
            continue;
         }
         if (current instanceof Persistable && "key".equals(name)) {
            current = ((Persistable) current).getPersistInfo().getObjectIdentifier();
            continue;
         }
         String base = name.endsWith("Reference") ? name.substring(0, name.length() - "Reference".length())
               : name.endsWith("Ref") ? name.substring(0, name.length() - "Ref".length()) : null;
         if (base != null && !base.isEmpty() && (accessor = accessor(current.getClass(), base)) != null) {
            current = read(accessor, current, path);
            continue;
         }
         if (current instanceof WTReference && ((WTReference) current).getObject() != null) {
            return resolve(((WTReference) current).getObject(), names, i, path);
         }
         if (i < names.length - 1) {
            try {
               return resolve(current, names, i + 1, path);
            } catch (QueryException e) {
               // fall through to the error about this name
            }
         }
         throw new QueryException("No attribute '" + name + "' (path '" + path + "') on " + current.getClass().getName());
      }
      return current;
   }

   private static Object read(AccessibleObject accessor, Object target, String path) throws QueryException {
      try {
         return accessor instanceof Method ? ((Method) accessor).invoke(target) : ((Field) accessor).get(target);
      } catch (InvocationTargetException e) {
         throw new QueryException(e.getCause() == null ? e : e.getCause());
      } catch (IllegalAccessException e) {
         throw new QueryException(e);
      }
   }

   private static AccessibleObject accessor(Class type, String name) {
      String cacheKey = type.getName() + '#' + name;
      Object found = ACCESSORS.get(cacheKey);
      if (found == null) {
         found = find(type, name);
         if (found == null && name.length() > 3 && name.startsWith("the") && Character.isUpperCase(name.charAt(3))) {
            found = find(type, Character.toLowerCase(name.charAt(3)) + name.substring(4));
         }
         ACCESSORS.put(cacheKey, found == null ? NONE : found);
      }
      return found == NONE ? null : (AccessibleObject) found;
   }

   private static AccessibleObject find(Class type, String name) {
      String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
      for (String candidate : new String[] { "get" + cap, "is" + cap, name }) {
         Method method = method(type, candidate);
         if (method != null && method.getReturnType() != void.class && method.getDeclaringClass() != Object.class) {
            method.setAccessible(true);
            return method;
         }
      }
      for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
         try {
            Field field = c.getDeclaredField(name);
            if (!Modifier.isStatic(field.getModifiers())) {
               field.setAccessible(true);
               return field;
            }
         } catch (NoSuchFieldException e) {
            // look further up
         }
      }
      return null;
   }

   private static Method method(Class type, String name) {
      try {
         return type.getMethod(name);
      } catch (NoSuchMethodException e) {
         for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
               return c.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
               // look further up
            }
         }
         return null;
      }
   }
}
