// Stand-in for the platform's ClassAttribute: keeps only the members this project calls.
package wt.query;

import java.util.*;

public class ClassAttribute {
   public ClassAttribute(Class a0, String a1) throws QueryException {
   }
   public ClassAttribute() {
   }
}
