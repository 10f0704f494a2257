// Stand-in for the platform's PreferenceHelper: keeps only the members this project calls.
package wt.preference;

import java.util.*;

public class PreferenceHelper {
   public static PreferenceHelper.ServiceApi service;

   public static interface ServiceApi {
      Object getValue(wt.org.WTUser a0, String a1, String a2);
   }
}
