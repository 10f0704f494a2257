// Stand-in for the platform's persistence manager (the type of PersistenceHelper.manager): save,
// modify, delete, refresh, find and navigate over the in-memory store; named sequences.
package wt.fc;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.util.WTException;

public interface PersistenceManager {
   Persistable save(Persistable object) throws WTException;

   WTCollection save(WTCollection objects) throws WTException;

   Persistable modify(Persistable object) throws WTException;

   WTCollection modify(WTCollection objects) throws WTException;

   Persistable delete(Persistable object) throws WTException;

   WTSet delete(WTCollection objects) throws WTException;

   Persistable refresh(Persistable object) throws WTException;

   QueryResult find(wt.pds.StatementSpec spec) throws WTException;

   void find(wt.query.NavigateSpec spec, SourceLinkMapResultProcessor processor) throws WTException;

   QueryResult navigate(Persistable object, String role, Class linkClass) throws WTException;

   QueryResult navigate(Persistable object, String role, Class linkClass, boolean onlyOtherSide) throws WTException;

   /** The next value of the named database sequence: a value once handed out is not handed out again. */
   long getNextSequence(String sequenceName) throws WTException;
}
