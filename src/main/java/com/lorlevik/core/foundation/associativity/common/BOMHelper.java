package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.IllegalContentException;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;
import com.lorlevik.core.meta.type.common.TypeInstanceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.associativity.LightWeightPath;
import wt.log4j.LogR;
import wt.util.WTMessage;

/**
 * Static helpers for equivalence and consumption link type instances and for walking association
 * paths. Every path walk here starts at the outermost association and follows getContext toward
 * the root, so anything gathered along a path comes out leaf-first.
 */
public class BOMHelper {

	/**
	 * Paste-as values are stored as Integer objects and compared with equals, as in
	 * setDownstreamContainer, so comparing by value is safe here.
	 */
	public final static Integer PASTE_AS_SAME = new Integer(0);
	public final static Integer PASTE_AS_NEW_BRANCH = new Integer(1);
	public final static Integer PASTE_AS_DUPLICATE = new Integer(2);
	public final static Integer PASTE_AS_NA = new Integer(3);
	public final static Integer PASTE_AS_DO_NOT_PASTE = new Integer(4);

	public static final int DOWNSTREAM = 1;
	public static final int UPSTREAM = 0;

	private static final String CLASS_RESOURCE = "com.lorlevik.core.foundation.associativity.common.BOMHelperRB";
	private static final String GET_NEAREST_EQUIVALENT_CONSUMABLE_ANCESTOR_REMOTE_WORKER = "com.lorlevik.core.foundation.associativity.common.GetNearestEquivalentConsumableAncestorRemoteWorker";
	private static final String GET_COMMON_EQUIVALENT_CONTEXT_REMOTE_WORKER = "com.lorlevik.core.foundation.associativity.common.GetCommonEquivalentContextRemoteWorker";
	private static final String VALIDATE_PARTS_BELONG_TO_SAME_BOM_REMOTE_WORKER = "com.lorlevik.core.foundation.associativity.server.impl.ValidatePartsBelongToSameBomRemoteWorker";
	private static final String CREATE_OCURRENCE_LINKS_FROM_USAGE_LINKS = "com.lorlevik.core.foundation.associativity.common.CreateOccurrenceLinksFromUsageLinksRemoteWorker";
	private static final Logger logger = LogR.getLogger(BOMHelper.class.getName());

	public BOMHelper() {
	}

	/**
	 * This map is used to cache the type instances of rows, keyed by their upstream part identifier.
	 */
	public static HashMap<TypeInstanceIdentifier, TypeInstance> rowTIsMap = new HashMap<TypeInstanceIdentifier, TypeInstance>();

	
	/**
	 * This method will return the consumable status in a user-friendly way.
	 * 
	 * @param consumptionStatus -
	 *            The constant integer representation of consumption status.
	 * @param locale -
	 *            The locale object to get the appropriate resource bundle.
	 * 
	 * @return String - The internationalized version of the consumption status code.
	 */
	public static String getLocalizedConsumptionStatus(int consumptionStatus, Locale locale) {
		// Status codes other than 0, 1 and 2, negatives included, fall through to the default
		// message key.
		switch (consumptionStatus) {
		case 0:
			return WTMessage.getLocalizedMessage(CLASS_RESOURCE, "2", null);
		case 1:
			return WTMessage.getLocalizedMessage(CLASS_RESOURCE, "3", null);
		case 2:
			return WTMessage.getLocalizedMessage(CLASS_RESOURCE, "4", null);
		default:
			return WTMessage.getLocalizedMessage(CLASS_RESOURCE, "5", null);
		}
	}

	/**
	 * This method will return the equivalent status in a user-friendly way.
	 * 
	 * @param equivalentStatus -
	 *            The constant integer representation of equivalent status.
	 * @param locale -
	 *            The locale object to get the appropriate resource bundle.
	 * 
	 * @return String - The internationalized version of the equivalent status code.
	 */
	public static String getLocalizedEquivalentStatus(int equivalentStatus, Locale locale) {
		// The codes map to message keys out of numeric order: 1 and 2 go to the lower keys and 0
		// to the next one. Any other code falls to the default key.
		switch (equivalentStatus) {
		case 0:
			return WTMessage.getLocalizedMessage(CLASS_RESOURCE, "8", null);
		case 1:
			return WTMessage.getLocalizedMessage(CLASS_RESOURCE, "6", null);
		case 2:
			return WTMessage.getLocalizedMessage(CLASS_RESOURCE, "7", null);
		default:
			return WTMessage.getLocalizedMessage(CLASS_RESOURCE, "9", null);
		}
	}

	/**
	 * Initialize the rowTIsMap for a set of TypeInstances.
	 * 
	 * @param tis -
	 *            The set of type instances for which to cache the attributes.
	 */
	public static void initializeRowTIsMap(TypeInstance[] tis) {

		// A null or empty array leaves the cache untouched.
		if (tis == null || tis.length == 0)
			return;

		// Each upstream part id is read from the row's equivalence link. It may be null, and
		// HashMap accepts a null key.
		TypeInstanceIdentifier[] upstreamPartIds = new TypeInstanceIdentifier[tis.length];
		for (int i = 0; i < tis.length; i++) {
			upstreamPartIds[i] = (TypeInstanceIdentifier) tis[i].get(AssociativityHelper.EQUIVALENCE_LINK_TO_UPSTREAM_PART_ATI);
		}

		initializeRowTIsMap(upstreamPartIds, tis);
	}

	/**
	 * Initialize the rowTIsMap for a set of TypeInstances.
	 * 
	 * @param partIds -
	 *            The list of part identifiers which need to be initialized.
	 * @param tis -
	 *            The list of type instances to cache for the parts.
	 */
	public static void initializeRowTIsMap(TypeInstanceIdentifier[] partIds, TypeInstance[] tis) {

		// partIds must be at least as long as tis, or indexing throws
		// ArrayIndexOutOfBoundsException. Extra partIds are ignored.
		if (tis == null || tis.length == 0 || partIds == null || partIds.length == 0)
			return;

		for (int i = 0; i < tis.length; i++) {
			// The first instance cached for a part wins. A later call with the same part id does
			// not replace it, so a stale entry needs clearRowTIsMap first.
			if (!rowTIsMap.containsKey(partIds[i])) {
				// The map stores the result of clone, not the caller's instance.
				rowTIsMap.put(partIds[i], (TypeInstance) tis[i].clone());
			}
		}
	}

	/**
	 * Clears the rowTIsMap.
	 */
	public static void clearRowTIsMap() {
		rowTIsMap.clear();
	}

	/**
	 * Sets the rowTIsMap.
	 */
	public static void setRowTIsMap(HashMap<TypeInstanceIdentifier, TypeInstance> rowTIsMap) {
		// This replaces the shared map for every caller; later initialize and clear calls act on
		// the new map.
		BOMHelper.rowTIsMap = rowTIsMap;
	}

	/**
	 * Returns the specified AttributeTypeIdentifier value from the rowTIsMap, if available.
	 * Returns null if not found in the map.
	 */
	public static Object getValueFromRowTIsMap(TypeInstance associativeLinkTI, AttributeTypeIdentifier attributeTypeId) {
		// A null link or attribute type yields null rather than an exception.
		if (associativeLinkTI == null || attributeTypeId == null)
			return null;
		TypeInstanceIdentifier parentPartID = (TypeInstanceIdentifier) associativeLinkTI.get(AssociativityHelper.EQUIVALENCE_LINK_TO_UPSTREAM_PART_ATI);

		// The lookup is keyed by the link's upstream part, so rows sharing an upstream part read
		// from the same cached instance.
		if (rowTIsMap.containsKey(parentPartID)) {
			TypeInstance tiInMap = rowTIsMap.get(parentPartID);
			return tiInMap.get(attributeTypeId);
		}
		return null;
	}

	/**
	 * Sets the value of the PasteAs attribute on the provided TypeInstance array.
	 * 
	 * @param tis -
	 *            The instances on which to set the paste as value.
	 * @param value -
	 *            The paste as value to set.
	 * 
	 * @throws Exception
	 */
	public static void setPasteAs(TypeInstance[] tis, int value) throws Exception {
		// Every element must be non-null; there is no null check on the array or its members.
		for (int i = 0; i < tis.length; i++) {
			TypeInstance ti = tis[i];
			AttributeIdentifier pasteAsAI = AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_ATI.newAttributeIdentifier((TypeInstanceIdentifier) ti.getIdentifier());
			ti.put(pasteAsAI, new Integer(value));
			// The attribute is set back to UNCHANGED right after put, so this value is not left in
			// the state put gave it.
			ti.setState(pasteAsAI, State.UNCHANGED);
		}
	}

	/**
	 * Sets the IsEnabled attribute of the PasteAsExists column on the provided TypeInstance array.
	 * 
	 * @param tis -
	 *            The instances on which to set the IsEnabled attribute.
	 * @param value -
	 *            The boolean value of the IsEnabled attribute.
	 * 
	 * @throws Exception
	 */
	public static void setPasteAsExistsIsEnabled(TypeInstance[] tis, boolean value) throws Exception {
		for (int i = 0; i < tis.length; i++) {
			TypeInstance ti = tis[i];
			AttributeIdentifier isEnabledAI = AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_EXISTS_IS_ENABLED_ATI.newAttributeIdentifier((TypeInstanceIdentifier) ti
					.getIdentifier());
			ti.put(isEnabledAI, new Boolean(value));
			// As in setPasteAs, the state is forced to UNCHANGED after the put.
			ti.setState(isEnabledAI, State.UNCHANGED);
		}
	}

	/**
	 * This method receives an equivalence link TI and retrieves the paste as value.
	 * 
	 * @param ti -
	 *            the equivalence link TI.
	 * 
	 * @return Integer -
	 *         The one of the following as paste as value of the link: PASTE_AS_SAME, PASTE_AS_NEW_BRANCH, PASTE_AS_DUPLICATE,
	 *         PASTE_AS_NA, PASTE_AS_DO_NOT_PASTE.
	 * 
	 * @throws Exception
	 */
	public static Integer getPasteAs(TypeInstance ti) throws Exception {
		AttributeIdentifier pasteAsAI = AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_ATI.newAttributeIdentifier((TypeInstanceIdentifier) ti.getIdentifier());
		// Returns null when the attribute was never set. The cast throws if it holds a
		// non-Integer.
		return (Integer) ti.get(pasteAsAI);
	}

	/**
	 * This method receives an equivalence link TI and retrieves the IsEnabled value.
	 * 
	 * @param ti -
	 *            the equivalence link TI.
	 * 
	 * @return Boolean - the IsEnabled value of the PasteAsExists column.
	 */
	public static Boolean getPasteAsExistsIsEnabled(TypeInstance ti) {
		AttributeIdentifier isEnabledAI = AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_EXISTS_IS_ENABLED_ATI.newAttributeIdentifier((TypeInstanceIdentifier) ti
				.getIdentifier());
		return (Boolean) ti.get(isEnabledAI);
	}

	/**
	 * This will populate and return the view identifiers to attach the new parts to.
	 * 
	 * @param parts -
	 *            the array of parts to put in the view.
	 * @param locale -
	 *            the locale to perform the update with.
	 * 
	 * @return AssociationIdentifier[] - the view association of each part, null where none was found.
	 * 
	 * @throws Exception
	 */
	public static AssociationIdentifier[] getPartView(TypeInstanceIdentifier[] parts, Locale locale) throws Exception {
		AttributeContainerSpec spec = new AttributeContainerSpec();
		spec.putEntry(AssociativityHelper.PART_TO_VIEW_ATI);

		// One TypeInstance per part, in the same order, so views[i] lines up with parts[i].
		TypeInstance[] tis = new TypeInstance[parts.length];
		for (int i = 0; i < parts.length; i++) {
			tis[i] = TypeInstanceFactory.newTypeInstance(parts[i]);
		}

		tis = AssociativityHelper.updateTypeInstance(tis, spec, locale);

		AssociationIdentifier[] views = new AssociationIdentifier[tis.length];
		for (int i = 0; i < tis.length; i++) {
			// Only the first view association is used; any others are ignored.
			AssociationIdentifier[] associations = tis[i].getAssociationIdentifiers(AssociativityHelper.PART_TO_VIEW_ATI);
			if (associations.length == 0) {
				// A part with no view leaves a null at its index instead of failing the whole
				// call.
				System.out.println("ERROR: No views found for " + parts[i]);
			} else {
				views[i] = associations[0];
			}
		}

		return views;
	}

	/**
	 * Two nulls count as equal. A null first argument with a non-null second returns false.
	 * Otherwise equality is decided by obj1.equals.
	 */
	public static boolean areObjectsEquals(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		}

		if (obj1 != null && obj1.equals(obj2)) {
			return true;
		}

		return false;
	}

	/**
	 * For every equivalence link TI whose paste as value is PASTE_AS_NA, this method compares its downstream container
	 * with the downstream container of the matching TI in the model; if there is no match, the model's container is
	 * assigned to the equivalence link TI.
	 * 
	 * @param tis -
	 *            list of the equivalence link TIs in the modified state.
	 * @param liveTISMap -
	 *            the map containing all the TIs in the model.
	 * 
	 * @return void.
	 */
	public static void setDownstreamContainer(TypeInstance[] tis, HashMap<TypeInstanceIdentifier, TypeInstance> liveTISMap) {
		if (tis == null || liveTISMap == null) {
			return;
		}

		// A single try covers the whole loop: any exception, such as a missing paste-as value
		// unboxed in the check below, stops processing of all remaining instances.
		try {
			for (TypeInstance ti: tis) {
				// Only PASTE_AS_NA rows are aligned with the model; all other paste-as values are
				// skipped.
				if (!((Integer) ti.get(AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_ATI)).equals(PASTE_AS_NA)) {
					continue;
				}
				if (liveTISMap.containsKey(ti.getIdentifier())) {
					TypeInstance liveEQTI = liveTISMap.get(ti.getIdentifier());
					Object modelsDownstreamContainer = liveEQTI.get(AssociativityHelper.EQUIVALENCE_LINK_TO_DOWNSTREAM_CONTAINER_ATI);
					// When the model has no downstream container, the row keeps its own.
					if (modelsDownstreamContainer != null) {
						// The row is assumed to already hold a downstream container association;
						// if it has none, indexing [0] throws and ends the loop.
						AssociationIdentifier downstreamContainerAI = (AssociationIdentifier) (ti.getAttributeIdentifiers(AssociativityHelper.EQUIVALENCE_LINK_TO_DOWNSTREAM_CONTAINER_ATI)[0]);
						// Comparison uses isEquivalentTypeInstanceIdentifier, not equals, so an
						// equivalent container already in place is left alone.
						if (!downstreamContainerAI.getTail().isEquivalentTypeInstanceIdentifier((TypeInstanceIdentifier)modelsDownstreamContainer)) {
							// The old association is purged before the replacement is put, so the
							// row never holds two container associations.
							ti.purge(downstreamContainerAI);
							AssociationIdentifier assocId = downstreamContainerAI.replaceTail((TypeInstanceIdentifier) modelsDownstreamContainer);
							ti.put(assocId, assocId.getTail());
							ti.setState(assocId, State.UNCHANGED);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For every equivalence link TI whose paste as value is PASTE_AS_NA, this method compares its downstream unit
	 * with the downstream unit of the matching TI in the model; if there is no match, the model's unit is assigned to
	 * the equivalence link TI.
	 * 
	 * @param tis -
	 *            list of the equivalence link TIs in the modified state.
	 * @param liveTISMap -
	 *            the map containing all the TIs in the model.
	 * 
	 * @return void.
	 */
	public static void setDownstreamUnit(TypeInstance[] tis, HashMap<TypeInstanceIdentifier, TypeInstance> liveTISMap) {
		if (tis == null || liveTISMap == null) {
			return;
		}

		// As in setDownstreamContainer, one exception ends processing of every remaining instance.
		try {
			for (TypeInstance ti: tis) {
				if (!((Integer) ti.get(AssociativityHelper.EQUIVALENCE_LINK_PASTE_AS_ATI)).equals(PASTE_AS_NA)) {
					continue;
				}
				if (liveTISMap.containsKey(ti.getIdentifier())) {
					TypeInstance liveEQTI = liveTISMap.get(ti.getIdentifier());
					Object modelsDownstreamUnit = liveEQTI.get(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_UNIT_ATI);
					if (modelsDownstreamUnit != null) {
						// The row must already carry a unit attribute; otherwise [0] throws.
						AttributeIdentifier downstreamUnitAI = ti.getAttributeIdentifiers(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_UNIT_ATI)[0];
						// Units are compared with equals, and only a differing model unit replaces
						// the row's value.
						if (!modelsDownstreamUnit.equals(ti.get(AssociativityHelper.DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_UNIT_ATI))) {
							ti.purge(downstreamUnitAI);
							ti.put(downstreamUnitAI, modelsDownstreamUnit);
							ti.setState(downstreamUnitAI, State.UNCHANGED);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the value of the Propagate attribute on the provided TypeInstance array.
	 * 
	 * @param tis -
	 *            The instances on which to set the propagate version value.
	 * @param value -
	 *            The propagate version value to set.
	 * 
	 * @throws Exception
	 */
	public static void setPropagate(TypeInstance[] tis, boolean value) throws Exception {
		for (int i = 0; i < tis.length; i++) {
			TypeInstance ti = tis[i];
			AttributeIdentifier propagateAI = AssociativityHelper.EQUIVALENCE_LINK_PROPAGATE_ATI.newAttributeIdentifier((TypeInstanceIdentifier) ti.getIdentifier());
			// The boolean is autoboxed before the put.
			ti.put(propagateAI, value);
			ti.setState(propagateAI, State.UNCHANGED);
		}
	}

	public static Object getPropagate(TypeInstance ti) throws Exception {
		AttributeIdentifier propagateAI = AssociativityHelper.EQUIVALENCE_LINK_PROPAGATE_ATI.newAttributeIdentifier((TypeInstanceIdentifier) ti
				.getIdentifier());
		return ti.get(propagateAI);
	}

	/**
	 * This method sets the part type of the new part to be created from the type of the downstream part.
	 * 
	 * @param tis -
	 *            list of the equivalence link TIs in the modified state.
	 * 
	 * @throws Exception.
	 */
	public static void setPartType(TypeInstance[] tis) throws Exception {
		// Each row must have a downstream part set; a null there throws NullPointerException on
		// getDefinitionIdentifier.
		for (int i = 0; i < tis.length; i++) {
			TypeInstance ti = tis[i];
			AttributeIdentifier partTypeAI = TypeInstanceHelper.acquireNewAttributeIdentifier(ti, AssociativityHelper.EQUIVALENCE_LINK_PART_TYPE_ATI);
			// The new part's type is the definition type of the existing downstream part, taken
			// from the identifier alone.
			ti.put(partTypeAI, ((TypeInstanceIdentifier) (ti.get(AssociativityHelper.EQUIVALENCE_LINK_TO_DOWNSTREAM_PART_ATI))).getDefinitionIdentifier());
			ti.setState(partTypeAI, State.UNCHANGED);
		}
	}

	/**
	 * 
	 * Gets the container association for a part type instance.
	 * @param tis
	 * @param locale
	 * @return
	 * @throws Exception
	 */
	public static AssociationIdentifier[] getPartContainer(TypeInstance[] tis, Locale locale) throws Exception {
		// containers[i] matches tis[i]; a part without a container leaves null at its index and is
		// logged.
		AssociationIdentifier[] containers = new AssociationIdentifier[tis.length];

		for (int i = 0; i < tis.length; i++) {
			AssociationIdentifier[] associations = tis[i].getAssociationIdentifiers(AssociativityHelper.PART_TO_CONTAINER_ATI);
			if (associations.length == 0) {
				logger.error("ERROR: No container found for " + tis[i].getIdentifier());
			} else {
				containers[i] = associations[0];
			}
		}
		return containers;
	}

	/** 
	 * Determines whether the occurrences along the association path match the preceding contexts.
	 * @param precedingContexts
	 * @param associationId
	 * @return
	 */
	public static boolean isIncludedBy(Vector precedingContexts, AssociationIdentifier associationId) {
		// precedingContexts is consumed leaf-first: the i-th uses-occurrence tail met while
		// walking toward the root must be equivalent to element i.
		TypeInstanceIdentifier currentInstanceId = associationId;
		AssociationIdentifier currentAssociation = associationId;
		TypeInstanceIdentifier tail;
		int iterator = 0;

		// The walk stops once every context has been matched, so occurrences nearer the root than
		// that are never checked.
		while (iterator < precedingContexts.size()) {
			tail = currentInstanceId instanceof AssociationIdentifier ? ((AssociationIdentifier) currentInstanceId).getTail()
					: currentInstanceId;
			// Tails that are not uses occurrences are passed over without using up a context.
			if (tail.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
				TypeInstanceIdentifier parentTypeInstanceId = (TypeInstanceIdentifier) precedingContexts.elementAt(iterator++);
				if (!parentTypeInstanceId.isEquivalentTypeInstanceIdentifier(tail)) {
					return false;
				}
			}

			if (currentInstanceId instanceof AssociationIdentifier) {
				currentAssociation = (AssociationIdentifier) currentInstanceId;
				currentInstanceId = currentAssociation.getContext();
			} else
				break;
		}

		// True only when every context was matched. An empty vector is always true; a path with
		// fewer occurrences than contexts is false.
		if (iterator == precedingContexts.size())
			return true;

		return false;
	}

	public static void putAttributeToTI(String attributeName, TypeInstance ti, Object value) {
		try {
			// The name is parsed by the identifier factory. A parse failure is printed and the
			// attribute is not set.
			AttributeTypeIdentifier ati = (AttributeTypeIdentifier) AssociativityHelper.getIdentifierFactory().get(attributeName);
			putAttributeToTI(ati, ti, value);
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are printed and swallowed. If putToTI fails, the state is not set either.
	 */
	public static void putAttributeToTI(AttributeTypeIdentifier ati, TypeInstance ti, Object value, State state) {
		try {
			AttributeIdentifier ai = ati.newAttributeIdentifier((TypeInstanceIdentifier) ti.getIdentifier());
			putToTI(ti, ai, value);
			ti.setState(ai, state);
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putAssociationToTI(AssociationTypeIdentifier assocTypeId, TypeInstance ti, TypeInstanceIdentifier targetAssociation,
			State state) {
		try {
			// The association id is built from the instance and the target, and the target is also
			// stored as its value.
			AssociationIdentifier assocId = assocTypeId.newAssociationIdentifier((TypeInstanceIdentifier) ti.getIdentifier(),
					targetAssociation);
			putToTI(ti, assocId, targetAssociation);
			ti.setState(assocId, state);
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putAttributeToTI(AttributeTypeIdentifier ati, TypeInstance ti, Object value) {
		try {
			AttributeIdentifier ai = ati.newAttributeIdentifier((TypeInstanceIdentifier) ti.getIdentifier());
			putToTI(ti, ai, value);
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the BOMHelper class, so all puts through this helper are serialized across
	 * instances.
	 */
	public synchronized static AttributeIdentifier putToTI(TypeInstance ti, AttributeIdentifier ai, Object value) throws Exception {
		try {
			// A null identifier means nothing is written, and null is returned.
			if (ai == null)
				return ai;

			// The put's own result is returned. On IllegalContentException the trace is printed
			// and the identifier passed in is returned, so callers cannot tell a rejected put from
			// a successful one.
			return ti.put(ai, value, null);
		} catch (IllegalContentException e) {
			e.printStackTrace();
		}

		return ai;
	}

	/**
	 * Returns a map of context identifiers keyed by part identifiers, as resolved by the nearest equivalent
	 * consumable ancestor remote worker.
	 * @param partIdentifiers The part paths to resolve.
	 * @param contextIdentifiers The context identifiers to resolve to.
	 * @return
	 * @throws Exception
	 */
	public static Map<AssociationIdentifier, TypeInstanceIdentifier[]> getCommonEquivalentContextParts(
			AssociationIdentifier[] partIdentifiers, TypeInstanceIdentifier[] contextIdentifiers) throws Exception {

		// A null first member means there is nothing to resolve.
		if (partIdentifiers == null || partIdentifiers.length > 0 && partIdentifiers[0] == null) {
			// Only the first element is checked for null. An empty array still goes to the remote
			// worker.
			return new HashMap<AssociationIdentifier, TypeInstanceIdentifier[]>();
		}

		Object[] parameters = new Object[2];
		parameters[0] = partIdentifiers;
		parameters[1] = contextIdentifiers;

		// parameters[0] and [1] must stay in this order: part paths, then contexts.
		Object result = RemoteWorkerHandler.handleRemoteWorker("com.lorlevik.core.foundation.associativity.common.GetNearestEquivalentConsumableAncestorRemoteWorker", parameters);

		Map<AssociationIdentifier, TypeInstanceIdentifier[]> convertedResult = (Map<AssociationIdentifier, TypeInstanceIdentifier[]>) result;

		return convertedResult;
	}

	/**
	 * Serializable, as it holds the per-view result built from remote worker output.
	 */
	public static class CommonEquivalenceContext implements Serializable {
		public TypeInstanceIdentifier upstreamContextViewTII;
		public TypeInstanceIdentifier downstreamContextViewTII;
		public TypeInstanceIdentifier upstreamContextPartTII;
		public TypeInstanceIdentifier downstreamContextPartTII;

		public CommonEquivalenceContext(TypeInstanceIdentifier upstreamContextViewTII, TypeInstanceIdentifier downstreamContextViewTII,
				TypeInstanceIdentifier upstreamContextPartTII, TypeInstanceIdentifier downstreamContextPartTII) {
			this.upstreamContextViewTII = upstreamContextViewTII;
			this.downstreamContextViewTII = downstreamContextViewTII;
			this.upstreamContextPartTII = upstreamContextPartTII;
			this.downstreamContextPartTII = downstreamContextPartTII;
		}

		/**
		 * The array must hold at least four entries in the order upstream view, downstream view,
		 * upstream part, downstream part. A shorter array throws ArrayIndexOutOfBoundsException.
		 */
		public CommonEquivalenceContext(TypeInstanceIdentifier[] identifiers) {
			this.upstreamContextViewTII = identifiers[0];
			this.downstreamContextViewTII = identifiers[1];
			this.upstreamContextPartTII = identifiers[2];
			this.downstreamContextPartTII = identifiers[3];
		}

		/**
		 * A context is usable only when both views resolved; the parts may still be null.
		 */
		public boolean isValid() {
			return !(this.upstreamContextViewTII == null || this.downstreamContextViewTII == null);
		}

		public boolean hasEquivalentParts() {
			return !(this.upstreamContextPartTII == null || this.downstreamContextPartTII == null);
		}

	}

	public static Map<TypeInstanceIdentifier, CommonEquivalenceContext> getCommonEquivalenceContexts(
			TypeInstanceIdentifier upstreamContextView, TypeInstanceIdentifier[] downstreamViews, NavigationCriteriaHolder upstreamCrit,
			NavigationCriteriaHolder[] downstreamCrits)
			throws Exception {
		Map<TypeInstanceIdentifier, CommonEquivalenceContext> map = new HashMap<TypeInstanceIdentifier, CommonEquivalenceContext>();

		if (downstreamViews == null) {
			return map;
		}

		// downstreamCrits must be non-null, or this throws NullPointerException. When the lengths
		// differ, an empty map is returned without calling the worker.
		if (downstreamViews.length != downstreamCrits.length) {
			return map;
		}

		// The worker receives these in a fixed order: upstream view, downstream views, upstream
		// criteria, downstream criteria.
		Object[] parameters = new Object[4];
		parameters[0] = upstreamContextView;
		parameters[1] = downstreamViews;
		parameters[2] = upstreamCrit;
		parameters[3] = downstreamCrits;

		Object resultObject = RemoteWorkerHandler.handleRemoteWorker(
				GET_COMMON_EQUIVALENT_CONTEXT_REMOTE_WORKER, parameters);

		// Each value array is converted with the four-element constructor, so the worker must
		// return arrays in that layout.
		Map<TypeInstanceIdentifier, TypeInstanceIdentifier[]> tiiMap = (Map<TypeInstanceIdentifier, TypeInstanceIdentifier[]>) resultObject;
		for (Map.Entry<TypeInstanceIdentifier, TypeInstanceIdentifier[]> entry : tiiMap.entrySet()) {
			map.put(entry.getKey(), new CommonEquivalenceContext(entry.getValue()));
		}

		return map;
	}

    /**
     * Same result as getCommonEquivalenceContexts, but it calls the worker in the same process
     * instead of going through RemoteWorkerHandler.
     */
    public static Map<TypeInstanceIdentifier, CommonEquivalenceContext> getCommonEquivalenceContextsServer(
			TypeInstanceIdentifier upstreamViewIdentifier, TypeInstanceIdentifier[] downstreamResolvedViews,
            NavigationCriteriaHolder upstreamNav, NavigationCriteriaHolder[] downstreamNavs) throws Exception {
		Map<TypeInstanceIdentifier, CommonEquivalenceContext> result = new HashMap<TypeInstanceIdentifier, CommonEquivalenceContext>();
		if (downstreamResolvedViews == null) {
			return result;
		}

		if (downstreamResolvedViews.length != downstreamNavs.length)
			return result;

		// This direct call takes downstream arguments before upstream ones, unlike the remote
		// parameter order.
		Map<TypeInstanceIdentifier, TypeInstanceIdentifier[]> identifierResult = GetCommonEquivalentContextRemoteWorker
                .getCommonEquivalenceContexts(downstreamResolvedViews, upstreamViewIdentifier, downstreamNavs, upstreamNav);
		for (Map.Entry<TypeInstanceIdentifier, TypeInstanceIdentifier[]> entry : identifierResult.entrySet()) {
			result.put(entry.getKey(), new CommonEquivalenceContext(entry.getValue()));
		}

		return result;

	}

	/**
	 * Truncates the association path at the link whose tail is the given context part.
	 * 
	 * @param rowPath -
	 *            The association path to truncate.
	 * @param beginContextPart -
	 *            The part at which to truncate the association path.
	 */
	public static TypeInstanceIdentifier truncatePathToContext(AssociationIdentifier rowPath, TypeInstanceIdentifier beginContextPart) {

		// A null path gives null. A null beginContextPart with a non-null path throws on
		// getDefinitionIdentifier.
		if (rowPath == null)
			return null;

		TypeInstanceIdentifier ti = rowPath;
		
		// An association as context leaves the path unchanged.
		if (beginContextPart instanceof AssociationIdentifier) {
			return rowPath;
		}
		
		// We only do this truncation if the computed context is a part.
		if (!beginContextPart.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
			return rowPath;
		}
		
		AssociationIdentifier previousLink = null;
		// The link checked first is the one nearest the leaf, so the path is trimmed at the
		// deepest link whose tail is equivalent to the part.
		while (ti instanceof AssociationIdentifier) {
			previousLink = (AssociationIdentifier) ti;
			if (previousLink.getTail().isEquivalentTypeInstanceIdentifier(beginContextPart)) {
				return rowPath.trim(previousLink);
			}
			ti = previousLink.getContext();
		}

		// When no tail matches the part, the full path is returned.
		return rowPath;
	}

	/**
	 * Truncates the path after the consumable link, if present.
	 * 
	 * @param rowPath
	 *            - The association path to truncate.
	 * 
	 * @return the truncated path, the path unchanged if no consumable link was found.
	 */
	public static TypeInstanceIdentifier truncatePathToConsumableLink(AssociationIdentifier rowPath) {

		if (rowPath == null) {
			return null;
		}

		// Walking toward the root, contextPart is the part most recently passed; each part resets
		// the occurrence seen since it.
		TypeInstanceIdentifier ti = rowPath;
		AssociationIdentifier previousLink = null;
		TypeInstanceIdentifier contextPart = null;
		TypeInstanceIdentifier previousOccurrence = null;
		while (ti instanceof AssociationIdentifier) {
			previousLink = (AssociationIdentifier) ti;
			TypeInstanceIdentifier tii = previousLink.getTail();
			if (tii.getDefinitionIdentifier().isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
				contextPart = tii;
				previousOccurrence = null;
			} else if (tii.isInstanceOf(OccurrenceHelper.getConstants().LINK_TYPE_ID)) {
				// A usage link met with no uses occurrence between it and the part already passed
				// triggers truncation at that part. With no part passed yet, contextPart is null,
				// which truncatePathToContext cannot handle.
				if (previousOccurrence == null) {
					return truncatePathToContext(rowPath, contextPart);
				}
			} else if (tii.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
				// A uses occurrence seen here means the next usage link toward the root does not
				// cause truncation.
				previousOccurrence = tii;
			}
			ti = previousLink.getContext();
		}

		return rowPath;
	}

/**
	 * Returns a lightweight path from an association identifier.
	 * Includes only the links of the corresponding association path.
	 * @param path
	 * @return
	 */
	public static LightWeightPath getLightWeightPath(AssociationIdentifier path) {
		// The key is built leaf-first, in walk order.
		LightWeightPath key = new LightWeightPath();

		// For a valid occurrence path only USES_TYPE_ID tails are kept,
		// otherwise only LINK_TYPE_ID tails.
		boolean validOccPath = BOMHelper.isValidOccurrencePath(path, false);
		TypeInstanceIdentifier ti = (TypeInstanceIdentifier) path;
		while (ti instanceof AssociationIdentifier) {
			AssociationIdentifier association = (AssociationIdentifier) ti;
			TypeInstanceIdentifier tai = association.getTail();
			if (!validOccPath) {
				if (tai.isInstanceOf(OccurrenceHelper.getConstants().LINK_TYPE_ID)) {
					key.add(tai);
				}
			} else {
				if (tai.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
					key.add(tai);
				}
			}
			ti = association.getContext();
		}

		return key;
	}

	/**
	 * Determines whether an association path represents an occurrence
	 * without iterations.
	 * 
	 * @param pathIdentifier
	 * @param checkPersistence
	 *            whether USES occurrence should have persistence info
	 * @return
	 */
	public static boolean isValidOccurrencePath(AssociationIdentifier pathIdentifier, boolean checkPersistence) {
		// A null path is not an occurrence path.
		if (pathIdentifier == null)
			return false;

		TypeInstanceIdentifier ti = (TypeInstanceIdentifier) pathIdentifier;
		AssociationIdentifier previousLink = null;
		boolean iterated = false;
		boolean occurrence = false;
		while (true) {
			// The root itself, which is not an association, is checked as a tail too.
			TypeInstanceIdentifier tai = (ti instanceof AssociationIdentifier) ? ((AssociationIdentifier) ti).getTail() : ti;
			if (tai.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
				if (checkPersistence) {
					if (tai.getPersistenceIdentifier() == null) {
						return false;
					}
				}
				occurrence = true;
				// A uses occurrence resets the iterated flag, so iterated tails are allowed as
				// long as one occurs between each pair.
				iterated = false;
			} else if (tai.isInstanceOf(AssociativityHelper.ITERATED_TYPE_ID)) {
				// Two iterated tails with no uses occurrence between them make the path invalid.
				// Example: part, usage, part is rejected, while part, usage, occurrence, part is
				// accepted.
				if (iterated) {
					return false;
				} else {
					iterated = true;
				}
			}
			if (!(ti instanceof AssociationIdentifier)) {
				break;
			}
			previousLink = (AssociationIdentifier) ti;
			ti = previousLink.getContext();
		}
		// Besides having no repeated iterations, the path must contain at least one uses
		// occurrence.
		if (occurrence) {
			return true;
		} else {
			return false;
		}
	}

/**
	 * Extracts the occurrence history from an extent intent path and returns the occurrence history.
	 * @param extentIntent
	 * @return
	 */
	public static List<TypeInstanceIdentifier> extractOccurrence(AssociationIdentifier extentIntent) {
		// The inverse of the extent intent is walked, including its root, so the occurrences come
		// out leaf-first of the inverted path.
		TypeInstanceIdentifier tii = extentIntent.getInverse();
		AssociationIdentifier previousLink = extentIntent.getInverse();
		List<TypeInstanceIdentifier> result = new ArrayList<TypeInstanceIdentifier>();
		while (true) {
			TypeInstanceIdentifier tai = (tii instanceof AssociationIdentifier) ? ((AssociationIdentifier) tii).getTail() : tii;
			if (tai.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
				result.add(tai);
			}
			if (!(tii instanceof AssociationIdentifier)) {
				break;
			}
			previousLink = (AssociationIdentifier) tii;
			tii = previousLink.getContext();
		}
		return result;
	}

	/**
	 * Extracts the usage links from an extent intent path.
	 * @param extentIntent
	 * @return
	 */
	public static Collection<TypeInstanceIdentifier> extractUsage(AssociationIdentifier extentIntent) {
		TypeInstanceIdentifier tii = extentIntent.getInverse();
		// The inverse is cast directly, so it must be an association.
		AssociationIdentifier previousLink = (AssociationIdentifier) tii;
		Collection<TypeInstanceIdentifier> result = new ArrayList<TypeInstanceIdentifier>();
		while (true) {
			TypeInstanceIdentifier tai = (tii instanceof AssociationIdentifier) ? ((AssociationIdentifier) tii).getTail() : tii;
			if (tai.isInstanceOf(OccurrenceHelper.getConstants().LINK_TYPE_ID)) {
				result.add(tai);
			}
			if (!(tii instanceof AssociationIdentifier)) {
				break;
			}
			previousLink = (AssociationIdentifier) tii;
			tii = previousLink.getContext();
		}
		return result;
	}
	
	/**
	 * Extracts the part hierarchy from an extent intent path and returns the part hierarchy.
	 * @param extentIntent
	 * @return
	 */
	public static Collection<TypeInstanceIdentifier> extractParts(AssociationIdentifier extentIntent) {
		TypeInstanceIdentifier tii = extentIntent.getInverse();
		AssociationIdentifier previousLink = (AssociationIdentifier) tii;
		Collection<TypeInstanceIdentifier> result = new ArrayList<TypeInstanceIdentifier>();
		while (true) {
			TypeInstanceIdentifier tai = (tii instanceof AssociationIdentifier) ? ((AssociationIdentifier) tii).getTail() : tii;
			// This matches on isInstanceOf PART_TYPE_ID, unlike the truncation helpers, which test
			// isDescendedFrom on the definition.
			if (tai.isInstanceOf(StructureConstants.getConstants().PART_TYPE_ID)) {
				result.add(tai);
			}
			if (!(tii instanceof AssociationIdentifier)) {
				break;
			}
			previousLink = (AssociationIdentifier) tii;
			tii = previousLink.getContext();
		}
		return result;
	}

	/**
	 * Determines whether the first link found along the path is a uses occurrence
	 * rather than a usage link.
	 * @param pathIdentifier
	 * @return
	 */
	public static boolean isPartUsesOccurrence(AssociationIdentifier pathIdentifier) {
		TypeInstanceIdentifier ti = (TypeInstanceIdentifier) pathIdentifier;
		AssociationIdentifier previousLink = null;
		TypeInstanceIdentifier tai;

		while (true) {
			// previousLink is cleared every round, so the loop ends as soon as the walk reaches a
			// non-association without having met a uses occurrence or usage link.
			previousLink = null;
			tai = (ti instanceof AssociationIdentifier) ? ((AssociationIdentifier) ti).getTail() : ti;
			if (tai.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
				return true;
			} else if (tai.isInstanceOf(OccurrenceHelper.getConstants().LINK_TYPE_ID)) {
				return false;
			} else {
				// tai differs from ti only when ti is an association, and that is the only case in
				// which there is a context to step to.
				if (tai != ti) {
					previousLink = (AssociationIdentifier) ti;
					ti = previousLink.getContext();
				}
			}
			if (previousLink == null) {
				return false;
			}
		}
	}

	/**
	 * Validates on the server whether the given parts belong to the same BOM.
	 * 
	 * @param upstreamPart
	 * @param upstreamPath
	 * @param downstreamTIs
	 * @param downstreamTIsPaths
	 * @param downstreamCriteria
	 * @return the result of the validation, false if it failed
	 */
	public static boolean isUpStreamDownStreamPartsFromSameBom(TypeInstance upstreamPart, AssociationIdentifier upstreamPath,
			TypeInstance[] downstreamTIs, AssociationIdentifier[] downstreamTIsPaths, NavigationCriteriaHolder downstreamCriteria) {

		// Any exception from the remote call, including a null result unboxed into result, is
		// reported as false.
		boolean result = true;
		Map paramsMap = new HashMap();
		// The map keys are the names the remote worker reads, and they must match it exactly.
		paramsMap.put("DOWNSTREAM_PART", upstreamPart);
		paramsMap.put("DOWNSTREAM_PATH", upstreamPath);
		paramsMap.put("UPSTREAM_PARTS", downstreamTIs);
		paramsMap.put("UPSTREAM_PATHS", downstreamTIsPaths);
		paramsMap.put("DOWNSTREAM_NAVIGATION_CRITERIA_HOLDER", downstreamCriteria);

		try {
			result = (Boolean) RemoteWorkerHandler.handleRemoteWorker(
					VALIDATE_PARTS_BELONG_TO_SAME_BOM_REMOTE_WORKER, paramsMap);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * This method will create Occurrence links from the given usage links
	 * 
	 * @param usageLinks
	 *            Array of Associtation ids
	 * 
	 * @param navCritiera
	 *            NavigationCriteriaHolder for the usage links
	 * @return List<List<AssociationIdentifier>> list of occurrence links for each association id
	 * @throws Exception
	 */
	public static List<List<AssociationIdentifier>> createOccurrenceLinksFromUsageLinks(AssociationIdentifier[] usageLinks,
            NavigationCriteriaHolder navCritiera) throws Exception {
		
        List<List<AssociationIdentifier>> resultList = null;
		Map paramsMap = new HashMap();
		paramsMap.put("USAGE_LINKS", usageLinks);
        paramsMap.put("NAVIGATION_CRITERIA_HOLDER", navCritiera);
		// The list holds one inner list per usage link, as returned by the worker. It may be null.
		resultList = (List<List<AssociationIdentifier>>) RemoteWorkerHandler.handleRemoteWorker(
				CREATE_OCURRENCE_LINKS_FROM_USAGE_LINKS, paramsMap);

		return resultList;

	}

	/**
	 * This method will create Occurrence links from the given usage link
	 * 
	 * @param usageLink
	 *            Associtation identifier whic represents a usage
	 * 
	 * @param navCriteria
	 *            NavigationCriteriaHolder for corresponding usage link
	 * @return AssociationIdentifier[] the occurrence links, null if none were created
	 * @throws Exception
	 */
	public static AssociationIdentifier[] createOccurrenceLinksFromUsageLinks(AssociationIdentifier usageLink, NavigationCriteriaHolder navCriteria)
			throws Exception {

		AssociationIdentifier[] occurrenceLinks = null;
		Map paramsMap = new HashMap();
		// This reuses the USAGE_LINKS key, but with a single link instead of an array.
		paramsMap.put("USAGE_LINKS", usageLink);
        paramsMap.put("NAVIGATION_CRITERIA_HOLDER", navCriteria);
		ArrayList<AssociationIdentifier> occurrenceLinksList = (ArrayList<AssociationIdentifier>) RemoteWorkerHandler
				.handleRemoteWorker(CREATE_OCURRENCE_LINKS_FROM_USAGE_LINKS, paramsMap);
		// A null or empty worker result gives null, never an empty array.
		if (occurrenceLinksList != null && occurrenceLinksList.size() > 0) {
			occurrenceLinks = new AssociationIdentifier[occurrenceLinksList.size()];
			for (int i = 0; i < occurrenceLinksList.size(); i++) {
				occurrenceLinks[i] = occurrenceLinksList.get(i);

			}
		}
		return occurrenceLinks;

	}
	
    /**
	 * This will create an in-memory consumption link and set the UPSTREAM_PATHV and DOWNSTREAM_PATHV attributes using the
	 * specified parameters.
	 * 
	 * @param upstreamPathV -
	 *            The full path to the upstream part for this consumption link.
	 * @param downstreamPathV -
	 *            The full path to the downstream part for this consumption link.
	 * 
	 * @return TypeInstance - The created consumption link instance.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static TypeInstance createConsumptionLinkTI(AssociationIdentifier upstreamPathV, AssociationIdentifier downstreamPathV) throws Exception {
		// Each full path is reduced to its usage links or uses occurrences before it is stored;
		// see getLightWeightPath.
		LightWeightPath upstreamPath = BOMHelper.getLightWeightPath(upstreamPathV);
		LightWeightPath downstreamPath = BOMHelper.getLightWeightPath(downstreamPathV);

		return createConsumptionLinkTI(upstreamPath, downstreamPath);

	}

	/**
	 * This will create an in-memory consumption link and set the UPSTREAM_PATHV and DOWNSTREAM_PATHV attributes using the
	 * specified lightweight paths.
	 * 
	 * @param upstreamPathL -
	 *            The lightweight path to the upstream part for this consumption link.
	 * @param downstreamPathL -
	 *            The lightweight path to the downstream part for this consumption link.
	 * 
	 * @return TypeInstance - The created consumption link instance.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static TypeInstance createConsumptionLinkTI(LightWeightPath upstreamPathL, LightWeightPath downstreamPathL) throws Exception {
		// The link is only built in memory, with a fresh identifier, and both path attributes are
		// put in NEW state.
		TypeInstance ti = TypeInstanceFactory.newTypeInstance(AssociativityHelper.CONSUMPTION_LINK_TYPE_ID.newTypeInstanceIdentifier());

		// Set the attribute values.
		BOMHelper.putAttributeToTI(AssociativityHelper.UPSTREAM_PATHV_ATI, ti, upstreamPathL, State.NEW);
		BOMHelper.putAttributeToTI(AssociativityHelper.DOWNSTREAM_PATHV_ATI, ti, downstreamPathL, State.NEW);

		return ti;
	}

	/**
	 * Sets the value of the target folder attribute
	 * 
	 * @param tis -
	 *            The instances on which to set the Target folder
	 * @param value -
	 *            The target folder value to set.
	 * 
	 * @throws Exception
	 */
	public static void setTargetFolder(TypeInstance[] tis, String value) throws Exception {
		// The array and its elements must be non-null; the folder value itself may be null.
		for (TypeInstance ti: tis) {
			AttributeIdentifier targetFolderAI = AssociativityHelper.EQUIVALENCE_LINK_TARGET_FOLDER_ATI.newAttributeIdentifier((TypeInstanceIdentifier) ti
					.getIdentifier());
			ti.put(targetFolderAI, value);
			ti.setState(targetFolderAI, State.UNCHANGED);
		}
	}

	public static Object getTargetFolder(TypeInstance ti) throws Exception {
		AttributeIdentifier targetFolderAI = AssociativityHelper.EQUIVALENCE_LINK_TARGET_FOLDER_ATI.newAttributeIdentifier((TypeInstanceIdentifier) ti
				.getIdentifier());
		return ti.get(targetFolderAI);

	}

	/**
	 * A standalone check: it parses one fixed path identifier and logs whether it passes
	 * isValidOccurrencePath with persistence checking.
	 */
	public static void main(String args[]) {
		try {
			Object x = AssociativityHelper.getIdentifierFactory()
					.get(
							"WCTYPE|wt.part.WTPart~MBA|usedBy@WCTYPE|wt.part.WTPartUsageLink~MBA|linkReference@WCTYPE|wt.part.PartUsesOccurrence~SCA|occurrenceChild@WCTYPE|wt.part.WTPart~MBA|usedBy@WCTYPE|wt.part.WTPartUsageLink~MBA|linkReference@WCTYPE|wt.part.PartUsesOccurrence~SCA|occurrenceChild@WCTYPE|wt.part.WTPart~~WCP|27541|2~WCP|27544|1~WCP|27545|1~WCP|28017|4~NEW|7047055434325533615~NAME|7047055434325533615_000000~WCP|27321|1");
			logger.debug("is:" + isValidOccurrencePath((AssociationIdentifier) x, true));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
