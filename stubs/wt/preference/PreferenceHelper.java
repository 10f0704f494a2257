// Stand-in for the platform's PreferenceHelper: preference definitions with their default
// values, and values set on top of them. A lookup answers the value set for the name, else the
// definition's default, else null. Names are compared with one leading '/' either way.
// The platform's own definition read by this project: /com/lorlevik/allowNonLatestRevise
// (revising a non-latest iteration), off by default.
package wt.preference;

import java.util.HashMap;
import java.util.Map;

public class PreferenceHelper {
   public static final PreferenceHelper service = new PreferenceHelper();

   private final Map<String, Object> defaults = new HashMap<String, Object>();
   private final Map<String, Object> values = new HashMap<String, Object>();

   private PreferenceHelper() {
      definePreference("/com/lorlevik/allowNonLatestRevise", Boolean.FALSE);
   }

   private static String key(String name) {
      return name == null || name.startsWith("/") ? name : "/" + name;
   }

   /** The value of the preference for the user in the client (e.g. "WINDCHILL"). */
   public synchronized Object getValue(Object user, String name, String client) {
      String key = key(name);
      return values.containsKey(key) ? values.get(key) : defaults.get(key);
   }

   /** The value of the preference in the container for the user. */
   public synchronized Object getValue(Object container, String name, String client, Object user) {
      return getValue(user, name, client);
   }

   /** Defines a preference with its default value. */
   public synchronized void definePreference(String name, Object defaultValue) {
      defaults.put(key(name), defaultValue);
   }

   /** Sets the preference's value, which then overrides the default. */
   public synchronized void setValue(String name, Object value) {
      values.put(key(name), value);
   }

   /** Drops every value set, so lookups answer the defaults again. */
   public synchronized void clearValues() {
      values.clear();
   }
}
