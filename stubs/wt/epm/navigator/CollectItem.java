// Stand-in for the platform's CollectItem: what a navigation collects for each seed: the links
// walked (LINK), or else the objects reached; SEED_ID keys the results by seed.
package wt.epm.navigator;

public class CollectItem {
   public static final CollectItem LINK = new CollectItem("LINK");
   public static final CollectItem SEED_ID = new CollectItem("SEED_ID");

   private final String name;

   private CollectItem(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return name;
   }
}
