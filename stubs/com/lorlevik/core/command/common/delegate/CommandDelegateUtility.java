// Stand-in for the platform's command dispatch: finds the delegate registered for a command's
// class (or its nearest registered superclass) in Registry.COMMAND_DELEGATES, runs its
// initialize(command), doExecution(command) and finalize(command) and returns what doExecution
// returned. A CommandException comes back wrapped in a WTRuntimeException (its cause).
package com.lorlevik.core.command.common.delegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;

public class CommandDelegateUtility {
   /** Throws IllegalCommandArgumentException unless the command is of the expected class. */
   public static void validateCommand(Command command, Class expected) throws IllegalCommandArgumentException {
      if (command == null || !expected.isInstance(command)) {
         throw new IllegalCommandArgumentException("Expected a " + expected.getName() + " but got "
               + (command == null ? "null" : command.getClass().getName()));
      }
   }

   /** The delegate class name registered for the command's class or nearest superclass; or null. */
   public static String getDelegateClassName(Class commandClass) {
      for (Class type = commandClass; type != null; type = type.getSuperclass()) {
         String name = wt.services.Registry.COMMAND_DELEGATES.get(type.getName());
         if (name != null) {
            return name.trim();
         }
      }
      return null;
   }

   public static Object execute(Command command) {
      String delegateName = getDelegateClassName(command.getClass());
      if (delegateName == null) {
         throw new wt.util.WTRuntimeException(new CommandException("No delegate registered for " + command.getClass().getName()));
      }
      try {
         Class<?> delegateClass = Class.forName(delegateName);
         java.lang.reflect.Constructor<?> constructor = delegateClass.getDeclaredConstructor();
         constructor.setAccessible(true);
         Object delegate = constructor.newInstance();
         call(delegate, "initialize", command, false);
         Object result = call(delegate, "doExecution", command, true);
         call(delegate, "finalize", command, false);
         return result;
      } catch (InvocationTargetException e) {
         Throwable cause = e.getCause();
         if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
         }
         if (cause instanceof Error) {
            throw (Error) cause;
         }
         throw new wt.util.WTRuntimeException(cause);
      } catch (ReflectiveOperationException e) {
         throw new wt.util.WTRuntimeException(e);
      }
   }

   /** Calls the delegate's one-argument method of that name that takes the command, if it has one. */
   private static Object call(Object delegate, String name, Command command, boolean required) throws ReflectiveOperationException {
      for (Class type = delegate.getClass(); type != null; type = type.getSuperclass()) {
         for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1
                  && method.getParameterTypes()[0].isInstance(command)) {
               method.setAccessible(true);
               return method.invoke(delegate, command);
            }
         }
      }
      if (required) {
         throw new NoSuchMethodException(delegate.getClass().getName() + "." + name + "(" + command.getClass().getName() + ")");
      }
      return null;
   }
}
