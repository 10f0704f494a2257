package com.lorlevik.windchill.associativity.dao;

import java.util.Iterator;

import wt.associativity.EquivalenceLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.StandardPersistenceManager;
import wt.util.WTException;

/**
 * Hands out equivalence identifiers. A new identifier comes from the equivalence identifier
 * sequence, so an identifier once handed out is not handed out again (links of deleted
 * equivalences may still be named by consumption links); values held by stored links are passed
 * over, so identifiers stay unique across the links of the store.
 */
public class EquivalenceLinkDAO {
   static final String EQUIVALENCE_IDENTIFIER_SEQUENCE = "EQUIVALENCE_IDENTIFIER_SEQUENCE";

   /**
    * Synchronized on the instance, which AssociativeModule binds as a singleton, so concurrent
    * calls in one JVM scan and draw in turn.
    */
   public synchronized void setNewEquivalenceId(EquivalenceLink link) throws WTException {
      int highest = 0;
      // Scans every stored link for the highest identifier in use.
      for (Iterator<Persistable> it = StandardPersistenceManager.getStore().all(EquivalenceLink.class).iterator(); it.hasNext();) {
         highest = Math.max(highest, ((EquivalenceLink) it.next()).getEquivalenceIdentifier());
      }
      long next;
      // Sequence values at or below the stored highest are drawn and discarded. For example, with
      // a highest of 40 and a sequence yielding 38, 39, 40 and 41, the first three are skipped and
      // 41 is used.
      do {
         next = PersistenceHelper.manager.getNextSequence(EQUIVALENCE_IDENTIFIER_SEQUENCE);
      } while (next <= highest);
      link.setEquivalenceIdentifier((int) next);
   }

   /**
    * The given identifier is set with no check against stored links or the sequence.
    */
   public void setEquivalenceId(EquivalenceLink link, int equivalenceId) {
      link.setEquivalenceIdentifier(equivalenceId);
   }
}
