// Stand-in for the platform's MultilevelSeries: keeps only the members this project calls.
package wt.series;

import java.util.*;

public interface MultilevelSeries {
   boolean lessThan(MultilevelSeries a0);
}
