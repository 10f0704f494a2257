package wt.associativity;

import java.util.*;

public class ContextViewReferences {
   public Object otherSideViewReference;
   public Object sourceViewReference;
   public ContextViewReferences(StandardBomService a0, Object a1, Object a2) {
   }
   public ContextViewReferences(StandardBomService a0, wt.vc.views.ViewReference a1, wt.vc.views.ViewReference a2) {
   }
   public ContextViewReferences() {
   }
}
