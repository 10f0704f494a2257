// Stand-in for the platform's LinkRelationship: keeps only the members this project calls.
package wt.epm.navigator.relationship;

import java.util.*;

public class LinkRelationship {
   public LinkRelationship(Class a0, Class a1, Class a2) {
   }
   public LinkRelationship() {
   }
}
