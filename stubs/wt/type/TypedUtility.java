// Stand-in for the platform's TypedUtility: keeps only the members this project calls.
package wt.type;

import java.util.*;

public class TypedUtility {
   public static com.lorlevik.core.meta.common.TypeIdentifier getSupertype(com.lorlevik.core.meta.common.TypeIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: TypedUtility.getSupertype");
   }
}
