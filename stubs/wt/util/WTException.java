// Stand-in for the platform's WTException: a checked exception whose message may come from a
// resource bundle key with parameters.
package wt.util;

import java.util.Locale;

/**
 * With a resource set, getMessage formats the bundle entry for the key and parameters in the
 * default locale; otherwise it gives the plain message, or null.
 */
public class WTException extends Exception {
   private final String resource;
   private final String key;
   private final Object[] params;

   public WTException() {
      this((String) null);
   }

   public WTException(String message) {
      super(message);
      this.resource = null;
      this.key = null;
      this.params = null;
   }

   public WTException(Throwable cause) {
      super(cause);
      this.resource = null;
      this.key = null;
      this.params = null;
   }

   public WTException(Throwable cause, String message) {
      super(message, cause);
      this.resource = null;
      this.key = null;
      this.params = null;
   }

   public WTException(String resource, String key, Object[] params) {
      super(key);
      this.resource = resource;
      this.key = key;
      this.params = params;
   }

   public WTException(String resource, String key, Object param) {
      this(resource, key, new Object[] {param});
   }

   public String getResource() {
      return resource;
   }

   public String getKey() {
      return key;
   }

   public String getLocalizedMessage(Locale locale) {
      if (resource == null) {
         return super.getMessage();
      }
      return WTMessage.getLocalizedMessage(resource, key, params, locale);
   }

   @Override
   public String getMessage() {
      return getLocalizedMessage(Locale.getDefault());
   }
}
