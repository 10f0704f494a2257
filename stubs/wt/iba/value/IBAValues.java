// Stand-in for the platform's soft (instance based, IBA) attribute values: per object, its IBA
// values by attribute name. It also keeps which attributes are classification attributes (those a
// classification node gives its objects), which bind an object to a classification node (with the
// node's namespace), and the soft attributes a site defines on a type, with their default values.
// A new iteration or version starts with its source's values (wt.part.WTPart.copyForIteration);
// other copies get theirs through type instances.
package wt.iba.value;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IBAValues {
   private static final Map<Object, Map<String, Object>> VALUES = Collections.synchronizedMap(new IdentityHashMap<Object, Map<String, Object>>());
   private static final Set<String> CLASSIFICATION = ConcurrentHashMap.newKeySet();
   private static final Map<String, String> BINDINGS = new ConcurrentHashMap<String, String>();
   private static final Map<String, Map<String, Object>> TYPE_ATTRIBUTES = new ConcurrentHashMap<String, Map<String, Object>>();

   /** The object's IBA values by name, in the order set. */
   public static Map<String, Object> of(Object holder) {
      Map<String, Object> values = VALUES.get(holder);
      return values == null ? Collections.<String, Object>emptyMap() : Collections.unmodifiableMap(values);
   }

   public static Object get(Object holder, String name) {
      return of(holder).get(name);
   }

   /** Sets the value (null removes it). */
   public static synchronized void set(Object holder, String name, Object value) {
      Map<String, Object> values = VALUES.get(holder);
      if (values == null) {
         values = new LinkedHashMap<String, Object>();
         VALUES.put(holder, values);
      }
      if (value == null) {
         values.remove(name);
      } else {
         values.put(name, value);
      }
   }

   /** Declares the attribute a classification attribute. */
   public static void defineClassificationAttribute(String name) {
      CLASSIFICATION.add(name);
   }

   public static boolean isClassificationAttribute(String name) {
      return CLASSIFICATION.contains(name);
   }

   /** Declares the attribute a classification binding: its value names a node of the namespace. */
   public static void defineClassificationBinding(String name, String namespace) {
      BINDINGS.put(name, namespace);
   }

   /** The namespace of a binding attribute, null for other attributes. */
   public static String getBindingNamespace(String name) {
      return BINDINGS.get(name);
   }

   /**
    * Defines a soft attribute on a type (a class name, or a soft type's name such as
    * "wt.part.WTPart|com.example.Bolt") with the value a new object of the type starts with.
    */
   public static synchronized void defineSoftAttribute(String type, String name, Object defaultValue) {
      TYPE_ATTRIBUTES.computeIfAbsent(type, t -> new LinkedHashMap<String, Object>()).put(name, defaultValue);
   }

   /** The soft attributes defined on the type and on its parents (the names before each '|'), with their defaults. */
   public static synchronized Map<String, Object> softAttributesOf(String type) {
      Map<String, Object> found = new LinkedHashMap<String, Object>();
      for (int bar = type.indexOf('|');; bar = type.indexOf('|', bar + 1)) {
         Map<String, Object> defined = TYPE_ATTRIBUTES.get(bar < 0 ? type : type.substring(0, bar));
         if (defined != null) {
            found.putAll(defined);
         }
         if (bar < 0) {
            return found;
         }
      }
   }
}
