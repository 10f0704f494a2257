// Stand-in for the platform's LoadServerHelper: reads named values of a load-file row, keeps the
// load's object cache, and prints (and keeps) the loader's messages.
package wt.load;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import wt.util.WTException;

public class LoadServerHelper {
   /** Mode of getValue: the value must be given. */
   public static final int REQUIRED = 0;
   /** Mode of getValue: the value may be missing. */
   public static final int NOT_REQUIRED = 1;

   private static final Map<String, Object> CACHE = new HashMap<String, Object>();
   private static final List<String> MESSAGES = new ArrayList<String>();

   public static synchronized void printMessage(String message) {
      MESSAGES.add(message);
      System.out.println(message);
   }

   /** The messages printed so far. */
   public static synchronized List<String> getMessages() {
      return new ArrayList<String>(MESSAGES);
   }

   /**
    * The row's value for the name, else the value in the extras (values for the whole load), else
    * null. A missing or blank value in REQUIRED mode throws.
    */
   public static String getValue(String name, Hashtable data, Hashtable extras, int mode) throws WTException {
      Object value = data == null ? null : data.get(name);
      if (value == null && extras != null) {
         value = extras.get(name);
      }
      String text = value == null ? null : value.toString();
      if (mode == REQUIRED && (text == null || text.trim().isEmpty())) {
         throw new WTException("Required value for " + name + " not provided in input file.");
      }
      return text;
   }

   public static synchronized Object getCacheValue(String key) {
      return CACHE.get(key);
   }

   public static synchronized void removeCacheValue(String key) {
      CACHE.remove(key);
   }

   public static synchronized void setCacheValue(String key, Object value) {
      CACHE.put(key, value);
   }

   /** Empties the cache and the messages, as at the start of a new load. */
   public static synchronized void reset() {
      CACHE.clear();
      MESSAGES.clear();
   }
}
