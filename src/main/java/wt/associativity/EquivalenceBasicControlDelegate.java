package wt.associativity;

import java.util.*;

public interface EquivalenceBasicControlDelegate {
   void canBeDeleted(EquivalenceLink a0) throws wt.util.WTException;
   void canBeCreated(EquivalenceLink a0) throws wt.util.WTException;
   void canBeUpdated(EquivalenceLink a0) throws wt.util.WTException;
}
