// Stand-in for the platform's ServiceProviderHelper: keeps only the members this project calls.
package wt.services;

import java.util.*;

public class ServiceProviderHelper {
   public static Object getService(Class a0, String a1) {
      throw new UnsupportedOperationException("stand-in: ServiceProviderHelper.getService");
   }
}
