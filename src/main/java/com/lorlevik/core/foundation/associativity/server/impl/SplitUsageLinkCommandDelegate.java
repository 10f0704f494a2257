/*
 * Splits a part usage link by a quantity. The link and each listed occurrence are refreshed from
 * their identifiers, and the occurrences are collected into a WTArrayList.
 * WTAssociativityHelper.splitUsageLink then runs, and its return value is turned into a
 * TypeInstance with the command's filter and locale. That TypeInstance is stored as the command's
 * result, and the same command object is returned.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.SplitUsageLinkCommand;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import wt.associativity.WTAssociativityHelper;
import wt.fc.collections.WTArrayList;
import wt.part.PartUsesOccurrence;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class SplitUsageLinkCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable
{
  protected Command doExecution(Command command)
    throws CommandException
  {
    try
    {
      WTArrayList occurrenceList = new WTArrayList();
      SplitUsageLinkCommand splitCommand = (SplitUsageLinkCommand)command;
      TypeInstance source = splitCommand.getSource();
      double quantity = splitCommand.getQuantity();
      ArrayList occurrenceTiis = splitCommand.getPartUsageOccurrences();
      WTPartUsageLink usageLink = (WTPartUsageLink)ServerCommandDelegateUtility.refresh((TypeInstanceIdentifier)source.getIdentifier());
      Iterator iterator = occurrenceTiis.iterator();
      while (iterator.hasNext())
      {
        TypeInstanceIdentifier occurrenceTii = (TypeInstanceIdentifier)iterator.next();
        // Each identifier must refresh to a PartUsesOccurrence; a wrong type raises
        // ClassCastException, which the last catch wraps in a CommandException.
        occurrenceList.add((PartUsesOccurrence)ServerCommandDelegateUtility.refresh(occurrenceTii));
      }
      TypeInstance result = doPrepareEntityCommand(WTAssociativityHelper.service.splitUsageLink(quantity, usageLink, occurrenceList), splitCommand.getFilter(), splitCommand.getLocale());
      splitCommand.setResult(result);
    }
    catch (WTException wtException)
    {
      // A WTException leaves as an unchecked WTRuntimeException, not a CommandException, because
      // sibling catch blocks do not catch each other's throws. When the WTException has a cause,
      // only that cause's localized message is kept.
      if (wtException.getCause() != null)
        throw new WTRuntimeException(wtException.getCause().getLocalizedMessage());
      throw new WTRuntimeException(wtException);
    }
    catch (Exception exception)
    {
      throw new CommandException(exception);
    }
    return command;
  }
}
