/*
 * Converts between three ways of naming a place in a part structure: association identifiers
 * (chains linking parts, usage links, uses occurrences and child parts), path occurrences, and
 * stored uses occurrences. The walkers start at an association identifier's tail and follow
 * getContext toward the innermost element, collecting the uses occurrences they pass. The builders
 * go the other way: they compose a parent→link→uses→child chain for each usage and merge the
 * chains level by level. Other helpers query persistence for a uses occurrence by link and
 * identifier, for self-equivalence links and for usage links by component id, and expand one level
 * of a part's structure. Every method is static, and many of them print caught exceptions and
 * return null or false.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.foundation.struct.common.ExpandStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.TypeIdentifierKeyedTreeMap;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.associativity.EquivalenceLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.filter.FilteredStatus;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.navigation.cs.CSCollectedFromObj;
import wt.occurrence.PathOccurrence;
import wt.occurrence.UsesOccurrence;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.pds.StatementSpec;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.config.ConfigHelper;

/**
 * Holds only static helpers; the logger is its single piece of class state.
 */
public class BOMServerHelper {

	private static final Logger log;

	static {
		// A failed logger lookup is rethrown as ExceptionInInitializerError, so the class fails to
		// load instead of running with a null logger.
		try {
			log = LogR.getLogger(BOMServerHelper.class.getName());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static PathOccurrence AIToPathOccurrence(AssociationIdentifier ai) throws Exception {

		// Passing no level limit collects every uses occurrence on the path, ordered from the tail
		// toward the innermost element, because the walker follows getContext from the tail.
		PartUsesOccurrence[] occs = getPartUsesOccurrencesArray(ai);
		// The root context is refreshed to a WTPart because the path occurrence is anchored on
		// that part's master.
		WTPart rootContext = (WTPart) ServerCommandDelegateUtility.refresh(ai.getRootContext());
		PathOccurrence newPOcc =
				WTAssociativityHelper.buildPathOccurrenceFromUsesOccurrences(PartPathOccurrence.class,
						PartUsesOccurrence.class, occs, rootContext.getMaster());
		return newPOcc;
	}

	public static long[] getPath(AssociationIdentifier pathAI) {
		return getPath(pathAI, 0);
	}

	/**
	 * Walks from the tail inward and returns the data identifier of each uses occurrence passed,
	 * in tail-first order; null means a uses element could not be refreshed or a WTException
	 * occurred.
	 */
	public static long[] getPath(AssociationIdentifier pathAI, int numLevels) {
		log.debug("in getPath:" + pathAI);
		try {
			// walk the ai
			TypeInstanceIdentifier tii = pathAI;
			TypeInstanceIdentifier lastAI = pathAI;
			ArrayList<Long> result = new ArrayList<Long>();
			while (true) {
				TypeInstanceIdentifier tail;
				// A non-association identifier is the innermost element and is tested as its own
				// tail.
				if (tii instanceof AssociationIdentifier) {
					tail = ((AssociationIdentifier) tii).getTail();
				} else {
					tail = tii;
				}
				// Only uses-typed elements contribute, so part and link elements are stepped over.
				if (tail.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
					PartUsesOccurrence use = (PartUsesOccurrence) ServerCommandDelegateUtility.refresh(tail);
					// A uses occurrence that no longer resolves makes the whole path unresolvable,
					// so null is returned rather than a partial array.
					if (use == null) {
						return null;
					}
					result.add(Long.valueOf(use.getUsesOccurrenceDataIdentifier()));
					// The check follows each add, so a numLevels of zero or below never matches
					// and the walk runs to the innermost element; for example, numLevels 2 on a
					// three-occurrence path returns the two occurrences nearest the tail.
					if (result.size() == numLevels) {
						break;
					}
				}
				// The innermost element has just been processed, so there is no context left to
				// follow.
				if (!(tii instanceof AssociationIdentifier)) {
					break;
				}
				tii = ((AssociationIdentifier) tii).getContext();
			}
			long[] resultArray = new long[result.size()];
			for (int i = 0; i < result.size(); i++) {
				resultArray[i] = result.get(i);
			}
			log.debug("result size:" + resultArray.length);
			return resultArray;
		} catch (WTException ex) {
			// Refresh failures are printed and fall through to the null return.
			ex.printStackTrace();
		}

		return null;
	}

	public static PartUsesOccurrence[] getPartUsesOccurrencesArray(AssociationIdentifier pathAI) {
		return getPartUsesOccurrencesArray(pathAI, 0);
	}

	/**
	 * Same walk as getPath, but it returns the refreshed occurrences themselves instead of their
	 * data identifiers, still tail-first, with the same null cases.
	 */
	public static PartUsesOccurrence[] getPartUsesOccurrencesArray(AssociationIdentifier pathAI, int numLevels) {
		log.debug("in getPath:" + pathAI);
		try {
			// walk the ai
			TypeInstanceIdentifier tii = pathAI;
			TypeInstanceIdentifier lastAI = pathAI;
			ArrayList<PartUsesOccurrence> result = new ArrayList<PartUsesOccurrence>();
			while (true) {
				TypeInstanceIdentifier tail;
				if (tii instanceof AssociationIdentifier) {
					tail = ((AssociationIdentifier) tii).getTail();
				} else {
					tail = tii;
				}
				if (tail.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
					PartUsesOccurrence use = (PartUsesOccurrence) ServerCommandDelegateUtility.refresh(tail);
					if (use == null) {
						return null;
					}
					result.add(use);
					if (result.size() == numLevels) {
						break;
					}
				}
				if (!(tii instanceof AssociationIdentifier)) {
					break;
				}
				tii = ((AssociationIdentifier) tii).getContext();
			}
			PartUsesOccurrence[] resultArray = new PartUsesOccurrence[result.size()];
			for (int i = 0; i < result.size(); i++) {
				resultArray[i] = result.get(i);
			}
			log.debug("result size:" + resultArray.length);
			return resultArray;
		} catch (WTException ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	public static PartUsesOccurrence[][] getPartUsesOccurrencesArray(AssociationIdentifier[] pathAIs,
			Map<TypeInstanceIdentifier, Persistable> usesTIIToPersistable) {
		return getPartUsesOccurrencesArray(pathAIs, 0, usesTIIToPersistable);
	}

	/**
	 * Resolves many paths with at most one refresh. When no map is supplied,
	 * getUsesTIIToPersistableMap loads the uses occurrences of all paths at once, and each path is
	 * then walked like the single-path variant using lookups in that map. The returned array
	 * always has pathAIs.length rows.
	 */
	public static PartUsesOccurrence[][] getPartUsesOccurrencesArray(AssociationIdentifier[] pathAIs, int numLevels,
			Map<TypeInstanceIdentifier, Persistable> usesTIIToPersistable) {
		if (log.isDebugEnabled()) {
			log.debug("getPartUsesOccurrencesArray(AssociationIdentifier[] ais ...): [Start]");
			log.debug("All paths:" + Arrays.toString(pathAIs));
		}
		PartUsesOccurrence[][] resultsArray = new PartUsesOccurrence[pathAIs.length][];
		try {
			// A caller-supplied map must cover every uses identifier on the paths, since a missing
			// entry nulls that path's row.
			if (usesTIIToPersistable == null) {
				usesTIIToPersistable = getUsesTIIToPersistableMap(pathAIs);
			}
			List<List<PartUsesOccurrence>> result = new ArrayList<List<PartUsesOccurrence>>(pathAIs.length);
			for (int i = 0; i < pathAIs.length; i++) {
				TypeInstanceIdentifier pathAI = pathAIs[i];
				if (pathAI != null) {
					// walk the ai
					TypeInstanceIdentifier tii = pathAI;
					TypeInstanceIdentifier lastAI = pathAI;
					List<PartUsesOccurrence> results = new ArrayList<PartUsesOccurrence>();
					while (true) {
						TypeInstanceIdentifier tail;
						if (tii instanceof AssociationIdentifier) {
							tail = ((AssociationIdentifier) tii).getTail();
						} else {
							tail = tii;
						}
						if (tail.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
							PartUsesOccurrence use = (PartUsesOccurrence) usesTIIToPersistable.get(tail);
							// A lookup miss discards the whole path's list, so that row becomes
							// null rather than partial; other paths are unaffected.
							if (use == null) {
								results = null;
								break;
							}
							results.add(use);
							if (results.size() == numLevels) {
								break;
							}
						}
						if (!(tii instanceof AssociationIdentifier)) {
							break;
						}
						tii = ((AssociationIdentifier) tii).getContext();
					}
					result.add(results);
				} else {
					result.add(null);
				}
			}
			// Rows are copied by index, so this stays aligned because every path adds exactly one
			// entry; a null pathAI adds a null entry, so its row stays null.
			for (int i = 0; i < result.size(); i++) {
				// Empty lists also leave a null row, so a path with no uses elements looks the
				// same as a failed or null path.
				if (result.get(i) != null && result.get(i).size() > 0) {
					PartUsesOccurrence[] usesArray =
							result.get(i).toArray(new PartUsesOccurrence[result.get(i).size()]);
					resultsArray[i] = usesArray;
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("result size:" + resultsArray.length);
				log.debug("getPartUsesOccurrencesArray(AssociationIdentifier[] ais ...): [End]");
			}
		} catch (WTException ex) {
			// The array is still returned. Rows are copied only after every path has been walked,
			// so a failure during the walks leaves all rows null.
			ex.printStackTrace();
		}

		return resultsArray;
	}

	/**
	 * Follows the sub-path chain from po downward and adds one entry per level in that order. An
	 * entry is null where no uses occurrence is found, so the vector's size equals the chain
	 * length.
	 */
	public static Vector pathToVectorOfOccurrenceTII(PathOccurrence po, NCServerHolder ncHolder) {

		Vector result = new Vector();
		PathOccurrence currentPO = po;

		while (currentPO != null) {
			result.add(pathToOccurrenceTII(currentPO, ncHolder));
			currentPO = (PathOccurrence) currentPO.getSubPath();
		}
		return result;
	}

	/*
	 * Returns the uses occurrence identifier in the path that is equivalent to the given uses occurrence, or null.
	 */
	public static TypeInstanceIdentifier findOccurrenceInAssociation(UsesOccurrence incomingUsesOcc,
			AssociationIdentifier pathAssociation) {
		// walk the ai
		TypeInstanceIdentifier tii = pathAssociation;
		TypeInstanceIdentifier lastAI = pathAssociation;
		while (true) {
			TypeInstanceIdentifier tail;
			if (tii instanceof AssociationIdentifier) {
				tail = ((AssociationIdentifier) tii).getTail();
			} else {
				tail = tii;
			}
			if (tail.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
				// Matching uses equivalence rather than equality, and the first match found from
				// the tail inward is the one returned.
				if (TypeIdentifierUtility.getTypeInstanceIdentifier(incomingUsesOcc).isEquivalentTypeInstanceIdentifier(
						tail)) {
					return tail;
				}
			}
			if (!(tii instanceof AssociationIdentifier)) {
				// don't know what we have
				break;
			}
			tii = ((AssociationIdentifier) tii).getContext();
		}
		return null;
	}

	/**
	 * Stays null when the helper finds no uses occurrence for this path occurrence under the
	 * navigation criteria.
	 */
	public static TypeInstanceIdentifier pathToOccurrenceTII(PathOccurrence po, NCServerHolder ncHolder) {
		TypeInstanceIdentifier result = null;
		UsesOccurrence use = WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(
				po, ncHolder);

		if (use != null)

			result = TypeIdentifierUtility.getTypeInstanceIdentifier(use);

		return result;
	}

	/**
	 * @param assemblyPart -
	 *            top level assembly part
	 * @param ncHolder -
	 *            navigation criteria holder
	 * @param cids -
	 *            component ids to look for
	 * @return -- Map containing the component id as key and a list of the matching usage link and its parent part
	 *         as value
	 * 
	 */
	public static HashMap<String, LinkedList> findUsagesFromCompIDs(WTPart assemblyPart, NCServerHolder ncHolder,
			ArrayList<String> cids) {
		// if criteria is empty, don't compare
		if (assemblyPart == null || cids == null || cids.isEmpty()) {
			// This null signals missing input, unlike the empty map returned below when the
			// structure yields no parts.
			return null;
		}

		HashMap<String, LinkedList> hm = new HashMap<String, LinkedList>();

		try {
			// Collects the filtered structure below the assembly: each key supplies usage links,
			// and its value is stored as their parent part.
			Map<CSCollectedFromObj, Persistable> allObj2UsesMap =
					WTAssociativityHelper.service.getPartsMapFromPart(assemblyPart, ncHolder, FilteredStatus.FILTERED,
							false);
			if (allObj2UsesMap.isEmpty()) {
				return hm;
			}
			Iterator<CSCollectedFromObj> it = allObj2UsesMap.keySet().iterator();
			while (it.hasNext()) {
				CSCollectedFromObj context = it.next();
				WTPart part = null;
				Object objWithPathOcc = allObj2UsesMap.get(context);
				// Values that are masters rather than WTPart iterations are skipped, so their
				// links are never matched.
				if (objWithPathOcc instanceof Mastered) {
					continue;
				} else {
					part = (WTPart) objWithPathOcc;
				}
				// The double cast treats every collected link as a WTPartUsageLink.
				for (Iterator<WTPartUsageLink> ii =
						((Collection<WTPartUsageLink>) (Collection) context.getLinks()).iterator(); ii.hasNext();) {
					WTPartUsageLink currentLink = ii.next();
					// Links the navigated graph marked as filtered are ignored even though they
					// were collected.
					if (context.getNavigatedGraph().isFiltered(currentLink)) {
						continue;
					}
					String cid = currentLink.getComponentId();
					if (!cids.contains(cid)) {
						continue;
					}

					// Each value is a two-element list, with the usage link at index 0 and its
					// parent part at index 1.
					LinkedList list = new LinkedList();
					list.add(currentLink);
					list.add(part);

					// A component id found on several links keeps only the last one put, and which
					// one that is depends on the key set's iteration order.
					hm.put(cid, list);
				}
			}
		} catch (WTException e) {
			// Any WTException discards the partial results and returns null.
			e.printStackTrace();
			return null;
		}

		return hm;
	}

	/**
	 * Queries for the uses occurrence stored on the given usage link that carries the given uses
	 * occurrence identifier. It returns the first row, or null when none matches or the query
	 * fails, since every exception is printed and swallowed.
	 */
	public static PartUsesOccurrence findOccurrence(WTPartUsageLink link, long usesOccurrenceId) {

		try {
			QuerySpec qs = new QuerySpec(PartUsesOccurrence.class);
			qs.setUseBind(true);

			SearchCondition sc =
					new SearchCondition(PartUsesOccurrence.class, "linkReference.key", "=",
							PersistenceHelper.getObjectIdentifier(link));
			SearchCondition sc1 =
					new SearchCondition(PartUsesOccurrence.class, "usesOccurrenceIdentifier", "=",
							usesOccurrenceId);

			qs.appendOpenParen();
			// Both conditions apply to the query's single class, PartUsesOccurrence, which is at
			// index 0.
			qs.appendWhere(sc, new int[] { 0 });
			qs.appendAnd();
			qs.appendWhere(sc1, new int[] { 0 });
			qs.appendCloseParen();

			if (log.isDebugEnabled()) {
				log.debug("about to perform query:" + qs);
			}
			QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);

			// The loop body returns on its first pass, so only the first result is ever used.
			while (qr.hasMoreElements()) {
				Object obj = qr.nextElement();
				return (PartUsesOccurrence) obj;
			}
		} catch (WTPropertyVetoException e) {
			e.printStackTrace();
		} catch (QueryException e) {
			e.printStackTrace();
		} catch (WTException e) {
			e.printStackTrace();
		}

		return null;
	}

	/*
	 * merges the paths of all given uses occurrences into one association identifier
	 */
	public static AssociationIdentifier buildAIFromOccurrenceList(List<TypeInstanceIdentifier> tiiList,
			NCServerHolder ncHolder) {

		// Null or empty input yields null, the same value that signals a failure below.
		if (tiiList == null || tiiList.isEmpty()) {
			return null;
		}

		AssociationIdentifier prefix = null;

		try {
			TypeInstanceIdentifier usesTIIs[] = new TypeInstanceIdentifier[tiiList.size()];
			tiiList.toArray(usesTIIs);
			// All identifiers are refreshed in one call, and the result is read by the same index
			// as the list.
			Persistable[] usesArray = (Persistable[]) ServerCommandDelegateUtility.refresh(usesTIIs);
			for (int i = 0; i < usesArray.length; i++) {
				AssociationIdentifier newUsesAI =
						BOMServerHelper.buildAIFromUsesOccurrence((PartUsesOccurrence) usesArray[i], ncHolder);
				if (prefix == null) {
					prefix = newUsesAI;
				} else {
					// Each new usage chain is merged onto the accumulated prefix, so list order
					// decides how chains combine; for example, with [u1, u2] the result is
					// chain(u2) merged with chain(u1).
					prefix = (AssociationIdentifier) newUsesAI.merge(prefix);
				}
			}
		} catch (Exception e1) {
			// Any failure in refreshing, building or merging returns null instead of a partial
			// identifier.
			e1.printStackTrace();
			return null;
		}

		return prefix;
	}

	/**
	 * Builds one association identifier for a whole path occurrence. It walks the sub-path chain,
	 * turns each level into a parent→link→uses→child chain and merges that onto what came before;
	 * any unresolved level makes the result null.
	 */
	public static AssociationIdentifier buildAIFromPathOccurrence(PathOccurrence pOcc, NCServerHolder ncHolder) {
		if (pOcc == null) {
			return null;
		}

		PathOccurrence currentPO = pOcc;
		AssociationIdentifier prefix = null;

		try {
			while (currentPO != null) {
				// When a persisted path exists for this level, its first element replaces
				// currentPO, and the sub-path at the end of the loop is then taken from that
				// persisted object.
				WTCollection persistedPathCollection = WTAssociativityHelper.service.findPersistedPath(currentPO, true);
				if (persistedPathCollection != null) {
					Iterator persistedPathIterator = persistedPathCollection.persistableIterator();
					if (persistedPathIterator.hasNext()) {
						currentPO = (PathOccurrence) persistedPathIterator.next();
					}
				}
				PartUsesOccurrence usesOcc =
						(PartUsesOccurrence) WTAssociativityHelper.getUsesOccurrenceFromPartPathOccurrence(currentPO,
								ncHolder);
				// A level without a resolvable uses occurrence aborts the whole build.
				if (usesOcc == null) {
					return null;
				}
				AssociationIdentifier newUsesAI = BOMServerHelper.buildAIFromUsesOccurrence(usesOcc, ncHolder);
				if (prefix == null) {
					prefix = newUsesAI;
				} else {
					prefix = (AssociationIdentifier) newUsesAI.merge(prefix);
				}
				currentPO = (PathOccurrence) currentPO.getSubPath();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}

		return prefix;
	}

	/**
	 * Builds the chain parent part → usage link → uses occurrence → child part for one occurrence,
	 * picking part iterations under the holder's config specs. It returns null when the child
	 * master has no matching iteration or any step throws.
	 */
	public static AssociationIdentifier buildAIFromUsesOccurrence(PartUsesOccurrence usesOcc, NCServerHolder ncHolder) {
		try {
			TypeInstanceIdentifier usesTII = TypeIdentifierUtility.getTypeInstanceIdentifier(usesOcc);
			WTPartUsageLink pul = (WTPartUsageLink) usesOcc.getLink();
			TypeInstanceIdentifier linkTII = TypeIdentifierUtility.getTypeInstanceIdentifier(pul);
			WTPart parent = pul.getUsedBy();
			WTPartMaster pm = parent.getMaster();

			// The parent falls back to the link's own used-by iteration when no iteration of its
			// master passes the config specs; the child has no such fallback.
			QueryResult parentIterations =
					ConfigHelper.service.filteredIterationsOf(pm, ncHolder.getNavigationCriteria().getConfigSpecs());
			if (parentIterations != null && parentIterations.hasMoreElements()) {
				parent = (WTPart) parentIterations.nextElement();
			}
			TypeInstanceIdentifier parentTII = TypeIdentifierUtility.getTypeInstanceIdentifier(parent);

			WTPartMaster childMaster = (WTPartMaster) pul.getUses();
			QueryResult childQR =
					ConfigHelper.service.filteredIterationsOf(childMaster, ncHolder.getNavigationCriteria()
							.getConfigSpecs());
			if (childQR == null || childQR.size() == 0) {
				return null;
			}
			// When several iterations pass the filter, only the first one is used.
			WTPart child = (WTPart) childQR.nextElement();
			TypeInstanceIdentifier childTII = TypeIdentifierUtility.getTypeInstanceIdentifier(child);

			AssociationIdentifier subusagePathAI =
					OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI.newAssociationIdentifier(parentTII, linkTII);
			AssociationIdentifier linkToUsesAI =
					OccurrenceHelper.getConstants().LINK_TO_USES_ATI.newAssociationIdentifier(linkTII, usesTII);
			AssociationIdentifier fullusagePathAI =
					OccurrenceHelper.getConstants().USES_TO_ACTUAL_CHILD_ATI.newAssociationIdentifier(usesTII,
							childTII);
			// Merging in parent→link, link→uses, uses→child order joins the chains on their shared
			// link and uses identifiers; for example, parent P, link L, uses U and child C yield
			// one chain P→L→U→C.
			AssociationIdentifier newAI =
					(AssociationIdentifier) ((AssociationIdentifier) subusagePathAI.merge(linkToUsesAI))
							.merge(fullusagePathAI);

			return newAI;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns true iff given part has an equivalence link to itself
	 * 
	 * @param partTII
	 *            The part to query equivalences
	 * @return The result of test whether target part has a link to itself
	 */
	public static boolean partIsEquivalentToSelf(TypeInstanceIdentifier partTII) {
		try {
			if (partTII == null) {
				return false;
			}
			// A part that no longer refreshes is treated as not equivalent to itself.
			WTPart target = (WTPart) ServerCommandDelegateUtility.refresh(partTII);
			if (target == null) {
				return false;
			}
			QuerySpec qs = new QuerySpec(EquivalenceLink.class);
			qs.setUseBind(true);

			// Both roles are matched against the same object identifier, so only an equivalence
			// link whose A and B sides are both this part counts.
			SearchCondition sc =
					new SearchCondition(EquivalenceLink.class, "roleAObjectRef.key", "=",
							(ObjectIdentifier) ObjectReference.newObjectReference(target).getKey());
			SearchCondition sc2 =
					new SearchCondition(EquivalenceLink.class, "roleBObjectRef.key", "=",
							(ObjectIdentifier) ObjectReference.newObjectReference(target).getKey());

			qs.appendOpenParen();
			qs.appendWhere(sc, new int[] { 0 });
			qs.appendAnd();
			qs.appendWhere(sc2, new int[] { 0 });
			qs.appendCloseParen();

			QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);

			if (qr == null) {
				return false;
			}

			if (qr.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			// Any exception prints its trace and falls through to false, the same answer as when
			// no link exists.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Expands the structure below the given part and returns the identifiers the root then holds
	 * for the parent-through-link-through-uses-to-actual-child attribute, each cast to an
	 * association identifier. Exceptions from the command and helpers propagate to the caller.
	 */
	public static AssociationIdentifier[] getChildOccurenceLinks(TypeInstanceIdentifier tii, NavigationCriteriaHolder ch)
			throws Exception {

		// build an expand structure command
		ExpandStructureCommand expCmd = new ExpandStructureCommand();
		// Expand-all is off, so only the level directly below the root is requested.
		expCmd.setPerformExpandAll(false);
		expCmd.setExpandToType(null);
		expCmd.setFilter(new AttributeContainerSpec());
		expCmd.setHasChildrenNPA("markerHasChildren");
		expCmd.setNavigationCriteriaHolder(ch);

		StructureDefinition def = new StructureDefinition();
		def.setParentToAssociationATI(OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI);
		def.setAssociationToChildATI(OccurrenceHelper.getConstants().LINK_TO_CHILD_ATI);
		def.setMasterToIterationATI(OccurrenceHelper.getConstants().MASTER_TO_ITERATION_ATI);

		def.setCollectionDefinitionName("WTPART_OCCURENCE");
		def.setExpandCommand("com.lorlevik.core.foundation.struct.common.ExpandIteratedLinksStructureCommand");
		def.setConvertStructureToStructuredTICommand("com.lorlevik.core.foundation.struct.common.ConvertUsesToStructuredTICommand");
		Set defs = new HashSet();
		defs.add(def);
		expCmd.setStructureDefinitionsToExpand(defs);
		expCmd.setDetermineChildrenForStructuresByChildType(null);

		// Part instances are asked for the inverse master-to-iteration and inverse
		// parent-through-uses-to-child attributes, and usage links for their link-to-uses
		// attribute; the returned identifiers come from the part attribute.
		AttributeContainerSpec iterContainer = new AttributeContainerSpec();
		iterContainer.putEntry(OccurrenceHelper.getConstants().MASTER_TO_ITERATION_ATI.getInverse());
		iterContainer.putEntry(OccurrenceHelper.getConstants().PARENT_PART_THRU_LINK_THRU_USES_TO_ACTUAL_CHILD_ATI
				.getInverse());
		TypeIdentifierKeyedTreeMap typectn = new TypeIdentifierKeyedTreeMap();
		typectn.put(StructureConstants.getConstants().PART_TYPE_ID, iterContainer);

		AttributeContainerSpec linkContainer = new AttributeContainerSpec();
		linkContainer.putEntry(OccurrenceHelper.getConstants().LINK_TO_USES_ATI);
		typectn.put(StructureConstants.getConstants().PART_USAGELINK_TYPE_ID, linkContainer);
		expCmd.setFiltersByType(typectn);

		IteratedStructureObjectElement se = new IteratedStructureObjectElement();
		se.setObjectTypeInstance(TypeInstanceFactory.newTypeInstance(tii));
		expCmd.setResultObjectElement(se);

		// call the command
		expCmd = (ExpandStructureCommand) expCmd.execute();
		TypeInstance rootStructureTI = ((StructureElement) expCmd.getResultObjectElement()).getObjectTypeInstance();

		// The occurrence helper needs a Properties context, so an empty one is used when the
		// method context holds none.
		Properties commandContext = (Properties) MethodContext.getContext().get("commandContext");
		if (commandContext == null) {
			commandContext = new Properties();
		}

		// The link instances are pulled out of the expanded root as copies.
		List linkTIs =
				Arrays.asList(rootStructureTI.extractCopies(OccurrenceHelper.getConstants().LINK_TYPE_ID, true, false));

		// add childs' occurrence usage information
		OccurrenceHelper.addChildsOccurrencesForASingleAssociation(linkTIs, null, commandContext);
		TypeInstanceIdentifier rootItr = (TypeInstanceIdentifier) rootStructureTI.getIdentifier();

		// add links to parent.
		for (int i = 0; i < linkTIs.size(); i++) {
			TypeInstance child = (TypeInstance) linkTIs.get(i);
			TypeInstanceIdentifier ctii = (TypeInstanceIdentifier) child.getIdentifier();
			AssociationIdentifier childAI =
					OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI
							.newAssociationIdentifier(rootItr, ctii);
			// Occurrence data was added to these copies first. Each copy is now attached under the
			// root through a parent-to-link identifier, and the attribute lookup below reads from
			// the root, so this merge must come before it.
			rootStructureTI.merge(child, childAI, false);
		}

		AttributeIdentifier childAttrs[] =
				rootStructureTI
						.getAttributeIdentifiers(OccurrenceHelper.getConstants().PARENT_PART_THRU_LINK_THRU_USES_TO_ACTUAL_CHILD_ATI);
		AssociationIdentifier result[] = new AssociationIdentifier[childAttrs.length];
		// The attribute identifiers are cast one by one into an array of the same length and
		// order.
		for (int i = 0; i < childAttrs.length; i++) {
			result[i] = (AssociationIdentifier) childAttrs[i];
		}
		return result;

	}

	/**
	 * Gathers every uses-typed identifier on all non-null paths and refreshes them in a single
	 * call. The map pairs each identifier with the object at the same index, which relies on the
	 * refresh keeping input order. An identifier shared by several paths is collected once per
	 * path, and the repeated put leaves a single entry. A CommandException from the refresh
	 * propagates.
	 */
	public static Map<TypeInstanceIdentifier, Persistable> getUsesTIIToPersistableMap(AssociationIdentifier[] pathAIs)
			throws CommandException {
		List<TypeInstanceIdentifier> occTIIs = new LinkedList<TypeInstanceIdentifier>();
		for (AssociationIdentifier pathAI : pathAIs) {
			if (pathAI != null) {
				TypeInstanceIdentifier curr = pathAI;
				while (curr instanceof AssociationIdentifier) {
					AssociationIdentifier currAssociationIdentifier = (AssociationIdentifier) curr;
					TypeInstanceIdentifier currTail = currAssociationIdentifier.getTail();
					if (currTail.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
						// collect the uses occurrence TII
						occTIIs.add(currTail);
					}
					curr = ((AssociationIdentifier) curr).getContext();
				}
				// After the loop, curr is the innermost, non-association element, which the loop
				// itself never tested.
				if (curr.isInstanceOf(OccurrenceHelper.getConstants().USES_TYPE_ID)) {
					occTIIs.add(curr);
				}
			}
		}

		TypeInstanceIdentifier[] occTIIsArray =
				occTIIs.toArray(new TypeInstanceIdentifier[occTIIs.size()]);
		Persistable[] occsArray = (Persistable[]) ServerCommandDelegateUtility.refresh(occTIIsArray);
		Map<TypeInstanceIdentifier, Persistable> usesTIIToPersistable =
				new HashMap<TypeInstanceIdentifier, Persistable>();
		for (int i = 0; i < occTIIsArray.length; i++) {
			usesTIIToPersistable.put(occTIIsArray[i], occsArray[i]);
		}
		return usesTIIToPersistable;
	}
}
