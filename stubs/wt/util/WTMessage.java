// Stand-in for the platform's WTMessage: formats a resource bundle entry with its parameters.
package wt.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads the key from the bundle (a null locale means the default) and runs MessageFormat only when
 * parameters are given.
 */
public class WTMessage {
   private final String resource;
   private final String key;
   private final Object[] params;

   public WTMessage(String resource, String key, Object[] params) {
      this.resource = resource;
      this.key = key;
      this.params = params;
   }

   public static String getLocalizedMessage(String resource, String key, Object[] params, Locale locale) {
      String text = ResourceBundle.getBundle(resource, locale == null ? Locale.getDefault() : locale).getString(key);
      return params == null || params.length == 0 ? text : MessageFormat.format(text, params);
   }

   public static String getLocalizedMessage(String resource, String key, Object param) {
      Object[] params = param == null || param instanceof Object[] ? (Object[]) param : new Object[] {param};
      return getLocalizedMessage(resource, key, params, Locale.getDefault());
   }

   public String getLocalizedMessage(Locale locale) {
      return getLocalizedMessage(resource, key, params, locale);
   }
}
