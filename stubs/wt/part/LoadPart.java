// Stand-in for the platform's LoadPart: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class LoadPart {
   public static WTPart getPart(String a0, String a1, String a2, String a3) {
      throw new UnsupportedOperationException("stand-in: LoadPart.getPart");
   }
   public static Object getPart(String a0, Object a1, Object a2, String a3) {
      throw new UnsupportedOperationException("stand-in: LoadPart.getPart");
   }
}
