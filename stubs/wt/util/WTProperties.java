// Stand-in for the platform's WTProperties: reads the wt.properties resource, overridden by
// system properties.
package wt.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads wt.properties once, on first use; a system property wins over the file, which wins over
 * the default, and the typed getters trim before parsing.
 */
public class WTProperties {
   private static WTProperties local;
   private final Properties properties = new Properties();

   private WTProperties() {
      try (InputStream in = WTProperties.class.getResourceAsStream("/wt.properties")) {
         if (in != null) {
            properties.load(in);
         }
      } catch (IOException e) {
         throw new WTRuntimeException(e);
      }
   }

   public static synchronized WTProperties getLocalProperties() {
      if (local == null) {
         local = new WTProperties();
      }
      return local;
   }

   public String getProperty(String name, String defaultValue) {
      return System.getProperty(name, properties.getProperty(name, defaultValue));
   }

   public boolean getProperty(String name, boolean defaultValue) {
      String value = getProperty(name, (String) null);
      return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
   }

   public int getProperty(String name, int defaultValue) {
      String value = getProperty(name, (String) null);
      return value == null ? defaultValue : Integer.parseInt(value.trim());
   }
}
