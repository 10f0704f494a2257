package wt.associativity;

import java.util.*;

class StandardBomServiceClosure7 extends wt.services.ServiceEventListenerAdapter {
   StandardBomServiceClosure7(StandardBomService a0, Object a1) {
      super(a1);
   }
}
