// Stand-in for the platform's ContentRoleType: the role a content file plays for its holder.
package wt.content;

public class ContentRoleType {
   /**
    * Unlike the platform, only SECONDARY exists here.
    */
   public static final ContentRoleType SECONDARY = new ContentRoleType("SECONDARY");

   private final String name;

   private ContentRoleType(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return name;
   }
}
