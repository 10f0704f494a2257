package wt.associativity;

import java.util.*;

public class IteratedNavigationCriteriaHelper {
   public static IteratedNavigationCriteriaHelper.ServiceApi service;
   public static wt.fc.collections.WTCollection process(wt.fc.collections.WTCollection a0, NCServerHolder a1, int a2) {
      throw new UnsupportedOperationException("stand-in: IteratedNavigationCriteriaHelper.process");
   }

   public static interface ServiceApi {
      wt.vc.views.View[] getExpansionCriteriaViews(NCServerHolder a0);
      wt.fc.collections.WTCollection processInternal(wt.fc.collections.WTCollection a0, NCServerHolder a1);
      wt.fc.collections.WTCollection processExternal(wt.fc.collections.WTCollection a0, NCServerHolder a1);
      wt.fc.collections.WTCollection processLatest(wt.fc.collections.WTCollection a0, NCServerHolder a1);
      wt.fc.collections.WTCollection processByVersion(wt.vc.Iterated a0, NCServerHolder a1);
      wt.fc.collections.WTCollection processInternal(wt.fc.collections.WTArrayList a0, NCServerHolder a1);
   }
}
