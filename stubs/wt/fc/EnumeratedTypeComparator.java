// Stand-in for the platform's EnumeratedTypeComparator: keeps only the members this project calls.
package wt.fc;

import java.util.*;

public interface EnumeratedTypeComparator {

   public static class AscendingOnOrder {
   }
}
