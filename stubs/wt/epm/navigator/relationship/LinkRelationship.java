// Stand-in for the platform's LinkRelationship: what a navigation walks: from seeds of one class
// over stored links of a link class to objects of another class.
package wt.epm.navigator.relationship;

public class LinkRelationship {
   private final Class seedClass;
   private final Class otherSideClass;
   private final Class linkClass;

   public LinkRelationship(Class seedClass, Class otherSideClass, Class linkClass) {
      this.seedClass = seedClass;
      this.otherSideClass = otherSideClass;
      this.linkClass = linkClass;
   }

   public Class getSeedClass() {
      return seedClass;
   }

   public Class getOtherSideClass() {
      return otherSideClass;
   }

   public Class getLinkClass() {
      return linkClass;
   }
}
