// Stand-in for the platform's Transaction: keeps only the members this project calls.
package wt.pom;

import java.util.*;

public class Transaction {
   public void start() {
      throw new UnsupportedOperationException("stand-in: Transaction.start");
   }
   public void commit() throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: Transaction.commit");
   }
   public void rollback() {
      throw new UnsupportedOperationException("stand-in: Transaction.rollback");
   }
}
