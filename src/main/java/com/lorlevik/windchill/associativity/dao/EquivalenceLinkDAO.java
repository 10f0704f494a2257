package com.lorlevik.windchill.associativity.dao;

import java.util.Iterator;

import wt.associativity.EquivalenceLink;
import wt.fc.Persistable;
import wt.fc.StandardPersistenceManager;

/**
 * Hands out equivalence identifiers. A new identifier is one more than the highest identifier any
 * stored equivalence link holds, so identifiers stay unique across the links of the store.
 */
public class EquivalenceLinkDAO {
   public synchronized void setNewEquivalenceId(EquivalenceLink link) {
      int highest = 0;
      for (Iterator<Persistable> it = StandardPersistenceManager.getStore().all(EquivalenceLink.class).iterator(); it.hasNext();) {
         highest = Math.max(highest, ((EquivalenceLink) it.next()).getEquivalenceIdentifier());
      }
      link.setEquivalenceIdentifier(highest + 1);
   }

   public void setEquivalenceId(EquivalenceLink link, int equivalenceId) {
      link.setEquivalenceIdentifier(equivalenceId);
   }
}
