package wt.associativity;

import java.util.*;

public class DataAccess {
   public DataAccess(StandardBomService a0) {
   }
   public wt.fc.QueryResult findAllLinksWithMatchingEquivalenceIdentifier(EquivalenceLink a0) {
      throw new UnsupportedOperationException("stand-in: DataAccess.findAllLinksWithMatchingEquivalenceIdentifier");
   }
   public wt.fc.QueryResult getEquivalenceLinks(wt.vc.Iterated a0, boolean a1) {
      throw new UnsupportedOperationException("stand-in: DataAccess.getEquivalenceLinks");
   }
   public DataAccess.AllAlternateIterationsInBOMGroupApi getAllAlternateIterationsInBOMGroup(Class a0, wt.vc.Mastered a1, wt.vc.views.ViewReference a2, Object a3, Object a4, boolean a5) {
      throw new UnsupportedOperationException("stand-in: DataAccess.getAllAlternateIterationsInBOMGroup");
   }
   public Map getPartUsageLinksFromPartUsesOccurrences(wt.fc.collections.WTCollection a0) {
      throw new UnsupportedOperationException("stand-in: DataAccess.getPartUsageLinksFromPartUsesOccurrences");
   }
   public wt.fc.QueryResult[] findEquivalent(wt.fc.ObjectReference[] a0, Object a1, Object a2, boolean a3, boolean a4, com.lorlevik.windchill.baseserver.util.TypeFilter a5) {
      throw new UnsupportedOperationException("stand-in: DataAccess.findEquivalent");
   }
   public DataAccess() {
   }

   public static interface AllAlternateIterationsInBOMGroupApi {
      Iterator persistableIterator();
   }
}
