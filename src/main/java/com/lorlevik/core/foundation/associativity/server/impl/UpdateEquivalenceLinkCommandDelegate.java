/*
 * Updates the equivalence links found for a part and attaches them to the part's TypeInstance. The
 * part is refreshed from the command source. findAndFilterEquivalent is called with a latest
 * config spec and a WTPart type filter. Each link returned is updated with updateLink(link, true)
 * and converted to a TypeInstance. Its upstream identifier is put on it under an upstream
 * association. It is then merged into the source TypeInstance under a part-to-downstream
 * association. The source TypeInstance, with all links merged, becomes the command result.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.UpdateEquivalenceLinkCommand;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.io.Serializable;
import java.util.Iterator;

import wt.associativity.EquivalenceLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectReference;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.views.ViewReference;

public class UpdateEquivalenceLinkCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable {

  /**
   * All exceptions are printed and rethrown, so the caller does not get the command back without
   * its result.
   */
  protected Command doExecution(Command cmd) throws CommandException {

    try {
      UpdateEquivalenceLinkCommand eqLinkCommand = (UpdateEquivalenceLinkCommand) cmd;

      TypeInstance source_ti = eqLinkCommand.getSource();

      TypeInstanceIdentifier key = (TypeInstanceIdentifier) source_ti.getIdentifier();
      WTPart partObj = (WTPart) ServerCommandDelegateUtility.refresh(key);

      WTCollection coll = new WTArrayList();

      QueryResult[] qResArray = WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[] { ObjectReference.newObjectReference(partObj) }, NCServerHolder.makeForLatestConfigSpec(), (ViewReference[][]) null, (ViewReference[][]) null, false, 0, false,
          false, TypeFilter.includeAll(WTPart.class));

      // Only the first result set of the returned array is read; a null, empty or exhausted result
      // leaves the collection empty, and the unchanged source is returned as the result.
      if (qResArray != null && qResArray.length > 0 && qResArray[0].hasMoreElements()) {
        coll.addAll(qResArray[0]);
      }
      
      for (Iterator itr = coll.persistableIterator(); itr.hasNext();) {
        EquivalenceLink link = (EquivalenceLink) itr.next();
        EquivalenceLink refreshedLink = WTAssociativityHelper.service.updateLink(link, true);
        
        TypeInstance ti = doPrepareEntityCommand(refreshedLink, eqLinkCommand.getFilter(), eqLinkCommand.getLocale());
        TypeInstanceIdentifier linkTii = (TypeInstanceIdentifier) ti.getIdentifier();
        // The upstream object is converted with the same filter and locale, but only its
        // identifier is kept.
        TypeInstanceIdentifier upstreamTii = (TypeInstanceIdentifier) doPrepareEntityCommand(refreshedLink.getUpstream(), eqLinkCommand.getFilter(), eqLinkCommand.getLocale()).getIdentifier();
        // The association runs from the link to its upstream object, and the next line stores the
        // upstream identifier as its value inside the link's TypeInstance.
        AssociationIdentifier innerUpstreamEquivalenceToPartAi = AssociativityHelper.UPSTREAM_EQUIVALENCE_TO_PART_ATI.newAssociationIdentifier(linkTii, upstreamTii);
        ti.put(innerUpstreamEquivalenceToPartAi, upstreamTii);
        // The merge key runs from the part's identifier to the link's identifier, so each link is
        // attached to the source under its own association.
        source_ti.merge(ti, AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI.newAssociationIdentifier(key, linkTii));
      }

      eqLinkCommand.setResult(source_ti);
    } catch (WTException wtE) {
      // Each exception type is printed to standard error and then wrapped in a CommandException;
      // the three catch blocks differ only in the type they match.
      wtE.printStackTrace();
      throw new CommandException(wtE);
    } catch (WTPropertyVetoException wtPvE) {
      wtPvE.printStackTrace();
      throw new CommandException(wtPvE);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e);
    }

    return cmd;
  }

}
