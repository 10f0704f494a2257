/*
 * Copies the equivalence links found for an upstream iteration so that the same associations exist
 * for a downstream iteration. Each pass queries existing links, duplicates them, re-points the
 * downstream end and sometimes the downstream view context, then hands a map of original to
 * duplicate to copyLink in one batch. The single-object method can also copy the links of child
 * parts resolved through config specs, validating them with an EquivalenceBasicControlDelegate and
 * removing duplicates first. The array method does the same for several parallel inputs and
 * reports which ones got at least one copied link. Serialization carries only a version marker.
 */
package wt.associativity;

import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTValuedHashMap;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.config.ConfigHelper;
import wt.vc.views.View;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;

public class DefaultCopyEquivalenceLinkForwardDelegate
		implements CopyEquivalenceLinkForwardDelegate, Externalizable
{
	/**
	 * Used as the class name reported in InvalidClassException when the stream version does not
	 * match.
	 */
	private static final String CLASSNAME = DefaultCopyEquivalenceLinkForwardDelegate.class.getName();

	static final long serialVersionUID = 1L;

	/**
	 * The only value written by writeExternal; readExternal requires an exact match with it.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

	private static final Logger log;

	/**
	 * The logger is obtained at class load; a failure is rethrown as ExceptionInInitializerError
	 * so the class fails to initialize rather than running with a null log.
	 */
	static
	{
		try
		{
			log = LogR.getLogger(DefaultCopyEquivalenceLinkForwardDelegate.class.getName());
		}
		catch (Exception e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * The delegate holds no instance state, so its serialized form is just the version long.
	 */
	public void writeExternal(ObjectOutput output)
			throws IOException
	{
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	/**
	 * Reads the long written by writeExternal; any other value throws InvalidClassException
	 * quoting both the stream value and the local one.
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

	/**
	 * Works in two batches: first the upstream's own links re-pointed at downstream, then, only
	 * when childOccLinks is set and holder has config specs, the links of each child's configured
	 * iteration. WTException is printed and rethrown; WTPropertyVetoException from the setters is
	 * printed and wrapped in WTException.
	 */
	public void copyEquivalenceLinkForward(Iterated upstream, Iterated downstream, NCServerHolder holder,
			boolean childOccLinks, boolean changeViews)
			throws WTException
	{
		log.debug("in copyEquivalenceLinkForward of " + getClass().getName());
		try
		{
			QueryResult[] results;
			// Only one reference is queried, so only index 0 of the result array is read; the type
			// filter admits WTPart.
			results = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[]
			{ ObjectReference.newObjectReference(upstream) }, null, (ViewReference[][])null, (ViewReference[][])null, false, -1, false, false, TypeFilter.includeAll(new Class[]{WTPart.class})));

			// Keyed by the original link and valued by its duplicate, the map shape copyLink takes
			// for a batch copy.
			WTValuedHashMap equivalenceHash = new WTValuedHashMap();
			if ((results != null) && (results.length > 0) && (results[0].hasMoreElements()))
			{
				wt.vc.views.ViewReference viewRef;
				while (results[0].hasMoreElements())
				{
					EquivalenceLink childEquivLink = (EquivalenceLink)results[0].nextElement();
					// The duplicate keeps the original's upstream end and contexts; only the
					// downstream end and possibly the downstream context are changed below.
					EquivalenceLink duplicateEquivLink = (EquivalenceLink)childEquivLink.duplicate();

					duplicateEquivLink.setDownstream(downstream);
					// The downstream context is replaced with the downstream's view only when
					// views change and that view differs from the upstream context; otherwise the
					// original downstream context stays.
					if ((changeViews) && ((downstream instanceof ViewManageable)))
					{
						viewRef = duplicateEquivLink.getUpstreamContextRef();
						ViewReference downContextRef = ((ViewManageable)downstream).getView();
						if (!EquivalenceLink.areContextsEqual(viewRef, downContextRef))
							duplicateEquivLink.setDownstreamContextRef(downContextRef);
					}
					equivalenceHash.put(childEquivLink, duplicateEquivLink);
				}

			}

			// No persistence call is made when the upstream has no links.
			if (!equivalenceHash.isEmpty())
				PersistenceServerHelper.manager.copyLink(equivalenceHash);
			WTValuedHashMap occurenceEquivalenceHash = new WTValuedHashMap();

			// Config specs are required because each child master is turned into a concrete
			// iteration through them.
			if ((childOccLinks) && (NCServerHolder.doesNavigationCriteriaContainConfigSpecs(holder)))
			{
				QueryResult childParts = PersistenceHelper.manager.navigate(upstream, "uses", WTPartUsageLink.class);
				while (childParts.hasMoreElements())
				{
					WTPartMaster childWTPartMaster = (WTPartMaster)childParts.nextElement();
					QueryResult childIterations = ConfigHelper.service
							.filteredIterationsOf(childWTPartMaster, holder
									.getNavigationCriteria().getConfigSpecs());
					// A child master with no iteration matching the config specs is skipped.
					if (!childIterations.hasMoreElements())
					{
						continue;
					}
					// Only the first iteration returned by the config-spec filter is used for each
					// child master.
					WTPart childPart = (WTPart)childIterations.nextElement();

					results = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(new ObjectReference[]
					{ ObjectReference.newObjectReference(childPart) }, null, (ViewReference[][])null, (ViewReference[][])null, false, -1, false, false, TypeFilter.includeAll(new Class[]{WTPart.class})));

					if ((results == null) || (results.length == 0) || (!results[0].hasMoreElements()))
					{
						continue;
					}
					// A control delegate is chosen per child part and checks every duplicated link
					// of that child before it is queued.
					BomDelegateFactory dFactory = new BomDelegateFactory();
					EquivalenceBasicControlDelegate equivalenceControlDelegate = dFactory
							.getEquivalenceBasicControlDelegate(childPart);

					while (results[0].hasMoreElements())
					{
						EquivalenceLink occLink = (EquivalenceLink)results[0].nextElement();
						// links already pointing into the downstream view are not copied
						if (occLink.getDownstreamContext().getName()
								.equalsIgnoreCase(((WTPart)downstream).getView().getName())) {
							continue;
						}
						EquivalenceLink duplicateOccEquivLink = (EquivalenceLink)occLink
								.duplicate();
						// The copy is attached to the child part itself, not to the downstream
						// passed in.
						duplicateOccEquivLink.setDownstream(childPart);
						if ((changeViews) && ((downstream instanceof ViewManageable)))
						{
							ViewReference viewRef = duplicateOccEquivLink.getUpstreamContextRef();
							ViewReference downContextRef = ((ViewManageable)downstream).getView();
							if (!EquivalenceLink.areContextsEqual(viewRef, downContextRef))
							{
								duplicateOccEquivLink.setDownstreamContextRef(downContextRef);
							}
						}
						// A link rejected by canBeCreated is logged and skipped; the child's other
						// links are still processed.
						try
						{
							equivalenceControlDelegate.canBeCreated(duplicateOccEquivLink);
						}
						catch (WTException wtEx)
						{
							log.error(wtEx);
							continue;
						}
						occurenceEquivalenceHash.put(occLink, duplicateOccEquivLink);
					}
				}
			}
			WTValuedHashMap equivalenceLinkHash = new WTValuedHashMap();
			if (!occurenceEquivalenceHash.isEmpty())
			{
				// Keys and values are taken from the same map into arrays and paired by index, so
				// key i is the original of value i.
				Set keySet = occurenceEquivalenceHash.keySet();
				EquivalenceLink[] occEquivLinkkeys = new EquivalenceLink[keySet.size()];
				keySet.toArray(occEquivLinkkeys);
				Collection collection = occurenceEquivalenceHash.values();
				EquivalenceLink[] occEquivLinkValues = new EquivalenceLink[collection.size()];
				collection.toArray(occEquivLinkValues);

				// drop duplicates with the same ends and contexts before copying
				for (int i = 0; i < occEquivLinkValues.length; i++)
				{
					for (int j = i + 1; j < occEquivLinkValues.length; j++)
						if ((occEquivLinkValues[i] != null) && (occEquivLinkValues[j] != null) && (occEquivLinkValues[i].getUpstream().equals(occEquivLinkValues[j].getUpstream())) && (occEquivLinkValues[i].getDownstream().equals(occEquivLinkValues[j].getDownstream())) && (occEquivLinkValues[i].getUpstreamContext().getName().equalsIgnoreCase(occEquivLinkValues[j].getUpstreamContext().getName())) && (occEquivLinkValues[i].getDownstreamContext().getName().equalsIgnoreCase(occEquivLinkValues[j].getDownstreamContext().getName())))
						{
							occEquivLinkValues[j] = null;
						}
					// Entry i is added only after the inner loop has nulled its later matches.
					if ((occEquivLinkValues[i] != null) && (occEquivLinkkeys[i] != null))
						equivalenceLinkHash.put(occEquivLinkkeys[i], occEquivLinkValues[i]);
				}
				PersistenceServerHelper.manager.copyLink(equivalenceLinkHash);
			}
		}
		catch (WTException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch (WTPropertyVetoException e)
		{
			e.printStackTrace();
			throw new WTException(e);
		}
	}

	/**
	 * Arrays are parallel by index: upstream[i] is copied to newNodes[i], holder[i] supplies its
	 * expansion views and visitedContext[i] its downstream context. duplicated[i] is true when at
	 * least one link for upstream[i] passed canBeCreated; any exception is logged and wrapped in
	 * WTException.
	 */
	public boolean[] copyEquivalenceLinkForward(Iterated[] upstream, Iterated[] newNodes, NCServerHolder[] holder,
			ViewReference[] visitedContext)
			throws WTException
	{
		log.debug("copyEquivalenceLinkForward(): [Start]");

		boolean[] duplicated = new boolean[upstream.length];

		try
		{
			QueryResult[] results;
			ObjectReference[] upstreamObjs = convertPersistableToObjectReferences(upstream);
			ViewReference[][] expContextViewRef = new ViewReference[upstreamObjs.length][];

			// Each upstream's expansion views come from its own holder and are passed to the query
			// as a per-object view array.
			for (int i = 0; i < upstream.length; i++)
			{
				View[] curExpContexts = IteratedNavigationCriteriaHelper.service.getExpansionCriteriaViews(holder[i]);
				expContextViewRef[i] = WTAssociativityHelper.convertViewsToViewReferences(curExpContexts);
			}

			results = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult(WTAssociativityHelper.service.findAndFilterEquivalent(upstreamObjs, null, expContextViewRef, (ViewReference[][])null, false, -1, false, false, TypeFilter.includeAll(new Class[]{WTPart.class})));

			WTValuedHashMap equivalenceHash = new WTValuedHashMap();
			if ((results != null) && (results.length > 0))
			{
				// Result set i is treated as belonging to upstream[i], so its duplicates go to
				// newNodes[i].
				for (int i = 0; i < results.length; i++)
				{
					while (results[i].hasMoreElements())
					{
						EquivalenceLink childEquivLink = (EquivalenceLink)results[i].nextElement();
						EquivalenceLink duplicateEquivLink = (EquivalenceLink)childEquivLink.duplicate();

						duplicateEquivLink.setDownstream(newNodes[i]);
						// Unlike the single-object form, the downstream context is reset whenever
						// visitedContext[i] differs from the upstream context, with no changeViews
						// flag.
						if (!EquivalenceLink.areContextsEqual(duplicateEquivLink.getUpstreamContextRef(),
								visitedContext[i]))
						{
							duplicateEquivLink.setDownstreamContextRef(visitedContext[i]);
						}
						// The delegate is looked up from upstream[i] for each link in the loop.
						BomDelegateFactory dFactory = new BomDelegateFactory();
						EquivalenceBasicControlDelegate equivalenceControlDelegate = dFactory
								.getEquivalenceBasicControlDelegate(upstream[i]);
						try
						{
							equivalenceControlDelegate.canBeCreated(duplicateEquivLink);
						}
						catch (WTException wtEx)
						{
							log.error(wtEx);
							continue;
						}

						equivalenceHash.put(childEquivLink, duplicateEquivLink);
						// Stays false when upstream[i] had no links or every link was rejected.
						duplicated[i] = true;
					}
				}
			}
			if (!equivalenceHash.isEmpty())
			{
				PersistenceServerHelper.manager.copyLink(equivalenceHash);
			}
		}
		catch (Exception ex) {
			log.error("Error while duplicating equivalent links", ex);
			throw new WTException(ex);
		}
		log.debug("copyEquivalenceLinkForward(): [Start]");
		return duplicated;
	}

	/**
	 * Builds one ObjectReference per element in the same order, since the equivalence query takes
	 * references.
	 */
	private ObjectReference[] convertPersistableToObjectReferences(Persistable[] perObj)
			throws WTException
	{
		ObjectReference[] objRefs = new ObjectReference[perObj.length];
		for (int i = 0; i < perObj.length; i++) {
			objRefs[i] = ObjectReference.newObjectReference(perObj[i]);
		}
		return objRefs;
	}
}
