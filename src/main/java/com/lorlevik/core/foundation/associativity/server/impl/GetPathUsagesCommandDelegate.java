/*
 * Answers a path-usage command by finding, for each requested assembly part, the usage links
 * reached by component-id paths, or every leaf usage when no paths are given. It returns one array
 * of result maps per assembly. doExecution resolves the assembly iterations, either directly or
 * from masters filtered by the navigation criteria, and then calls one of the two recursive
 * getUsages overloads. At each level the context lists are cloned and extended, and getUsageFields
 * builds each result map, chaining association identifiers and multiplying quantities down the
 * structure. Usages whose master is phantom are descended through, and their amounts are converted
 * to the master's default unit by resolveQuantity.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.GetPathUsagesCommand;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.aum.AlternateUnitOfMeasure;
import wt.aum.AlternateUnitOfMeasureHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.filter.FilteredStatus;
import wt.navigation.cs.CSCollectedFromObj;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.config.ConfigHelper;

public class GetPathUsagesCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable  {

	private static final long serialVersionUID = 3411871031539210987L;

	/**
	 * Fills the command's result map: each assembly's type instance identifier maps to a HashMap[]
	 * of usage results. Exceptions are printed and not rethrown, so a failure returns the command
	 * without a result map.
	 */
	@SuppressWarnings("rawtypes")
	protected Command doExecution(Command command) throws CommandException {
		try {
			GetPathUsagesCommand comm = (GetPathUsagesCommand) command;
			HashMap result = new HashMap();
			// The server holder is used both to choose master iterations below and to filter the
			// structure in getUsages.
			NCServerHolder ncHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(comm.getNavigationCriteriaHolder());
			boolean isOccurrenceMode = comm.isOccurrenceMode();
			String[] componentIDPaths = comm.getComponentIDPaths();
			TypeInstanceIdentifier[] allAssemblyTIIs = comm.getAssemblyTIIs();
			Persistable[] allAssemblies = null;
			// Iteration identifiers take precedence; masters are consulted only when no iterations
			// were given or none were refreshed.
			if (allAssemblyTIIs != null) {
				allAssemblies = ServerCommandDelegateUtility.refresh(allAssemblyTIIs);
			}
			if (allAssemblies == null || allAssemblies.length == 0) {
				TypeInstanceIdentifier[] allAssemblyMasterTIIs = comm.getAssemblyMasterTIIs();
				if (allAssemblyMasterTIIs != null) {
					WTArrayList thePartIterationsArray = new WTArrayList();
					Persistable[] allPartMasters = ServerCommandDelegateUtility.refresh(allAssemblyMasterTIIs);
					// Each master is paired with the refreshed element at the same index. Only the
					// first iteration matching the config specs is kept and masters with no match
					// are dropped, so the array built below can be shorter than the master list.
					for (int i = 0; i < allAssemblyMasterTIIs.length; i++) {

						WTPartMaster master = (WTPartMaster) allPartMasters[i];
						QueryResult qResult = ConfigHelper.service.filteredIterationsOf(master, ncHolder.getNavigationCriteria().getConfigSpecs());
						if (qResult.hasMoreElements()) {
							thePartIterationsArray.add(qResult.nextElement());
						}
					}
					allAssemblies = new WTPart[thePartIterationsArray.size()];
					for (int i = 0; i < thePartIterationsArray.size(); i++) {
						// Elements of the WTArrayList are read as ObjectReference and dereferenced
						// to get the part iteration.
						allAssemblies[i] = ((ObjectReference) thePartIterationsArray.get(i)).getObject();
					}
				}
			}
			boolean retrieveAttributes = comm.getRetrieveAttributes();
			// With paths, each path is matched one segment per level; without them, the whole
			// filtered structure is walked and every leaf usage is collected.
			if (componentIDPaths != null && componentIDPaths.length != 0) {
				for (int i = 0; i < allAssemblies.length; i++) {
					WTPart thePart = (WTPart) allAssemblies[i];
					TypeInstanceIdentifier tii = TypeIdentifierUtility.getTypeInstanceIdentifier(thePart);
					// The top-level call starts with empty context lists and a parent quantity of
					// 1.0, so first-level summedQty equals the usage amount. isOccurrenceMode
					// becomes isNavigated.
					ArrayList resultsArrayList = getUsages(thePart, componentIDPaths, ncHolder, tii, new ArrayList(), new ArrayList(), new ArrayList(), 1.0, retrieveAttributes, comm.getLocale(), isOccurrenceMode);
					result.put(tii, (HashMap[]) resultsArrayList.toArray(new HashMap[resultsArrayList.size()]));
				}
			} else {
				for (int i = 0; i < allAssemblies.length; i++) {
					WTPart thePart = (WTPart) allAssemblies[i];
					TypeInstanceIdentifier tii = TypeIdentifierUtility.getTypeInstanceIdentifier(thePart);
					// The full walk starts with an empty id prefix and isNavigated false.
					ArrayList downstreamPart = getUsages(new ArrayList(), thePart, "", ncHolder, tii, new ArrayList(), new ArrayList(), new ArrayList(), 1.0, retrieveAttributes, false, comm.getLocale());
					result.put(tii, (HashMap[]) downstreamPart.toArray(new HashMap[downstreamPart.size()]));
				}
			}

			comm.setResultMap(result);
		} catch (WTException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return command;
	}

	/**
	 * Placeholder for a path that is not resolved; status 1 is the value getUsages tests to
	 * recognise an unresolved path when merging recursive results.
	 */
	private HashMap initializeMap(HashMap aResult) throws WTException {
		aResult.put("cmpId", "");
		aResult.put("mstroid", "");
		aResult.put("lnkai", "");
		aResult.put("fullai", "");
		aResult.put("assemblyContext", "");
		aResult.put("assemblyContextDisplay", "");
		aResult.put("summedQty", "");
		aResult.put("quantity.unit", "");
		aResult.put("status",1);
		aResult.put("quantity.amount", "");
		return aResult;
	}

	/**
	 * fields[0] is the usage link and fields[1] the component iteration. The chain assembly → link
	 * → master yields lnkai from its context; with master → iteration appended it gives fullai,
	 * which callers pass as the parent identifier for the next level.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap getUsageFields(Persistable[] fields, String theUFIDPath, TypeInstanceIdentifier assemblyTii, double parentQuantity, ArrayList assemblyContextOidsList, ArrayList assemblyContextStringList, ArrayList assemblyContextOidList, boolean isPart,
			Locale theLocale) throws WTException {
		WTPartUsageLink usage = (WTPartUsageLink) fields[0];
		WTPart component = (WTPart) fields[1];

		WTPartMaster consumedPtMas = usage.getUses();
		String consumedPtMasOid = consumedPtMas.getPersistInfo().getObjectIdentifier().getStringValue();

		TypeInstanceIdentifier usageTii = TypeIdentifierUtility.getTypeInstanceIdentifier(usage);
		TypeInstanceIdentifier usesTii = TypeIdentifierUtility.getTypeInstanceIdentifier(consumedPtMas);
		TypeInstanceIdentifier componentTii = TypeIdentifierUtility.getTypeInstanceIdentifier(component);

		AssociationIdentifier assemblyToUsageAi = OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI.newAssociationIdentifier(assemblyTii, usageTii);

		AssociationIdentifier usageToMasterAi = OccurrenceHelper.getConstants().LINK_TO_CHILD_ATI.newAssociationIdentifier(assemblyToUsageAi.getTail(), usesTii);
		AssociationIdentifier masterToComponentAi = OccurrenceHelper.getConstants().MASTER_TO_ITERATION_ATI.newAssociationIdentifier(usesTii, componentTii);

		AssociationIdentifier retVal = null;

		// At deeper levels assemblyTii is already a path, so the new segments are merged onto it
		// and the identifier spans the whole path from the top assembly.
		if (assemblyTii instanceof AssociationIdentifier) {
			retVal = (AssociationIdentifier) ((AssociationIdentifier) assemblyTii).merge(assemblyToUsageAi.merge(usageToMasterAi));
		} else {
			retVal = (AssociationIdentifier) assemblyToUsageAi.merge(usageToMasterAi);
		}

		AssociationIdentifier fullAi = (AssociationIdentifier) retVal.merge(masterToComponentAi);

		Quantity quantity = usage.getQuantity();
		Quantity usageQuantity = null;
		QuantityUnit unit = null;
		// isPart is the caller's phantom flag; for those links the amount is converted to the
		// master's default unit, and a null from resolveQuantity leaves both amounts NaN.
		if (isPart) {
			usageQuantity = this.resolveQuantity(consumedPtMas, quantity);
		} else {
			usageQuantity = quantity;
		}
		double quantityPerAssembly = Double.NaN;
		double quantityAmount = Double.NaN;

		if (usageQuantity != null) {
			quantityAmount = usageQuantity.getAmount();
			unit = usageQuantity.getUnit();
			// Example: parent 2.0 and usage amount 3.0 give summedQty 6.0. A NaN parent keeps NaN,
			// and since callers parse it back, NaN carries on to every level below.
			if (!Double.isNaN(parentQuantity)) {
				quantityPerAssembly = parentQuantity * quantityAmount;
			}
		}

		if (unit == null) {
			unit = consumedPtMas.getDefaultUnit();
		}

		HashMap result = new HashMap();
		result.put("cmpId", theUFIDPath);
		result.put("mstroid", consumedPtMasOid);
		result.put("lnkai", retVal.getContext());
		result.put("fullai", fullAi);
		// The three context lists run top-down and end with the current assembly's master: string
		// oids, joined display names and numeric ids.
		result.put("assemblyContext", assemblyContextOidsList.toArray(new String[assemblyContextOidsList.size()]));
		result.put("assemblyContextDisplay", getContextDisplay((String[]) assemblyContextStringList.toArray(new String[assemblyContextStringList.size()])));
		result.put("quantity.amount", quantityAmount);
		result.put("summedQty", quantityPerAssembly);
		result.put("quantity.unit", unit.getDisplay(theLocale));
		result.put("part_usage_link_to_child_part_master_tii", usesTii);
		result.put("assemblyContextOid", assemblyContextOidList.toArray(new Long[assemblyContextOidList.size()]));
		result.put("QTY_UNIT_OBJET", unit);
		return result;
	}

	/**
	 * Joins names with " -> ", so {"A (x)", "B (y)"} gives "A (x) -> B (y)"; a null or empty array
	 * gives "".
	 */
	private String getContextDisplay(String[] assemblyContextStringList) {
		String contextStringVal = "";
		if (assemblyContextStringList == null || assemblyContextStringList.length == 0) {
			return contextStringVal;
		}
		for (int i = 0; i < assemblyContextStringList.length; i++) {
			if (i == 0) {
				contextStringVal = contextStringVal + assemblyContextStringList[i];
			} else {
				contextStringVal = contextStringVal + " -> " + assemblyContextStringList[i];
			}
		}
		return contextStringVal;

	}

	@SuppressWarnings("rawtypes")
	private HashMap getOptionalUsageFields(WTPartUsageLink usageLink, HashMap result, boolean isPart) throws WTException {
		// A missing line number is stored as an explicit null key, so the key is always present
		// when attributes are retrieved.
		if (usageLink.getLineNumber() != null) {
			result.put("lineNumber.value", usageLink.getLineNumber().getValue());
		} else {
			result.put("lineNumber.value", null);
		}

		result.put("allocationType", usageLink.getAllocationType());
		// For a phantom usage quantity.amount keeps the amount from getUsageFields, which is
		// already converted to the unit shown in quantity.unit.
		if (!isPart) {
			result.put("quantity.amount", usageLink.getQuantity().getAmount());
		}
		result.put("findNumber", usageLink.getFindNumber());
		return result;
	}

	/**
	 * Path-matching overload. Each idPaths entry is a "|"-separated chain of component ids, and
	 * the returned list is index-aligned with idPaths, each entry starting as a status-1
	 * placeholder.
	 */
	@SuppressWarnings({ "rawtypes" })
	private ArrayList getUsages(WTPart part, String[] idPaths, NCServerHolder ncServerHolder, TypeInstanceIdentifier parentTII, ArrayList currentAssemblyContexts, ArrayList currentContextNames, ArrayList currentContextOids, double aParentQuantity, boolean aRetrieveAttributes,
			Locale aLocale, boolean isNavigated) throws WTException {
		@SuppressWarnings({ "unchecked" })
		String[] idRemainingPaths = new String[idPaths.length];
		String[] idHeadPaths = new String[idPaths.length];
		WTPartMaster master = (WTPartMaster) part.getMaster();
		ObjectIdentifier oid = master.getPersistInfo().getObjectIdentifier();
		String oidStr = oid.getStringValue();
		// Lists are cloned before appending so sibling branches and the caller keep their own
		// context unchanged.
		ArrayList newAssmContext = (ArrayList) currentAssemblyContexts.clone();
		newAssmContext.add(oidStr);

		ArrayList newContextNames = (ArrayList) currentContextNames.clone();
		newContextNames.add(master.getNumber() + " (" + master.getName() + ")");
		long oidLong = oid.getId();
		ArrayList newContextOids = (ArrayList) currentContextOids.clone();
		newContextOids.add(new Long(oidLong));
		ArrayList results = new ArrayList();
		for (int i = 0; i < idPaths.length; i++) {
			HashMap result = initializeMap(new HashMap());
			results.add(result);
			String UFIDPath = (String) idPaths[i];
			// Example: "A|B|C" splits into head "A" and remainder "B|C"; "A" gives head "A" and
			// remainder "".
			int firstIdx = UFIDPath.indexOf("|");
			if (firstIdx < 0) {
				idRemainingPaths[i] = "";
				idHeadPaths[i] = UFIDPath;
			} else {
				idRemainingPaths[i] = UFIDPath.substring(firstIdx + 1);
				idHeadPaths[i] = UFIDPath.substring(0, firstIdx);
			}
		}
		// get ALL components in navigation criteria
		Map components = WTAssociativityHelper.service.getPartsMapFromPart(part, ncServerHolder, FilteredStatus.FILTERED, false);
		// With nothing below the part, every path stays a placeholder.
		if (components.isEmpty()) {
			return results;
		}
		// added counts paths already settled; once it reaches idPaths.length both loops stop
		// early.
		int added = 0;
		for (Iterator ite = components.keySet().iterator(); ite.hasNext();) {
			if (added >= idPaths.length) {
				break;
			}
			Persistable[] fields = new Persistable[2];
			CSCollectedFromObj part2partKey = (CSCollectedFromObj) ite.next();
			Object obj2 = components.get(part2partKey);
			// Map values that are masters, with no iteration resolved, are skipped.
			if (obj2 instanceof Mastered) {
				continue;
			}
			WTPart component = (WTPart) obj2;
			fields[1] = component;
			for (Iterator iter = part2partKey.getLinks().iterator(); iter.hasNext();) {
				if (added >= idPaths.length) {
					break;
				}
				ArrayList idx = new ArrayList();
				WTPartUsageLink usageLink = (WTPartUsageLink) iter.next();
				boolean componentFilterStatus = part2partKey.getNavigatedGraph().isFiltered(usageLink);
				fields[0] = usageLink;
				String ufid = usageLink.getComponentId();
				boolean isPart = usageLink.getUses().isPhantom();
				AssociationIdentifier previousTii = null;
				double parentQuantity = 0.0D;

				// Every path whose head equals this link's component id is handled, so several
				// paths sharing a head go down together.
				for (int i = 0; i < idPaths.length; i++) {
					if (!((String) idHeadPaths[i]).equals(ufid)) {
						continue;
					}

					HashMap result = getUsageFields(fields, ufid, parentTII, aParentQuantity, newAssmContext, newContextNames, newContextOids, isPart, aLocale);
					result.put("lnk_filter", componentFilterStatus);
					previousTii = (AssociationIdentifier) result.get("fullai");
					// summedQty is read back through its string form and becomes the parent
					// quantity for the recursive call; all matches here use the same link, so the
					// values are the same.
					parentQuantity = Double.parseDouble(result.get("summedQty").toString());

					// Status 3 means matched at this level with segments remaining; the branches
					// below replace it when the path ends or stops.
					result.put("status", 3);

					if (aRetrieveAttributes) {
						result = getOptionalUsageFields(usageLink, result, isPart);
					}
					results.set(i, result);
					// Status 0 is set when the path ends here. Status 2 is set when segments
					// remain but the master is not phantom and isNavigated is false. A filtered
					// link keeps status 3 with cmpId holding the full path; any other case is
					// queued for descent.
					if (((String) idRemainingPaths[i]).length() == 0) {
						result.put("status", 0);
						results.set(i, result);
						added++;
					} else if (!isPart && !isNavigated) {
						result.put("status", 2);
						results.set(i, result);
						added++;
					} else if (componentFilterStatus){
						result.put("cmpId", idPaths[i]);
					} else {
						idx.add(i);
					}
				}

				// newIdx maps each position of the recursive result back to its index in idPaths,
				// and newPaths holds the matching remainders.
				int[] newIdx = new int[idx.size()];
				String[] newPaths = new String[idx.size()];
				for (int i = 0; i < idx.size(); i++) {
					int j = Integer.parseInt(idx.get(i).toString());
					newIdx[i] = j;
					newPaths[i] = idRemainingPaths[j];
				}
				if (idx.size() > 0) {

					// Recursing with fullai and summedQty lets identifiers and quantities
					// accumulate along the path.
					ArrayList nextResults = getUsages(component, newPaths, ncServerHolder, previousTii, newAssmContext, newContextNames, newContextOids, parentQuantity, aRetrieveAttributes, aLocale, isNavigated);
					// Every queued index counts as settled, found or not. A status-1 return leaves
					// this level's status-3 map in place.
					for (int i = 0; i < nextResults.size(); i++) {
						HashMap result = (HashMap) nextResults.get(i);
						int j = newIdx[i];
						// status 1 means the path was not found below this component
						if (Integer.parseInt(result.get("status").toString()) != 1) {
							// The returned cmpId holds only the remainder. The current head is put
							// in front.
							String newUFID = ufid + "|" + ((String) result.get("cmpId"));
							result.put("cmpId", newUFID);
							results.set(j, result);
						}
						added++;
					}
				}
			}
		}
		return results;
	}

	/**
	 * Full-walk overload: appends to the shared resultsArrayList one map per non-phantom usage
	 * reachable through phantom usages and returns that same list. path is the "|"-terminated
	 * prefix of component ids above this part.
	 */
	@SuppressWarnings({ "rawtypes" })
	private ArrayList getUsages(ArrayList resultsArrayList, WTPart part, String path, NCServerHolder ncServerHolder, TypeInstanceIdentifier parentTII,ArrayList currentAssemblyContexts, ArrayList currentContextNames, ArrayList currentContextOids, double aParentQuantity, boolean aRetrieveAttributes, boolean isNavigated, Locale aLocale) throws WTException {

		WTPartMaster master = (WTPartMaster) part.getMaster();
		ObjectIdentifier oid = master.getPersistInfo().getObjectIdentifier();
		String oidStr = oid.getStringValue();
		ArrayList newAssmContext = (ArrayList) currentAssemblyContexts.clone();
		newAssmContext.add(oidStr);

		ArrayList newContextNames = currentContextNames;
		newContextNames = (ArrayList) newContextNames.clone();
		newContextNames.add(master.getNumber() + " (" + master.getName() + ")");
		long oidLong = oid.getId();
		ArrayList newContextOids = currentContextOids;
		newContextOids = (ArrayList) newContextOids.clone();
		newContextOids.add(new Long(oidLong));
			// An empty structure leaves the list unchanged.
			Map components = WTAssociativityHelper.service.getPartsMapFromPart(part, ncServerHolder, FilteredStatus.FILTERED, false);
			if (components.isEmpty()) {
				return resultsArrayList;
			}
			for (Iterator ite = components.keySet().iterator(); ite.hasNext();) {
				Persistable[] fields = new Persistable[2];
				CSCollectedFromObj part2partKey = (CSCollectedFromObj) ite.next();
				Object obj2 = components.get(part2partKey);
				if (obj2 instanceof Mastered) {
					continue;
				}
				WTPart component = (WTPart) obj2;
				fields[1] = component;
				for (Iterator iter = part2partKey.getLinks().iterator(); iter.hasNext();) {
					WTPartUsageLink usageLink = (WTPartUsageLink) iter.next();
					boolean componentNavigatedStatus = part2partKey.getNavigatedGraph().isFiltered(usageLink);
					boolean linkNavigatorStatus = isNavigated;
					fields[0] = usageLink;
					// Example: prefix "A|" and component id "B" give "A|B".
					String ufid = path + usageLink.getComponentId();
					boolean isPart = usageLink.getUses().isPhantom();
					// linkNavigatorStatus starts from the inherited isNavigated and becomes true
					// at a filtered phantom link. It is passed down, so every usage below reports
					// lnk_filter true.
					if (componentNavigatedStatus && isPart) {
						linkNavigatorStatus = true;
					}
					HashMap result = getUsageFields(fields, ufid, parentTII, aParentQuantity, newAssmContext, newContextNames, newContextOids, isPart, aLocale);
					AssociationIdentifier previousTii = (AssociationIdentifier) result.get("fullai");
					double parentQuantity = Double.parseDouble(result.get("summedQty").toString());
					result.put("lnk_filter", componentNavigatedStatus);
					if (linkNavigatorStatus) {
						result.put("lnk_filter", true);
					} else {
						result.put("lnk_filter", componentNavigatedStatus);
					}

					if (aRetrieveAttributes) {
						result = getOptionalUsageFields(usageLink, result, isPart);
					}
					// Phantom usages are not added themselves; their children are collected under
					// the extended prefix with this link's fullai and summedQty. Non-phantom
					// usages become status-0 leaves, and their children are not visited.
					if (isPart) {
						getUsages(resultsArrayList, component, ufid + "|", ncServerHolder, previousTii, newAssmContext, newContextNames, newContextOids, parentQuantity, aRetrieveAttributes, linkNavigatorStatus, aLocale);
					} else {
						result.put("status", 0);
						resultsArrayList.add(result);
					}
				}
			}
		return resultsArrayList;
	}

	/**
	 * Converts to the master's default unit. The same unit gives a new equal quantity; otherwise
	 * the first matching alternate unit scales the amount by denominator over numerator, so 10
	 * with denominator 1 and numerator 2 gives 5. Null is returned when nothing matches.
	 */
	private Quantity resolveQuantity(WTPartMaster thePartMaster, Quantity aQuantity) throws WTException {
		QuantityUnit defaultUnit = thePartMaster.getDefaultUnit();
		double quantity = aQuantity.getAmount();
		QuantityUnit localizable = aQuantity.getUnit();
		if (localizable.equals(defaultUnit))
			return Quantity.newQuantity(quantity, localizable);
		QueryResult queryAlternateUnitOfMeasures = AlternateUnitOfMeasureHelper.service.getAlternateUnitOfMeasures(thePartMaster);
		while (queryAlternateUnitOfMeasures.hasMoreElements()) {
			AlternateUnitOfMeasure aum = (AlternateUnitOfMeasure) queryAlternateUnitOfMeasures.nextElement();
			if (aum.getUnit().equals(localizable)) {
				return Quantity.newQuantity(quantity * aum.getDenominator() / aum.getNumerator(), defaultUnit);
			}
		}
		return null;
	}
}
