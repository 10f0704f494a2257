// Stand-in for the platform's ConfigHelper: keeps only the members this project calls.
package wt.vc.config;

import java.util.*;

public class ConfigHelper {
   public static ConfigHelper.ServiceApi service;

   public static interface ServiceApi {
      wt.fc.QueryResult filteredIterationsOf(wt.vc.Mastered a0, LatestConfigSpec a1);
      wt.fc.QueryResult filteredIterationsOf(wt.vc.Mastered a0, List a1) throws wt.pom.PersistenceException, wt.util.WTException;
      wt.fc.QueryResult filteredIterationsOf(wt.fc.QueryResult a0, List a1) throws wt.util.WTException;
   }
}
