// Stand-in for the platform's StandardWTPartBuildService: keeps only the members this project calls.
package wt.part.build;

import java.util.*;

public class StandardWTPartBuildService {
   public static String PART_SAVEAS_KEY;
}
