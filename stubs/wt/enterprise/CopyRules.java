// Stand-in for the platform's CopyRules: which relationships (class, link class, role) a save-as
// copies from the original to the copy.
package wt.enterprise;

import java.util.ArrayList;
import java.util.List;

public class CopyRules {
   private final List<Object[]> relationships = new ArrayList<Object[]>();

   public CopyRules() {
   }

   /** The flag (use the default rules) is not modelled: only added relationships are copied. */
   public CopyRules(boolean useDefaults) {
   }

   public void addRelationship(Class type, Class linkClass, String role) {
      relationships.add(new Object[] { type, linkClass, role });
   }

   public boolean copies(Object object, Class linkClass) {
      for (Object[] r : relationships) {
         if (((Class) r[0]).isInstance(object) && ((Class) r[1]).isAssignableFrom(linkClass)) {
            return true;
         }
      }
      return false;
   }
}
