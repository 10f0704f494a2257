// Stand-in for the platform's MethodContext: the context of the current server call, one per
// thread, holding entries by key. reset() starts a new call on the thread.
package wt.method;

import java.util.HashMap;

public class MethodContext extends HashMap<Object, Object> {
   private static final long serialVersionUID = 1L;

   private static final ThreadLocal<MethodContext> CONTEXT = new ThreadLocal<MethodContext>() {
      @Override
      protected MethodContext initialValue() {
         return new MethodContext();
      }
   };

   public static MethodContext getContext() {
      return CONTEXT.get();
   }

   /** Discards the thread's context, with its entries and method-local maps. */
   public static void reset() {
      CONTEXT.remove();
   }
}
