// Stand-in for the platform's ReflectionHelper: calls a static method named by class, method name
// and parameter types.
package wt.introspection;

import java.lang.reflect.InvocationTargetException;

public class ReflectionHelper {
   public static Object dynamicInvoke(String className, String methodName, Class[] parameterTypes, Object[] arguments) throws wt.util.WTException {
      try {
         java.lang.reflect.Method method = Class.forName(className).getMethod(methodName, parameterTypes);
         return method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
         Throwable cause = e.getCause();
         if (cause instanceof wt.util.WTException) {
            throw (wt.util.WTException) cause;
         }
         throw new wt.util.WTException(cause);
      } catch (ReflectiveOperationException | IllegalArgumentException e) {
         throw new wt.util.WTException(e, "cannot call " + className + "." + methodName);
      }
   }
}
