// Stand-in for the platform's CollectItem: keeps only the members this project calls.
package wt.epm.navigator;

import java.util.*;

public class CollectItem {
   public static CollectItem LINK = new CollectItem();
   public static CollectItem SEED_ID = new CollectItem();
}
