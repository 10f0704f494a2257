// Stand-in for the platform's MethodContext: keeps only the members this project calls.
package wt.method;

import java.util.*;

public class MethodContext {
   public static MethodContext getContext() {
      throw new UnsupportedOperationException("stand-in: MethodContext.getContext");
   }
   public Object get(String a0) {
      throw new UnsupportedOperationException("stand-in: MethodContext.get");
   }
   public boolean remove(String a0) {
      throw new UnsupportedOperationException("stand-in: MethodContext.remove");
   }
   public void put(String a0, wt.associativity.NCServerHolder a1) {
      throw new UnsupportedOperationException("stand-in: MethodContext.put");
   }
   public void put(Object a0, Object a1) {
      throw new UnsupportedOperationException("stand-in: MethodContext.put");
   }
   public boolean remove(Object a0) {
      throw new UnsupportedOperationException("stand-in: MethodContext.remove");
   }
   public boolean containsKey(String a0) {
      throw new UnsupportedOperationException("stand-in: MethodContext.containsKey");
   }
}
