package wt.associativity;

import wt.util.WTException;

/**
 * Decides whether an equivalence link may be created, updated or deleted; each check throws a
 * WTException (which vetoes the change) when it may not. Looked up per object through
 * {@link BomDelegateFactory}.
 */
public interface EquivalenceBasicControlDelegate {
   /**
    * Each check allows the change by returning normally; there is no boolean result.
    */
   void canBeDeleted(EquivalenceLink link) throws WTException;

   void canBeCreated(EquivalenceLink link) throws WTException;

   void canBeUpdated(EquivalenceLink link) throws WTException;
}
