// Stand-in for the platform's ReferenceFactory: keeps only the members this project calls.
package wt.fc;

import java.util.*;

public class ReferenceFactory {
   public Object getReference(String a0) {
      throw new UnsupportedOperationException("stand-in: ReferenceFactory.getReference");
   }
   public String getReferenceString(ObjectReference a0) {
      throw new UnsupportedOperationException("stand-in: ReferenceFactory.getReferenceString");
   }
}
