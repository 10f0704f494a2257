/*
 * Performs a server-side copy-over from source type instances to target type instances, driven by
 * a parameter map. doWork reads the required source and target arrays and optional settings, then
 * fills a CopyOverData. A delegate chosen for the first target's type copies the values. It then
 * either saves each target and returns the saved instances or returns the targets as given.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandHelper;
import com.lorlevik.core.foundation.associativity.CopyOverDelegate;
import com.lorlevik.core.foundation.associativity.CopyOverDelegateFactory;
import com.lorlevik.core.foundation.associativity.CopyOverHelper;
import com.lorlevik.core.foundation.associativity.GetCopyOverAttributesAndAssociationsRemoteWorkerHelper;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class GetCopyOverAttributesAndAssociationsRemoteWorker extends RemoteWorker implements GetCopyOverAttributesAndAssociationsRemoteWorkerHelper
{

	private static final Logger logger = LogR.getLogger(GetCopyOverAttributesAndAssociationsRemoteWorker.class.getName());

	@Override
	public Object doWork(Object parameters) throws Exception
	{
		logger.debug("in GetCopyOverAttributesAndAssociationsRemoteWorker");
		// The parameters must arrive as a HashMap keyed by these strings; SOURCE_TIs and
		// TARGET_TIs are required, and every other key is optional and ignored unless it holds the
		// expected type.
		HashMap params = (HashMap) parameters;
		Object sourceObj = params.get("SOURCE_TIs");
		Object targetObj = params.get("TARGET_TIs");
		Object oldSourceObj = params.get("OLD_SOURCE_TIs");

		if (sourceObj != null && targetObj != null)
		{
			TypeInstance[] sourceTIs = (TypeInstance[]) params.get("SOURCE_TIs");

			TypeInstance[] targetTIs = (TypeInstance[]) params.get("TARGET_TIs");
			TypeInstance[] oldSourceTIs = null;
			if (oldSourceObj != null)
			{
				oldSourceTIs = (TypeInstance[]) params.get("OLD_SOURCE_TIs");
			}

			// Defaults apply when a key is missing or holds another type: context CREATE, and
			// false for each of the three flags.
			String context = "CREATE";
			Object contextObj = params.get("CONTEXT");
			if (contextObj != null && contextObj instanceof String)
			{
				context = (String) contextObj;
			}

			boolean saveAssociationTI = false;
			Object saveAssociationsObj = params.get("SAVE_ASSOCIATIONS");
			if (saveAssociationsObj != null && saveAssociationsObj instanceof Boolean)
			{
				saveAssociationTI = (Boolean) saveAssociationsObj;
			}

			boolean saveTargetTI = false;
			Object saveTargetObj = params.get("SAVE_TARGET_TI");
			if (saveTargetObj != null && saveTargetObj instanceof Boolean)
			{
				saveTargetTI = (Boolean) saveTargetObj;
			}
			boolean isEquivalentLinkNew = false;
			Object equivalentLinkNewObj = params.get("IS_EQUIVALENTLINK_NEW");
			if (equivalentLinkNewObj != null && equivalentLinkNewObj instanceof Boolean)
			{
				isEquivalentLinkNew = (Boolean) equivalentLinkNewObj;
			}

			Object serviceNameObj = params.get("COPY_OVER_SERVICE_NAME");

			CopyOverDelegateFactory factory = new CopyOverDelegateFactory();
			if (serviceNameObj != null && serviceNameObj instanceof String)
			{
				factory.setServiceCopyOverServiceName((String) serviceNameObj);
			}
			// The delegate is chosen from the first target's definition identifier only, so
			// targetTIs must be non-empty and one delegate handles every target; a given service
			// name is set on the factory before the choice.
			CopyOverDelegate delegate = factory.getCopyOverDelegate(targetTIs[0].getIdentifier().getDefinitionIdentifier(), null);

			// the delegate does not save the targets; they are saved below when requested
			CopyOverHelper.CopyOverData data = new CopyOverHelper.CopyOverData();
			data.context = context;
			data.copyOverAssociations = saveAssociationTI;
			// Forcing this to false keeps saving in the loop below, which runs only after the
			// copy-over has finished on all targets.
			data.saveTargetTI = false;
			data.isEquivalentLinkNew = isEquivalentLinkNew;

			delegate.copyOver(sourceTIs, targetTIs, oldSourceTIs, data);
			if (saveTargetTI)
			{
				// Each target is saved separately and the saved instance goes to the same index,
				// so the returned array matches targetTIs in order and length.
				final TypeInstance[] newTargetTIs = new TypeInstance[targetTIs.length];
				for (int i = 0; i < targetTIs.length; ++i)
				{
					newTargetTIs[i] = CommandHelper.save(targetTIs[i]);
				}
				return newTargetTIs;
			}
			else
			{
				return targetTIs;
			}

		}
		else
		{
			// Missing source or target input fails with a bare Exception that carries no message.
			throw new Exception();
		}
	}
}
