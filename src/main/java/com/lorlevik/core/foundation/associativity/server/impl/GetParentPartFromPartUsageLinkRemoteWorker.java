/*
 * Remote worker that reads a part usage link identifier from the HashMap argument under
 * "usage_tii", refreshes the link, and returns the type instance identifier of the part that uses
 * it. A missing key, or a link that refreshes to null, returns null instead of throwing. An
 * argument that is not a HashMap fails the cast.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import java.util.HashMap;

import wt.part.WTPartUsageLink;

public class GetParentPartFromPartUsageLinkRemoteWorker
  extends RemoteWorker
{
  public Object doWork(Object argument)
    throws Exception
  {
    TypeInstanceIdentifier usageIdentifier = (TypeInstanceIdentifier)((HashMap)argument).get("usage_tii");
    if (usageIdentifier == null) {
      return null;
    }
    WTPartUsageLink usageLink = (WTPartUsageLink)ServerCommandDelegateUtility.refresh(usageIdentifier);
    if (usageLink == null) {
      return null;
    }
    TypeInstanceIdentifier parentIdentifier = TypeIdentifierUtility.getTypeInstanceIdentifier(usageLink.getUsedBy());
    return parentIdentifier;
  }
}
