// Stand-in for the platform's SessionContext: one session per thread, with an id.
package wt.session;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Each thread gets its own context, numbered from a shared counter.
 */
public class SessionContext {
   private static final AtomicLong NEXT_ID = new AtomicLong(1);
   private static final ThreadLocal<SessionContext> CONTEXT = new ThreadLocal<SessionContext>() {
      @Override
      protected SessionContext initialValue() {
         return new SessionContext();
      }
   };

   private final String sessionId = "session-" + NEXT_ID.getAndIncrement();

   public static SessionContext getContext() {
      return CONTEXT.get();
   }

   public String getSessionId() {
      return sessionId;
   }
}
