// Stand-in for the platform's Representation: keeps only the members this project calls.
package wt.representation;

import java.util.*;

public interface Representation extends wt.fc.Persistable {
   Representation.NameApi getName();
   Object getDescription();
   boolean getDefaultRepresentation();
   boolean isOutOfDate();
   Object getRepresentable();
   void setDefaultRepresentation(Boolean a0);
   void setName(String a0);

   public static interface NameApi {
      String trim();
   }
}
