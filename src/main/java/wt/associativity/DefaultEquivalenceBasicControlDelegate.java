/*
 * Validates equivalence links before they are created, updated or deleted, and signals refusal by
 * throwing WTException with a resource key and the link's "downstream->upstream" identity.
 * canBeCreated runs three checks in order: no link from an object to itself in the same context,
 * no existing link with the same ends and contexts, and the upstream view must be a parent of the
 * downstream view. canBeUpdated and canBeDeleted only require MODIFY access on the downstream
 * object. Serialization carries only a version marker, checked on read.
 */
package wt.associativity;

import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.List;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.ObjectReference;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewReference;

public class DefaultEquivalenceBasicControlDelegate
		implements EquivalenceBasicControlDelegate, Externalizable
{
	private static final String RESOURCE = "wt.associativity.associativityResource";
	private static final String CLASSNAME = DefaultEquivalenceBasicControlDelegate.class.getName();

	static final long serialVersionUID = 1L;

	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

	/**
	 * No instance state, so only the version long is written.
	 */
	public void writeExternal(ObjectOutput output)
			throws IOException

	{
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	/**
	 * Any stream version other than EXTERNALIZATION_VERSION_UID throws InvalidClassException
	 * quoting both values.
	 */
	public void readExternal(ObjectInput input)
			throws IOException, ClassNotFoundException
	{
		long serializedVId = input.readLong();
		if (serializedVId == EXTERNALIZATION_VERSION_UID)
			return;
		else
			throw new InvalidClassException(CLASSNAME,
					"Local class not compatible: stream classdesc externalizationVersionUID="
							+ serializedVId + " local class externalizationVersionUID="
							+ EXTERNALIZATION_VERSION_UID);
	}

	public void canBeCreated(EquivalenceLink equivalence)
			throws WTException
	{
		Iterated downstream = equivalence.getDownstream();
		View downContext = equivalence.getDownstreamContext();
		View upContext = equivalence.getUpstreamContext();
		Iterated upstream = equivalence.getUpstream();

		// A link whose two ends are the same object in equal contexts is rejected with key "6".
		if ((EquivalenceLink.areContextsEqual(downContext, upContext)) && (downstream.equals(upstream)))
		{
			Object[] msgs = { equivalence.getDownstream().getIdentity() + "->" + equivalence.getUpstream().getIdentity() };
			throw new WTException("wt.associativity.associativityResource", "6", msgs);
		}

		// A one-by-one view array; when upContext is null its single slot stays null.
		ViewReference[][] dNCviews = new ViewReference[1][1];
		if (upContext != null)
		{
			dNCviews[0][0] = ViewReference.newViewReference(upContext);
		}
		// Looks up links already found for the downstream object, passing the upstream view as the
		// only entry of the view array.
		QueryResult[] qr = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[]
		{ ObjectReference.newObjectReference(downstream) }, null, (ViewReference[][])null, dNCviews, false, -1, false, false, TypeFilter.includeAll(new Class[]{WTPart.class})));

		// reject a link that already exists with the same ends and contexts
		while (qr[0].hasMoreElements())
		{
			EquivalenceLink childLink = (EquivalenceLink)qr[0].nextElement();
			// A duplicate needs both contexts equal and the same upstream object; it fails with
			// key "7".
			if ((EquivalenceLink.areContextsEqual(downContext, childLink.getDownstreamContext())) && (EquivalenceLink.areContextsEqual(upContext, childLink.getUpstreamContext())) && (upstream.equals(childLink.getUpstream())))
			{
				Object[] msgs = { equivalence.getDownstream().getIdentity() + "->" + equivalence.getUpstream().getIdentity() };
				throw new WTException("wt.associativity.associativityResource", "7", msgs);
			}

		}

		// the upstream view must be a parent of the downstream view
		if ((upContext instanceof View) && (downContext instanceof View))
			if (!EquivalenceLink.areContextsEqual(downContext, upContext))

			{
				View[] views = ViewHelper.service.getAllParents((View)downContext);
				List viewList = Arrays.asList(views);
				if (!viewList.contains(upContext))
				{
					Object[] msgs = { ((View)upContext).getIdentity(), ((View)downContext).getIdentity(), equivalence.getDownstream().getIdentity() + "->" + equivalence.getUpstream().getIdentity() };
					throw new WTException("wt.associativity.associativityResource", "9", msgs);
				}
			}
	}

	/**
	 * Only the downstream object is checked for MODIFY; failure uses key "2".
	 */
	public void canBeDeleted(EquivalenceLink equivalence)
			throws WTException
	{
		if (!AccessControlHelper.manager.checkAccess(equivalence.getDownstream(), AccessPermission.MODIFY))
		{
			Object[] msgs = { equivalence.getDownstream().getIdentity() + "->" + equivalence.getUpstream().getIdentity() };
			throw new WTException("wt.associativity.associativityResource", "2", msgs);
		}
	}

	/**
	 * Same MODIFY check on the downstream object as deletion, reported with key "3".
	 */
	public void canBeUpdated(EquivalenceLink equivalence)
			throws WTException

	{
		if (!AccessControlHelper.manager.checkAccess(equivalence.getDownstream(), AccessPermission.MODIFY))
		{
			Object[] msgs = { equivalence.getDownstream().getIdentity() + "->" + equivalence.getUpstream().getIdentity() };
			throw new WTException("wt.associativity.associativityResource", "3", msgs);
		}
	}
}
