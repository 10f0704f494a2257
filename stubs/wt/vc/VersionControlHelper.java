// Stand-in for the platform's VersionControlHelper: keeps only the members this project calls.
package wt.vc;

import java.util.*;

public class VersionControlHelper {
   public static VersionControlHelper.ServiceApi service;
   public static long getBranchIdentifier(Iterated a0) {
      throw new UnsupportedOperationException("stand-in: VersionControlHelper.getBranchIdentifier");
   }
   public static wt.query.SearchCondition getSearchCondition(Class a0, Mastered a1) {
      throw new UnsupportedOperationException("stand-in: VersionControlHelper.getSearchCondition");
   }
   public static wt.query.SearchCondition getSearchCondition(Class a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: VersionControlHelper.getSearchCondition");
   }
   public static VersionControlHelper.VersionIdentifierApi getVersionIdentifier(Versioned a0) {
      throw new UnsupportedOperationException("stand-in: VersionControlHelper.getVersionIdentifier");
   }

   public static interface ServiceApi {
      wt.fc.QueryResult allIterationsOf(Mastered a0) throws wt.util.WTException, wt.util.WTPropertyVetoException;
      Object derivedFrom(Iterated a0);
      wt.fc.QueryResult allIterationsOf(wt.part.WTPartMaster a0);
      Object predecessorOf(Iterated a0);
   }

   public static interface VersionIdentifierApi {
      wt.series.MultilevelSeries getSeries();
   }
}
