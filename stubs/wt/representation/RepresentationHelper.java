// Stand-in for the platform's RepresentationHelper: keeps only the members this project calls.
package wt.representation;

import java.util.*;

public class RepresentationHelper {
   public static com.lorlevik.wvs.server.util.PublishUtils service;
}
