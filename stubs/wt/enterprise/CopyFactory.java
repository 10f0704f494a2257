// Stand-in for the platform's CopyFactory: keeps only the members this project calls.
package wt.enterprise;

import java.util.*;

public class CopyFactory {
   public static void copyRelationship(wt.fc.WTObject a0, wt.fc.WTObject a1, wt.fc.WTObject a2, wt.fc.BinaryLink a3, String a4) {
      throw new UnsupportedOperationException("stand-in: CopyFactory.copyRelationship");
   }
   public static void copyRelationship(wt.fc.WTObject a0, wt.fc.WTObject a1, wt.fc.BinaryLink a2, String a3) {
      throw new UnsupportedOperationException("stand-in: CopyFactory.copyRelationship");
   }
}
