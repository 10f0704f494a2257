// Stand-in for the platform's registrations: a properties resource mapping a name (an interface,
// a command class) to the class that serves it.
package wt.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import wt.util.WTRuntimeException;

public class Registry {
   public static final Registry SERVICES = new Registry("/wt/services/services.properties");
   public static final Registry APPLICATION_CONTEXT = new Registry("/wt/services/applicationcontext.properties");
   public static final Registry COMMAND_DELEGATES = new Registry("/com/lorlevik/core/command/commandDelegates.properties");
   /** Attribute handlers: "class name/attribute name" to the handler that translates it. */
   public static final Registry ATTRIBUTE_HANDLERS = new Registry("/com/lorlevik/core/command/attributeHandlers.properties");

   private final Properties entries = new Properties();

   private Registry(String resource) {
      try (InputStream in = Registry.class.getResourceAsStream(resource)) {
         if (in != null) {
            entries.load(in);
         }
      } catch (IOException e) {
         throw new WTRuntimeException(e);
      }
   }

   public String get(String name) {
      return entries.getProperty(name);
   }
}
