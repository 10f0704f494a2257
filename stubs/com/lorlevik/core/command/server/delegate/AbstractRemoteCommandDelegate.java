// Stand-in for the platform's AbstractRemoteCommandDelegate: base of the server side of a command.
// The dispatcher calls initialize(command), doExecution(command), finalize(command);
// doPrepareEntityCommand turns objects (or identifiers of them) into type instances holding the
// filter's attribute values.
package com.lorlevik.core.command.server.delegate;

import java.util.Locale;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

public class AbstractRemoteCommandDelegate {
   public boolean DEBUG;

   private final FeedbackModelApi feedbackModel = new FeedbackModelApi();

   protected void initialize(Command command) throws CommandException {
   }

   protected Command doExecution(Command command) throws CommandException {
      throw new CommandException(getClass().getName() + " does not execute " + command.getClass().getName());
   }

   protected void finalize(Command command) throws CommandException {
   }

   protected TypeIdentifier[] getExcludedTypes() {
      return null;
   }

   /** Nothing is placed on commands as server functions in the stand-in, so there is nothing to remove. */
   public void depopulateServerFunctions(Command command) {
   }

   public DebugLogApi getDebugLog(Command command) {
      return new DebugLogApi(getClass().getName());
   }

   public FeedbackModelApi getFeedbackModel() {
      return feedbackModel;
   }

   /** A type instance of the object (or of the object an identifier names) with the filter's values. */
   public TypeInstance doPrepareEntityCommand(Object object, AttributeContainerSpec filter, Locale locale) {
      return prepare(object, filter, null);
   }

   public TypeInstance[] doPrepareEntityCommand(Object[] objects, AttributeContainerSpec filter, Locale locale) {
      return doPrepareEntityCommand(objects, filter, null, locale);
   }

   /** As above; objects of a restricted type get their identifier only. */
   public TypeInstance[] doPrepareEntityCommand(Object[] objects, AttributeContainerSpec filter, TypeIdentifier[] restrictedTypes,
         Locale locale) {
      if (objects == null) {
         return null;
      }
      TypeInstance[] result = new TypeInstance[objects.length];
      for (int i = 0; i < objects.length; i++) {
         result[i] = prepare(objects[i], filter, restrictedTypes);
      }
      return result;
   }

   private static TypeInstance prepare(Object object, AttributeContainerSpec filter, TypeIdentifier[] restrictedTypes) {
      if (object == null) {
         return null;
      }
      if (object instanceof TypeInstance) {
         object = ((TypeInstance) object).getIdentifier();
      }
      TypeInstanceIdentifier identifier = TypeIdentifierUtility.getTypeInstanceIdentifier(object);
      Object target = object instanceof TypeInstanceIdentifier ? TypeIdentifierUtility.getObject(identifier) : object;
      TypeInstance instance = new TypeInstance(identifier);
      if (restrictedTypes != null) {
         for (TypeIdentifier restricted : restrictedTypes) {
            if (restricted != null && identifier.isInstanceOf(restricted)) {
               return instance;
            }
         }
      }
      AttributeTypeIdentifier[] types = filter == null ? null : filter.getContentFilter();
      TypeInstanceUtility.populate(instance, target, types);
      return instance;
   }

   /** Debug trace of a delegate, written to the log4j logger of the delegate's class. */
   public static class DebugLogApi {
      private final org.apache.log4j.Logger logger;

      DebugLogApi(String name) {
         logger = org.apache.log4j.Logger.getLogger(name);
      }

      public void enter(String className, String method, Object[] arguments) {
         logger.debug("enter " + className + "." + method + java.util.Arrays.toString(arguments));
      }

      public void exit(String className, String method, Object[] arguments) {
         logger.debug("exit " + className + "." + method + java.util.Arrays.toString(arguments));
      }

      public void report(String message) {
         logger.debug(message);
      }
   }

   /** The feedback messages delegates add, by the identifier they concern. */
   public static class FeedbackModelApi {
      private final java.util.Map<TypeInstanceIdentifier, java.util.List<Object>> messages = new java.util.LinkedHashMap<TypeInstanceIdentifier, java.util.List<Object>>();

      public void addMessage(TypeInstanceIdentifier about, Object message) {
         java.util.List<Object> list = messages.get(about);
         if (list == null) {
            list = new java.util.ArrayList<Object>();
            messages.put(about, list);
         }
         list.add(message);
      }

      public java.util.Map<TypeInstanceIdentifier, java.util.List<Object>> getMessages() {
         return messages;
      }
   }
}
