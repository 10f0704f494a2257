// Stand-in for the platform's BuildStatus: whether an occurrence was built into a downstream part.
package wt.part;

public class BuildStatus {
   public static final BuildStatus NOT_BUILT = new BuildStatus("notBuilt");
   public static final BuildStatus BUILT = new BuildStatus("built");
   private final String value;

   private BuildStatus(String value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return value;
   }
}
