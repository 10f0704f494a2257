// Stand-in for the platform's RemoteWorkerHandler: creates the worker named by class and returns
// what its doWork gives for the argument. A worker's checked exception comes back wrapped in a
// WTRuntimeException (its cause).
package com.lorlevik.core.meta.common;

public class RemoteWorkerHandler {
   public static Object handleRemoteWorker(String workerClassName, Object argument) {
      RemoteWorker worker;
      try {
         Class<?> type = Class.forName(workerClassName);
         if (!RemoteWorker.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(workerClassName + " is not a remote worker");
         }
         java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
         constructor.setAccessible(true);
         worker = (RemoteWorker) constructor.newInstance();
      } catch (ReflectiveOperationException e) {
         throw new wt.util.WTRuntimeException(e);
      }
      try {
         return worker.doWork(argument);
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         throw new wt.util.WTRuntimeException(e);
      }
   }
}
