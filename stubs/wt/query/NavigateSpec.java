// Stand-in for the platform's NavigateSpec: which sources to navigate from, by which role of
// which link class.
package wt.query;

import wt.fc.collections.WTCollection;

public class NavigateSpec implements wt.pds.StatementSpec {
   private final WTCollection sources;
   private final String role;
   private final Class linkClass;
   private final boolean onlyOtherSide;

   public NavigateSpec(WTCollection sources, String role, Class linkClass, boolean onlyOtherSide) {
      this.sources = sources;
      this.role = role;
      this.linkClass = linkClass;
      this.onlyOtherSide = onlyOtherSide;
   }

   public WTCollection getSources() {
      return sources;
   }

   public String getRole() {
      return role;
   }

   public Class getLinkClass() {
      return linkClass;
   }

   public boolean isOnlyOtherSide() {
      return onlyOtherSide;
   }
}
