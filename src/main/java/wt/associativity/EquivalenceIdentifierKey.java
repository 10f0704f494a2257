package wt.associativity;

import java.util.*;

public class EquivalenceIdentifierKey {
   public EquivalenceIdentifierKey(StandardBomService a0, EquivalenceLink a1) {
   }
   public EquivalenceIdentifierKey() {
   }
}
