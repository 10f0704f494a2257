/*
 * Propagates option filters from an upstream part structure to a downstream one. Paired paths are
 * walked, and the ChoiceMappableChoiceLink objects on each configurable usage level of the
 * upstream path are folded into one inclusion map and one exclusion map of option identity to
 * choices. That result is compared with the other downstream levels and saved on the downstream
 * path's last recorded usage link. Map pairs travel as two-element arrays indexed by
 * EXCLUSION_MAP_INDEX and INCLUSION_MAP_INDEX. Path walks report the last usage link and a
 * last-level flag through a flags map, which getUsageLinkToChildPartMapForPath fills before
 * aggregateUsageLinkAndChildPartOptions reads it.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.AssociativityProperties;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.windchill.option.model.Choice;
import com.lorlevik.windchill.option.model.ChoiceMappableChoiceLink;
import com.lorlevik.windchill.option.model.Option;
import com.lorlevik.windchill.option.model.OptionSet;
import com.lorlevik.windchill.option.service.OptionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.generic.GenericType;
import wt.log4j.LogR;
import wt.option.ChoiceMappable;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/**
 * The BOMOptionHelper class provides methods to get or set product options and choices on a bill of material
 * hierarchically.
 */
public class BOMOptionHelper {

	/**
	 * Every two-element option map array in this class keeps exclusion data at index 0 and
	 * inclusion data at index 1. A slot may hold null where a method found nothing for that side,
	 * so readers check both the array and the slot.
	 */
	public static final int EXCLUSION_MAP_INDEX = 0;
	public static final int INCLUSION_MAP_INDEX = 1;

	/**
	 * Keys into the flags map shared by getUsageLinkToChildPartMapForPath,
	 * aggregateUsageLinkAndChildPartOptions and propagateOptionsFromEBomToMBom. The first key
	 * holds a WTPartUsageLink; the second holds a Boolean that may be null, true or false.
	 */
	public static final String LAST_LEVEL_USAGE_LINK_KEY = "LAST_LEVEL_USAGE_LINK";
	public static final String HAS_OPTIONS_ON_LAST_LEVEL_USAGE_FLAG_KEY = "HAS_OPTIONS_ON_LAST_LEVEL_USAGE_FLAG";
	public static final String HAS_INCONSISTENT_OPTIONS_ON_PATH_KEY = "HAS_INCONSISTENT_OPTIONS_ON_PATH";

	private static final Logger logger = LogR.getLogger(BOMOptionHelper.class.getName());

	/**
	 * Propagates all upstream options and choices to allow-list of downstream usage links.
	 * 
	 * @return map of part display names to the inconsistent options found for them
	 */
	public static Map<String, String> propagateOptionsFromEBomToMBom(List<AssociationIdentifier> upstreamPaths,
			List<AssociationIdentifier> downstreamPaths) throws Exception {
		// Runs with deleteStale false, so links already on the downstream usage link are never
		// read or deleted, and every choice of every computed option is saved as a new link.
		return propagateOptionsFromEBomToMBom(upstreamPaths, downstreamPaths, false);
	}

	/**
	 * Propagates all upstream options and choices to allow-list of downstream usage links.
	 * 
	 * @return map of part display names to the inconsistent options found for them
	 */
	public static Map<String, String> propagateOptionsFromEBomToMBom(List<AssociationIdentifier> upstreamPaths,
			List<AssociationIdentifier> downstreamPaths, boolean deleteStale) throws Exception {
		// Keyed by the downstream tail part as name(number), valued with a comma-separated list of
		// option names. A later path ending at the same part replaces the earlier entry.
		Map<String, String> inconsistentOptionsChoicesByPart = new HashMap<String, String>();
		// With either list null or empty, nothing is read or written and the empty map is
		// returned.
		if (upstreamPaths == null || upstreamPaths.isEmpty() || downstreamPaths == null || downstreamPaths.isEmpty()) {
			return inconsistentOptionsChoicesByPart;
		}
		// Per-call caches: the option set assigned to each root part reference, and the
		// option-identity-to-choices map of each option set. Paths sharing a root therefore ask
		// the option service once.
		Map<WTReference, OptionSet> rootPartReftoOptionSeMap = new HashMap<WTReference, OptionSet>();
		Map<OptionSet, Map<String, Set<Choice>>> optionSetToOptionChoiceMap = new HashMap<OptionSet, Map<String, Set<Choice>>>();

		List<AssociationIdentifier> upstreamContexts = new ArrayList<AssociationIdentifier>();
		List<AssociationIdentifier> downstreamContexts = new ArrayList<AssociationIdentifier>();
		List<TypeInstanceIdentifier> downstreamTails = new ArrayList<TypeInstanceIdentifier>();

		Iterator<AssociationIdentifier> upstreamPathsIterator = upstreamPaths.iterator();
		Iterator<AssociationIdentifier> downstreamPathsIterator = downstreamPaths.iterator();

		// Paths are paired by position; extra entries in the longer list are ignored.
		while (upstreamPathsIterator.hasNext() && downstreamPathsIterator.hasNext()) {
			AssociationIdentifier upstreamPath = upstreamPathsIterator.next();
			AssociationIdentifier downstreamPath = downstreamPathsIterator.next();
			// Only paths ending in a part-type node contribute, and what is kept is the path's
			// context, that is, the path without that tail. The two lists are filtered
			// independently, so the second loop pairs them by position in the filtered lists.
			if (((TypeIdentifier) upstreamPath.getTail().getDefinitionIdentifier())
					.isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
				AssociationIdentifier aid = (AssociationIdentifier) upstreamPath.getContext();
				upstreamContexts.add(aid);
				logger.debug("upstream with tail removed...\n" + aid.getDefinitionIdentifier());
			}
			if (((TypeIdentifier) downstreamPath.getTail().getDefinitionIdentifier())
					.isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
				downstreamTails.add(downstreamPath.getTail());
				AssociationIdentifier aid = (AssociationIdentifier) downstreamPath.getContext();
				downstreamContexts.add(aid);
				logger.debug("downstream with tail removed... \n" + aid.getDefinitionIdentifier());
			}
		}
		// As read below, each value is a two-element array: index 0 is a part on the upstream
		// context and index 1 its counterpart on the downstream context. Both serve as cut points
		// for trimPath. Upstream contexts without an entry stay untrimmed.
		Map<AssociationIdentifier, TypeInstanceIdentifier[]> commonEquivalentContextParts = BOMHelper
				.getCommonEquivalentContextParts(
						upstreamContexts.toArray(new AssociationIdentifier[upstreamContexts.size()]),
						downstreamContexts.toArray(new TypeInstanceIdentifier[downstreamContexts.size()]));

		Iterator<AssociationIdentifier> upstreamContextIterator = upstreamContexts.iterator();
		Iterator<AssociationIdentifier> downstreamContextIterator = downstreamContexts.iterator();
		Iterator<TypeInstanceIdentifier> downstreamTailIterator = downstreamTails.iterator();

		// downstreamContexts and downstreamTails were appended together, so they stay aligned; the
		// loop ends when the shortest of the three lists runs out.
		while (upstreamContextIterator.hasNext() && downstreamContextIterator.hasNext() && downstreamTailIterator.hasNext()) {
			AssociationIdentifier downstreamContext = downstreamContextIterator.next();
			AssociationIdentifier upstreamContext = upstreamContextIterator.next();
			TypeInstanceIdentifier downstreamTail = downstreamTailIterator.next();
			// isLastPartConfigurableFromPath judges the first part node met walking from the
			// context's tail through its contexts. If that part is not of the DYNAMIC generic
			// type, the pair is skipped with nothing written or reported.
			if (!isLastPartConfigurableFromPath(downstreamContext)) {
				continue;
			}
			// The untrimmed downstream path is kept because the downstream option set is looked up
			// from its root further down, after downstreamContext has been cut by trimPath.
			AssociationIdentifier downstreamFullPath = downstreamContext;

			// A path whose upstream root has no assigned option set is skipped. That miss is not
			// cached, so the service is asked again for the next path with the same root.
			WTReference rootPartRefFromPathAI = getRootPartRefFromPathAI(upstreamContext);
			OptionSet optionSet = rootPartReftoOptionSeMap.get(rootPartRefFromPathAI);
			if (optionSet == null) {
				optionSet = OptionHelper.service.getAssignedOptionSet(rootPartRefFromPathAI, null).getOptionSet();
				if (optionSet == null) {
					continue;
				}
				rootPartReftoOptionSeMap.put(rootPartRefFromPathAI, optionSet);
			}
			// Maps each option identity to all choices of the set. It serves as the full choice
			// list of an option when exclusions have to be complemented or every included choice
			// is also excluded.
			Map<String, Set<Choice>> optionToChoicesByOptionSet = optionSetToOptionChoiceMap.get(optionSet);
			if (optionToChoicesByOptionSet == null) {
				optionToChoicesByOptionSet = getOptionToChoicesMapForOptionSet(optionSet);
				optionSetToOptionChoiceMap.put(optionSet, optionToChoicesByOptionSet);
			}
			// Decides whether child part links join usage link links in
			// aggregateUsageLinkAndChildPartOptions.
			boolean supportItemChoiceFiltering = optionSet.isSupportItemChoiceFiltering();

			// When the two contexts share an equivalent part, both are cut at that part by
			// trimPath; otherwise the full contexts are compared.
			TypeInstanceIdentifier[] identifiers = commonEquivalentContextParts.get(upstreamContext);
			if (identifiers != null) {
				TypeInstanceIdentifier upContextTail = identifiers[0];
				TypeInstanceIdentifier downContextTail = identifiers[1];

				upstreamContext = trimPath(upstreamContext, upContextTail);
				downstreamContext = trimPath(downstreamContext, downContextTail);
			}

			// Filled by getUsageLinkToChildPartMapForPath with the last usage link met. It also
			// gets a Boolean that is false when the walk met a part not of the DYNAMIC type, and
			// null otherwise.
			Map<String, Object> lastLevelFlags = new HashMap<String, Object>();
			Map<WTPartUsageLink, WTPart> usageLinkToChildPartMapForPath = getUsageLinkToChildPartMapForPath(
					upstreamContext, lastLevelFlags);
			// No usage link under a configurable part on the upstream context leaves nothing to
			// propagate for this pair.
			if (usageLinkToChildPartMapForPath.isEmpty()) {
				continue;
			}

			// A false flag means a non-DYNAMIC part was on the upstream path. Dropping the flags
			// map stops the aggregation from overwriting the flag, so false reaches
			// segregateEBomAndMBomOptions. When the flag is null, the aggregation sets it from the
			// last usage link's own links.
			Boolean hasOptionsOnLastLevelUsage = (Boolean) lastLevelFlags.get(HAS_OPTIONS_ON_LAST_LEVEL_USAGE_FLAG_KEY);
			if (hasOptionsOnLastLevelUsage != null && hasOptionsOnLastLevelUsage == false) {
				lastLevelFlags = null;
			}

			// One entry per usage level that still carries an option after the usage link's links
			// are merged with its child part's inclusions. Child part inclusions count only when
			// item choice filtering is supported.
			List<Map<String, Set<Choice>>[]> aggregatedOptionMapList = aggregateUsageLinkAndChildPartOptions(
					usageLinkToChildPartMapForPath, lastLevelFlags, optionToChoicesByOptionSet,
					supportItemChoiceFiltering);

			// Re-read because the aggregation step may have just stored the value for the last
			// usage link.
			if (lastLevelFlags != null) {
				hasOptionsOnLastLevelUsage = (Boolean) lastLevelFlags.get(HAS_OPTIONS_ON_LAST_LEVEL_USAGE_FLAG_KEY);
			}
			// A value of 'true' means the last-level usage has options.
			Set<Option> inconsistentOptions = new HashSet<Option>();
			// Combines all levels into one map pair: allowed choices of an option are intersected
			// across levels and excluded ones united. An option whose allowed choices end up empty
			// is added to inconsistentOptions and dropped.
			Map<String, Set<Choice>>[] aggregateUsageLinkAndChildPartOptions = aggregateUsagePathOptions(aggregatedOptionMapList, inconsistentOptions);

			// Report inconsistent options choices
			Set<String> inconsistentOptionOids = new HashSet<String>();
			// The report names the downstream tail part and its options. The option identities go
			// on to the overwrite step, where current downstream links of those options are
			// deleted when deleteStale is set.
			if (!inconsistentOptions.isEmpty()) {
			    // The part is loaded only when there is something to report.
			    WTPart part = (WTPart) ServerCommandDelegateUtility.refresh(downstreamTail);
			    String part_num = part.getName() + "(" + part.getNumber() + ")";
				String options = "";
				Iterator<Option> inconsistentOptionsIt = inconsistentOptions.iterator();
				while (inconsistentOptionsIt.hasNext()) {
					Option option = inconsistentOptionsIt.next();
					// These identities match the keys getOptionId produces, so the overwrite step
					// can find these options among the current link maps.
					inconsistentOptionOids.add(option.getIdentity());
					options += option.getName();
					if (inconsistentOptionsIt.hasNext()) {
						options += ", ";
					}
				}
				inconsistentOptionsChoicesByPart.put(part_num, options);
			}
			// A second walk, over the trimmed downstream context, finds the usage link that
			// receives the result. That link is taken out of the map, so the map holds only the
			// other downstream levels.
			Map<String, Object> flags = new HashMap<String, Object>();
			Map<WTPartUsageLink, WTPart> usageLinkToChildPartMap = getUsageLinkToChildPartMapForPath(downstreamContext,
					flags);
			WTPartUsageLink lastUsageLink = (WTPartUsageLink) flags.get(LAST_LEVEL_USAGE_LINK_KEY);
			usageLinkToChildPartMap.remove(lastUsageLink);

			Map<String, Set<Choice>>[] EBomAndMBomSegregatedOptions = null;

			// With no other downstream level, the upstream result is written unchanged.
			if (usageLinkToChildPartMap == null || usageLinkToChildPartMap.isEmpty()) {
				// Overwrite all
				EBomAndMBomSegregatedOptions = aggregateUsageLinkAndChildPartOptions;
			} else {
				// The downstream option set is looked up from the root of the untrimmed downstream
				// path, using the same caches. A root without an assigned option set skips the
				// pair before anything is written.
				WTReference rootPartRefFromPathAI1 = getRootPartRefFromPathAI(downstreamFullPath);
				OptionSet optionSet1 = rootPartReftoOptionSeMap.get(rootPartRefFromPathAI1);
				if (optionSet1 == null) {
					optionSet1 = OptionHelper.service.getAssignedOptionSet(rootPartRefFromPathAI1, null).getOptionSet();
					if (optionSet1 == null) {
						continue;
					}
					rootPartReftoOptionSeMap.put(rootPartRefFromPathAI1, optionSet1);
				}
				Map<String, Set<Choice>> optionToChoicesMap = optionSetToOptionChoiceMap.get(optionSet1);
				if (optionToChoicesMap == null) {
					optionToChoicesMap = getOptionToChoicesMapForOptionSet(optionSet1);
					optionSetToOptionChoiceMap.put(optionSet1, optionToChoicesMap);
				}
				boolean supportItemChoiceFiltering1 = optionSet1.isSupportItemChoiceFiltering();
				// No flags map is passed, so the upstream last-level flag stays untouched. Null is
				// passed for inconsistencies because only upstream conflicts are reported.
				List<Map<String, Set<Choice>>[]> usageLinkAndChildPartOptions = aggregateUsageLinkAndChildPartOptions(
						usageLinkToChildPartMap, null, optionToChoicesMap, supportItemChoiceFiltering1);
				Map<String, Set<Choice>>[] usagePathOptions = aggregateUsagePathOptions(usageLinkAndChildPartOptions,
						null);

				// Drops upstream options that the other downstream levels already express, as
				// governed by hasOptionsOnLastLevelUsage. It returns null for empty upstream maps,
				// which leaves nothing to add.
				EBomAndMBomSegregatedOptions = segregateEBomAndMBomOptions(aggregateUsageLinkAndChildPartOptions,
						usagePathOptions, optionToChoicesMap, hasOptionsOnLastLevelUsage);
			}
			// Assigning resultant option choice combination map to ChoiceMappable provided.
			overwriteNewOptionChoicesToDownstreamChoiceMappable(EBomAndMBomSegregatedOptions, lastUsageLink,
					            inconsistentOptionOids, deleteStale);
		}
		return inconsistentOptionsChoicesByPart;
	}

	/**
	 * Same overwrite without a set of inconsistent option identities, so only the preserve
	 * property decides whether unmatched current options are deleted.
	 */
	public static void overwriteNewOptionChoicesToDownstreamChoiceMappable(Map<String, Set<Choice>>[] segregatedOptions, ChoiceMappable currentOptionChoiceMappable, boolean deleteStale)
			throws WTException {
	    overwriteNewOptionChoicesToDownstreamChoiceMappable(segregatedOptions, currentOptionChoiceMappable, null, deleteStale);
	}

	/**
	 * Writes the map pair onto currentOptionChoiceMappable. With deleteStale, current links are
	 * compared option by option. An option staying on the same side keeps links for choices still
	 * wanted and loses the rest. An option that switched sides loses all current links and gets
	 * all new choices. Other current options are deleted when listed in oidsChoiceMappables or
	 * when the preserve property is off. Every choice not already linked is then saved as a new
	 * link.
	 */
	@SuppressWarnings("unchecked")
    public static void overwriteNewOptionChoicesToDownstreamChoiceMappable(Map<String, Set<Choice>>[] segregatedOptions, ChoiceMappable currentOptionChoiceMappable, Set<String> oidsChoiceMappables, boolean deleteStale)
			throws WTException {
        // When segregatedOptions has maps, these sets are key set views of them, so the removals
        // below also drop entries from the caller's maps.
        Set<String> newEbomInclusionOptions = new HashSet<String>();
        Set<String> newEbomExclusionOptions = new HashSet<String>();
        if (segregatedOptions != null && segregatedOptions[INCLUSION_MAP_INDEX] != null) {
            newEbomInclusionOptions = segregatedOptions[INCLUSION_MAP_INDEX].keySet();
        }
        if (segregatedOptions != null && segregatedOptions[EXCLUSION_MAP_INDEX] != null) {
            newEbomExclusionOptions = segregatedOptions[EXCLUSION_MAP_INDEX].keySet();
        }
        // Both sets collect choices that are saved as new links at the end by
        // assignChoicesToChoiceMappable, the second set with the exclude flag.
        Set<Choice> inclusionChoicesToDelete = new HashSet<Choice>();
        Set<Choice> exclusionChoicesToDelete = new HashSet<Choice>();

        if (deleteStale) {
            Vector<Object> currentOptionsAndChoices = findChoiceMappableChoiceLinksFromChoiceMappable(currentOptionChoiceMappable);
            // Groups current links by side and option identity, each choice mapped to its link, so
            // matched links can be spared and the rest deleted.
            Map<String, Map<Choice, ChoiceMappableChoiceLink>>[] currentIeOptions = getIncludeExcludeOptionToChoiceInfoMap(currentOptionsAndChoices);
            if (currentIeOptions != null) {
                Set<String> currentInclusionOptions = null;
                Set<String> currentExclusionOptions = null;
                // Empty maps leave these sets null, so the matching loop is skipped.
                if (currentIeOptions[INCLUSION_MAP_INDEX] != null && !currentIeOptions[INCLUSION_MAP_INDEX].isEmpty()) {
                    currentInclusionOptions = currentIeOptions[INCLUSION_MAP_INDEX].keySet();
                }
                if (currentIeOptions[EXCLUSION_MAP_INDEX] != null && !currentIeOptions[EXCLUSION_MAP_INDEX].isEmpty()) {
                    currentExclusionOptions = currentIeOptions[EXCLUSION_MAP_INDEX].keySet();
                }

                // Delete any existing options (inclusion or exclusion) from the current choice mappable that are not
                // (inclusion or exclusion) options on any of the upstream choice mappables.
                WTSet choiceMappbaleChoiceLinksForDelete = new WTHashSet();
                // Current exclusion options follow in the next loop, which no longer sees the
                // new-map keys this loop removes.
                if (currentInclusionOptions != null && !currentInclusionOptions.isEmpty()) {
                    for (String currentInclusionOption : currentInclusionOptions) {
                        // The option stays inclusive. For each wanted choice with an existing
                        // link, the choice is removed from currentOptionInfo's key set, which
                        // removes the mapping, so that link survives; wanted choices without a
                        // link are queued for creation. Links left in currentOptionInfo are
                        // deleted. Example: current {Red, Blue} and wanted {Blue, Green} give Red
                        // deleted, Blue kept, Green created.
                        if (newEbomInclusionOptions.contains(currentInclusionOption)) {
                            Set<Choice> currentChoices = segregatedOptions[INCLUSION_MAP_INDEX].get(currentInclusionOption);
                            Map<Choice, ChoiceMappableChoiceLink> currentOptionInfo = currentIeOptions[INCLUSION_MAP_INDEX]
                                    .get(currentInclusionOption);
                            Set<Choice> allChoices_option = currentOptionInfo.keySet();
                            for (Choice choice : currentChoices) {
                                if (allChoices_option.contains(choice)) {
                                    // We found the ChoiceMappableChoiceLink for currentChoice
                                    ChoiceMappableChoiceLink choiceMappableChoiceLink_currentChoice = currentOptionInfo
                                            .get(choice);
                                    allChoices_option.remove(choice);
                                    currentOptionsAndChoices.remove(choiceMappableChoiceLink_currentChoice);
                                } else {
                                    inclusionChoicesToDelete.add(choice);
                                }
                            }
                            choiceMappbaleChoiceLinksForDelete.addAll(currentOptionInfo.values());
                            // Removing the option from the key set view marks it as handled, so
                            // the final loop does not add its choices again.
                            newEbomInclusionOptions.remove(currentInclusionOption);
                        } else if (newEbomExclusionOptions.contains(currentInclusionOption)) {
                            Map<Choice, ChoiceMappableChoiceLink> currentOptionInfo = currentIeOptions[INCLUSION_MAP_INDEX]
                                    .get(currentInclusionOption);
                            if (currentOptionInfo != null && !currentOptionInfo.isEmpty()) {
                                choiceMappbaleChoiceLinksForDelete.addAll(currentOptionInfo.values());
                            }
                            exclusionChoicesToDelete.addAll(segregatedOptions[EXCLUSION_MAP_INDEX].get(currentInclusionOption));
                            newEbomExclusionOptions.remove(currentInclusionOption);
                        } else
                            if (oidsChoiceMappables != null && oidsChoiceMappables.contains(currentInclusionOption)) {
                                // Options listed as inconsistent lose their current links whatever
                                // the preserve property says.
                                Map<Choice, ChoiceMappableChoiceLink> currentOptionInfo =
                                        currentIeOptions[INCLUSION_MAP_INDEX].get(currentInclusionOption);
                                choiceMappbaleChoiceLinksForDelete.addAll(currentOptionInfo.values());
                            }

                          else if (!AssociativityProperties.updateUsageOptionChoicesActionPreserveDownstreamOptions) {
                            // A current option absent from both new maps and not listed as
                            // inconsistent is deleted only when the preserve property is false;
                            // otherwise its links stay.
                            Map<Choice, ChoiceMappableChoiceLink> currentOptionInfo = currentIeOptions[INCLUSION_MAP_INDEX].get(currentInclusionOption);
                            choiceMappbaleChoiceLinksForDelete.addAll(currentOptionInfo.values());
                        }
                    }
                }
                // Mirror of the inclusion loop for current exclusion options.
                if (currentExclusionOptions != null && !currentExclusionOptions.isEmpty()) {
                    for (String currentExclusionOption : currentExclusionOptions) {
                        // The option stays exclusive: already linked choices are taken out of
                        // currentOptionInfo so their links survive, new ones are queued as
                        // exclusions, and the links left in the map are deleted.
                        if (newEbomExclusionOptions.contains(currentExclusionOption)) {
                            Set<Choice> currentChoices = segregatedOptions[EXCLUSION_MAP_INDEX]
                                    .get(currentExclusionOption);
                            Map<Choice, ChoiceMappableChoiceLink> currentOptionInfo = currentIeOptions[EXCLUSION_MAP_INDEX]
                                    .get(currentExclusionOption);
                            Set<Choice> allChoices_option = currentOptionInfo.keySet();
                            for (Choice choice : currentChoices) {
                                if (allChoices_option.contains(choice)) {
                                    allChoices_option.remove(choice);
                                } else {
                                    exclusionChoicesToDelete.add(choice);
                                }
                            }
                            choiceMappbaleChoiceLinksForDelete.addAll(currentOptionInfo.values());
                            newEbomExclusionOptions.remove(currentExclusionOption);
                        } else if (newEbomInclusionOptions.contains(currentExclusionOption)) {
                            Map<Choice, ChoiceMappableChoiceLink> currentOptionInfo = currentIeOptions[EXCLUSION_MAP_INDEX]
                                    .get(currentExclusionOption);
                            if (currentOptionInfo != null && !currentOptionInfo.isEmpty()) {
                                choiceMappbaleChoiceLinksForDelete.addAll(currentOptionInfo.values());
                            }
                            inclusionChoicesToDelete.addAll(segregatedOptions[INCLUSION_MAP_INDEX]
                                    .get(currentExclusionOption));
                            newEbomInclusionOptions.remove(currentExclusionOption);
                        } else
                            if (oidsChoiceMappables != null && oidsChoiceMappables.contains(currentExclusionOption)) {
                                Map<Choice, ChoiceMappableChoiceLink> currentOptionInfo =
                                        currentIeOptions[EXCLUSION_MAP_INDEX].get(currentExclusionOption);
                                choiceMappbaleChoiceLinksForDelete.addAll(currentOptionInfo.values());
                            }
                          else if (!AssociativityProperties.updateUsageOptionChoicesActionPreserveDownstreamOptions) {
                            Map<Choice, ChoiceMappableChoiceLink> currentOptionInfo = currentIeOptions[EXCLUSION_MAP_INDEX].get(currentExclusionOption);
                            choiceMappbaleChoiceLinksForDelete.addAll(currentOptionInfo.values());
                        }
                    }
                }
                // All stale links are deleted in one call, before any new link is saved.
                if (!choiceMappbaleChoiceLinksForDelete.isEmpty()) {
                    PersistenceHelper.manager.delete(choiceMappbaleChoiceLinksForDelete);
                }
            }

        }
        // Options still in the key sets had no current counterpart, or deleteStale was off, so
        // every one of their choices becomes a new link.
        Iterator<String> newEbomInclusionOptionIt = newEbomInclusionOptions.iterator();
        while (newEbomInclusionOptionIt.hasNext()) {
            String newEbomOption = newEbomInclusionOptionIt.next();
            Set<Choice> newEbomOptionIncludedChoices = segregatedOptions[INCLUSION_MAP_INDEX].get(newEbomOption);
            inclusionChoicesToDelete.addAll(newEbomOptionIncludedChoices);
        }
        Iterator<String> newEbomExclusionOptionIt = newEbomExclusionOptions.iterator();
        while (newEbomExclusionOptionIt.hasNext()) {
            String newEbomOption = newEbomExclusionOptionIt.next();
            Set<Choice> newEbomOptionExcludedChoices = segregatedOptions[EXCLUSION_MAP_INDEX].get(newEbomOption);
            exclusionChoicesToDelete.addAll(newEbomOptionExcludedChoices);
        }
		// Inclusion links are saved before exclusion links; each step is skipped when its set is
		// empty.
		if (!inclusionChoicesToDelete.isEmpty()) {
			assignChoicesToChoiceMappable(inclusionChoicesToDelete, currentOptionChoiceMappable, false);
		}
		if (!exclusionChoicesToDelete.isEmpty()) {
			assignChoicesToChoiceMappable(exclusionChoicesToDelete, currentOptionChoiceMappable, true);
		}
	}

	/**
	 * Deletes from currentOptionChoiceMappable the links of every option found among upstreamLinks
	 * but not among downstreamLinks. Each link is resolved to the latest choice of its master and
	 * then to the option owning that choice. Example: upstream options {Color, Size} and
	 * downstream {Size} leave {Color}, so every target link whose choice belongs to Color is
	 * deleted.
	 */
	public static void compareUpstreamsAndDeleteOptionsFromDownstreamChoiceMappable(Vector<Object> upstreamLinks, Vector<Object> downstreamLinks, ChoiceMappable currentOptionChoiceMappable) throws WTException {
        // All choices are gathered first so that one getOptionForChoices call maps every choice to
        // its option.
        WTSet allChoices = new WTHashSet();
        for (Object object : upstreamLinks) {
            ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) object;
            allChoices.add(OptionHelper.service.getLatestChoiceFromChoiceMaster(link.getChoiceMaster()));
        }
        for (Object object : downstreamLinks) {
            ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) object;
            allChoices.add(OptionHelper.service.getLatestChoiceFromChoiceMaster(link.getChoiceMaster()));
        }
        WTValuedMap optionForChoices = OptionHelper.service.getOptionForChoices(allChoices);
        Set<Option> upstreamOptions = new HashSet<Option>();
        for (Object object : upstreamLinks) {
            ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) object;
            upstreamOptions.add((Option) optionForChoices
                    .getPersistable(OptionHelper.service.getLatestChoiceFromChoiceMaster(link.getChoiceMaster())));
        }
        Set<Option> downstreamOptions = new HashSet<Option>();
        for (Object object : downstreamLinks) {
            ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) object;
            downstreamOptions.add((Option) optionForChoices
                    .getPersistable(OptionHelper.service.getLatestChoiceFromChoiceMaster(link.getChoiceMaster())));
        }
        // What remains are options present only upstream. If none remain, nothing is read from or
        // deleted on the target.
        upstreamOptions.removeAll(downstreamOptions);
        WTSet choiceMappbaleChoiceLinksForDelete = new WTHashSet();
        if (!upstreamOptions.isEmpty()) {
            Vector<Object> currentOptionsAndChoices =
                    findChoiceMappableChoiceLinksFromChoiceMappable(currentOptionChoiceMappable);
            // The target may link choices missing from the first lookup. If any is missing, the
            // lookup is repeated over the target's choices; otherwise the first map is reused.
            boolean areNewChoicesInOptionForChoice = false;
            WTSet allCurrentOptionChoices = new WTHashSet();
            for (Object object : currentOptionsAndChoices) {
                ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) object;
                Choice choice = OptionHelper.service.getLatestChoiceFromChoiceMaster(link.getChoiceMaster());
                if (optionForChoices.getPersistable(choice) == null) {
                    areNewChoicesInOptionForChoice = true;
                }
                allCurrentOptionChoices.add(choice);
            }
            WTValuedMap latestOptionForChoices = null;
            if (areNewChoicesInOptionForChoice) {
                latestOptionForChoices = OptionHelper.service.getOptionForChoices(allCurrentOptionChoices);
            } else {
                latestOptionForChoices = optionForChoices;
            }
            for (Object object : currentOptionsAndChoices) {
                ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) object;
                Option currentOption = (Option) latestOptionForChoices.getPersistable(
                        OptionHelper.service.getLatestChoiceFromChoiceMaster(link.getChoiceMaster()));
                if (upstreamOptions.contains(currentOption)) {
                    choiceMappbaleChoiceLinksForDelete.add(link);
                }
            }
        }
        if (!choiceMappbaleChoiceLinksForDelete.isEmpty()) {
            PersistenceHelper.manager.delete(choiceMappbaleChoiceLinksForDelete);
        }
	}

	/**
	 * Aggregates a list of Inclusion-Exclusion options/choices map collected from individual paths where upstream
	 * EBOM fragment is consumed.
	 * 
	 * @param optionMapsList
	 * @return Map array containing aggregated set of choices for options. Array index 1 holds inclusion-options choice
	 *         map and index 0 holds exclusion-options choice map
	 */
    public static Map<String, Set<Choice>>[] aggregateUsagePathOptions(List<Map<String, Set<Choice>>[]> optionMapsList,
            Set<Option> inconsistentOptionsChoices) {
        // Transfer all options from multiple paths to one list
        Set<String> aggregatedOptions = new HashSet<String>();
        // Options are gathered from both sides of every path first, so each option is judged once
        // across all levels even when it is included on one level and excluded on another.
        for (Map<String, Set<Choice>>[] iePathOptions : optionMapsList) {
            if (iePathOptions[INCLUSION_MAP_INDEX] != null) {
                aggregatedOptions.addAll(iePathOptions[INCLUSION_MAP_INDEX].keySet());
            }
            if (iePathOptions[EXCLUSION_MAP_INDEX] != null) {
                aggregatedOptions.addAll(iePathOptions[EXCLUSION_MAP_INDEX].keySet());
            }
        }
		// Array slots stay null until an option lands on that side, so callers see null rather
		// than an empty map.
		Map<String, Set<Choice>>[] aggregatedPathOptions = new Map[2];
		Iterator<String> aggregatedOptionsIt = aggregatedOptions.iterator();
		while (aggregatedOptionsIt.hasNext()) {
			String option = aggregatedOptionsIt.next();
            List<Set<Choice>> optionAllowedChoices = new ArrayList<Set<Choice>>();
			List<Set<Choice>> optionExcludedChoices = new ArrayList<Set<Choice>>();
			Iterator<Map<String, Set<Choice>>[]> optionMapsListIt = optionMapsList.iterator();
			while (optionMapsListIt.hasNext()) {
				Map<String, Set<Choice>>[] optionChoices = optionMapsListIt.next();
                if (optionChoices[INCLUSION_MAP_INDEX] != null && optionChoices[INCLUSION_MAP_INDEX].get(option) != null) {
                    optionAllowedChoices.add(optionChoices[INCLUSION_MAP_INDEX].get(option));
                }
                if (optionChoices[EXCLUSION_MAP_INDEX] != null && optionChoices[EXCLUSION_MAP_INDEX].get(option) != null) {
					optionExcludedChoices.add(optionChoices[EXCLUSION_MAP_INDEX].get(option));
				}
			}

			// True only when the option's value was null on every level.
			if (optionAllowedChoices.isEmpty() && optionExcludedChoices.isEmpty()) {
				continue;
			}

			Set<Choice> excludedChoicesForOption = null;
			if (!optionExcludedChoices.isEmpty()) {
				// aggregateChoicesForPathOption unites excluded choices across levels and
				// intersects allowed ones; either result is null when it ends up empty.
				excludedChoicesForOption = aggregateChoicesForPathOption(optionExcludedChoices, true);
			}
			Set<Choice> allowedChoicesForOption = null;
			if (!optionAllowedChoices.isEmpty()) {
				allowedChoicesForOption = aggregateChoicesForPathOption(optionAllowedChoices, false);
			}
			// Only exclusions: the united excluded choices go to the exclusion map.
			if (!optionExcludedChoices.isEmpty() && optionAllowedChoices.isEmpty()) {
				if (aggregatedPathOptions[EXCLUSION_MAP_INDEX] == null) {
					aggregatedPathOptions[EXCLUSION_MAP_INDEX] = new HashMap<String, Set<Choice>>();
				}
				aggregatedPathOptions[EXCLUSION_MAP_INDEX].put(option, excludedChoicesForOption);
			} else if (!optionAllowedChoices.isEmpty() && optionExcludedChoices.isEmpty()) {
                // Only inclusions: the intersection is kept if non-empty. Example: levels allowing
                // {A, B} and {B, C} leave {B}. Levels allowing {A} and {C} leave nothing, and the
                // option is reported as inconsistent.
                if (allowedChoicesForOption != null && !allowedChoicesForOption.isEmpty()) {
                    if (aggregatedPathOptions[INCLUSION_MAP_INDEX] == null) {
                        aggregatedPathOptions[INCLUSION_MAP_INDEX] = new HashMap<String, Set<Choice>>();
                    }
                    aggregatedPathOptions[INCLUSION_MAP_INDEX].put(option, allowedChoicesForOption);
				} else {
					// The option is found from a choice of the first allowed set. The checked
					// exception is rethrown unchecked because this method declares none. A null
					// set turns off reporting.
					if (inconsistentOptionsChoices != null) {
						try {
							Choice choice = optionAllowedChoices.get(0).iterator().next();
							Option inconsistentOption = OptionHelper.service.getOptionForChoice(choice);
							inconsistentOptionsChoices.add(inconsistentOption);
						} catch (WTException e) {
							throw new WTRuntimeException(e);
						}
					}
				}
			} else if (!optionAllowedChoices.isEmpty() && !optionExcludedChoices.isEmpty()) {
				// Both sides present: allowed minus excluded is kept. An empty remainder, for
				// example {A} allowed with {A} excluded, drops the option and reports it as
				// inconsistent.
				Set<Choice> finalAllowedChoices = SetOperationHelper.difference(allowedChoicesForOption,
						excludedChoicesForOption);
                if (finalAllowedChoices != null && !finalAllowedChoices.isEmpty()) {
                    if (aggregatedPathOptions[INCLUSION_MAP_INDEX] == null) {
                        aggregatedPathOptions[INCLUSION_MAP_INDEX] = new HashMap<String, Set<Choice>>();
                    }
                    aggregatedPathOptions[INCLUSION_MAP_INDEX].put(option, finalAllowedChoices);
				} else {
					if (inconsistentOptionsChoices != null) {
						try {
							Choice choice = optionAllowedChoices.get(0).iterator().next();
							Option inconsistentOption = OptionHelper.service.getOptionForChoice(choice);
							inconsistentOptionsChoices.add(inconsistentOption);
						} catch (WTException e) {
							throw new WTRuntimeException(e);
						}
					}
				}
			}
		}
		return aggregatedPathOptions;
	}

	/**
	 * Folds one option's choice sets from several levels. The first non-null set is the starting
	 * value, the caller's set object itself rather than a copy. Later non-empty sets are united
	 * for exclusions or intersected for inclusions, and a null or empty outcome returns null.
	 * Empty later sets are skipped, so they never shrink an intersection.
	 */
	public static Set<Choice> aggregateChoicesForPathOption(List<Set<Choice>> optionChoiceSets, boolean isExclude) {
        Set<Choice> aggregatedOptionChoiceSet = new HashSet<Choice>();
        Iterator<Set<Choice>> optionChoiceSetsIt = optionChoiceSets.iterator();
        while (optionChoiceSetsIt.hasNext()) {
            aggregatedOptionChoiceSet = optionChoiceSetsIt.next();
            if (aggregatedOptionChoiceSet != null) {
                break;
            }
        }
		while (optionChoiceSetsIt.hasNext()) {
			Set<Choice> optionChoiceSet = optionChoiceSetsIt.next();
			if (optionChoiceSet == null || optionChoiceSet.isEmpty()) {
				continue;
			}
			Set<Choice> tempChoiceSet = null;
			if (isExclude) {
				tempChoiceSet = (Set<Choice>) SetOperationHelper.union(aggregatedOptionChoiceSet, optionChoiceSet);
			} else {
				tempChoiceSet = (Set<Choice>) SetOperationHelper.intersection(aggregatedOptionChoiceSet,
						optionChoiceSet);
			}
			aggregatedOptionChoiceSet = tempChoiceSet;
		}
		if (aggregatedOptionChoiceSet == null || aggregatedOptionChoiceSet.isEmpty()) {
			return null;
		}
		return aggregatedOptionChoiceSet;
	}

	/**
	 * @return List of maps arrays. Each map array contains inclusion-exclusion options/choices maps. Each index of the
	 *         list is the source option maps of a usage path.
	 */
	public static List<Map<String, Set<Choice>>[]> aggregateUsageLinkAndChildPartOptions(
			Map<WTPartUsageLink, WTPart> usageLinkToChildPartMap, Map<String, Object> lastLevelFlags,
			Map<String, Set<Choice>> optionToChoicesMap, boolean supportItemChoiceFiltering) throws WTException {
		// Builds one map pair per usage link, in the map's iteration order. Each pair merges the
		// link's own option links with its child part's inclusions when supportItemChoiceFiltering
		// is true. Levels ending with neither side are left out, so the list can be shorter than
		// the map, and positions do not match map entries.
		List<Map<String, Set<Choice>>[]> upstreamPathOptionMaps = new ArrayList<Map<String, Set<Choice>>[]>();
		// Separate exclusion options from inclusion options
		WTPartUsageLink lastUsageLink = null;
		// The last usage link is compared, and the last-level flag written back, only when a flags
		// map is given.
		if (lastLevelFlags != null) {
             lastUsageLink = (WTPartUsageLink) lastLevelFlags.get(LAST_LEVEL_USAGE_LINK_KEY);
		}

		Iterator<WTPartUsageLink> usageLinkToChildPartMapIt = usageLinkToChildPartMap.keySet().iterator();

		while (usageLinkToChildPartMapIt.hasNext()) {
			WTPartUsageLink nextUsageLink = usageLinkToChildPartMapIt.next();

			Vector<Object> currentOptionsAndChoices = findChoiceMappableChoiceLinksFromChoiceMappable(nextUsageLink);
			Map<String, Set<Choice>>[] usageOptionMaps = getOptionToChoicesMaps(currentOptionsAndChoices);
			// The flag becomes true when the last usage link carries any link, inclusion or
			// exclusion, and false otherwise. The caller reads it after this method returns.
			if (lastLevelFlags != null && nextUsageLink.equals(lastUsageLink)) {
				// Set value of hasOptionsOnLastLevelUsage flag.
				if (usageOptionMaps[INCLUSION_MAP_INDEX].isEmpty() && usageOptionMaps[EXCLUSION_MAP_INDEX].isEmpty()) {
					lastLevelFlags.put(HAS_OPTIONS_ON_LAST_LEVEL_USAGE_FLAG_KEY, false);
				} else {
					lastLevelFlags.put(HAS_OPTIONS_ON_LAST_LEVEL_USAGE_FLAG_KEY, true);
				}
			}

			Map<String, Set<Choice>>[] childPartOptionMaps = null;
			// Without item choice filtering, childPartOptionMaps stays null and only usage links
			// count.
			if (supportItemChoiceFiltering) {

				WTPart nextChilPart = usageLinkToChildPartMap.get(nextUsageLink);
				if (nextChilPart != null) {
					currentOptionsAndChoices = findChoiceMappableChoiceLinksFromChoiceMappable(nextChilPart);
					childPartOptionMaps = getOptionToChoicesMaps(currentOptionsAndChoices);
				}
			}

			Map<String, Set<Choice>>[] aggregatedOptionMaps = new Map[2];

			// Usage link without links: the child part's inclusions alone describe this level, and
			// its exclusions are not carried over.
			if (usageOptionMaps[INCLUSION_MAP_INDEX].isEmpty() && usageOptionMaps[EXCLUSION_MAP_INDEX].isEmpty()) {
				if (childPartOptionMaps != null && childPartOptionMaps[INCLUSION_MAP_INDEX] != null
						&& !childPartOptionMaps[INCLUSION_MAP_INDEX].isEmpty()) {

					aggregatedOptionMaps[INCLUSION_MAP_INDEX] = childPartOptionMaps[INCLUSION_MAP_INDEX];
				}
			} else {
				Map<String, Set<Choice>> usageAllowedOptions = (Map<String, Set<Choice>>) usageOptionMaps[INCLUSION_MAP_INDEX];
				Map<String, Set<Choice>> usageExcludedOptions = (Map<String, Set<Choice>>) usageOptionMaps[EXCLUSION_MAP_INDEX];
                // Child part and usage link both contribute: inclusions are united per option
                // first, then any usage exclusions are resolved against that union.
                if (childPartOptionMaps != null && !childPartOptionMaps[INCLUSION_MAP_INDEX].isEmpty()) {
                    Map<String, Set<Choice>> childPartAllowedOptions =
                            childPartOptionMaps[INCLUSION_MAP_INDEX];
                    if (usageAllowedOptions.isEmpty() && usageExcludedOptions.isEmpty()) {
                        aggregatedOptionMaps[INCLUSION_MAP_INDEX] = childPartAllowedOptions;
                    } else {
                        List<Map<String, Set<Choice>>> allowedPathOptions =
                                new ArrayList<Map<String, Set<Choice>>>();
                        allowedPathOptions.add(childPartAllowedOptions);
                        if (!usageAllowedOptions.isEmpty()) {
                            allowedPathOptions.add(usageAllowedOptions);
                        }
                        // The child part map is the first list entry, and so the accumulator that
                        // aggregateOptionsForSameExcludeFlag changes in place. It was built in
                        // this call, so nothing outside is affected.
                        usageAllowedOptions = aggregateOptionsForSameExcludeFlag(allowedPathOptions);
                        // Options on both sides are settled by
                        // aggregateOptionsForOppositeExcludeFlag; options on one side only pass
                        // through.
                        if (!usageExcludedOptions.isEmpty()) {
                            Map<String, Set<Choice>>[] segregatedOptions =
                                    aggregateOptionsForOppositeExcludeFlag(usageAllowedOptions,
                                            usageExcludedOptions, optionToChoicesMap);
                            if (segregatedOptions[INCLUSION_MAP_INDEX] != null) {
                                aggregatedOptionMaps[INCLUSION_MAP_INDEX] = segregatedOptions[INCLUSION_MAP_INDEX];
                            }
                            if (segregatedOptions[EXCLUSION_MAP_INDEX] != null) {
                                aggregatedOptionMaps[EXCLUSION_MAP_INDEX] = segregatedOptions[EXCLUSION_MAP_INDEX];
                            }
                        } else {
                            aggregatedOptionMaps[INCLUSION_MAP_INDEX] = usageAllowedOptions;
                        }
                    }
                } else {
                    // No child part inclusion options here; use the usage options as they are.
                    if (!usageAllowedOptions.isEmpty()) {
                        aggregatedOptionMaps[INCLUSION_MAP_INDEX] = usageAllowedOptions;
                    }
                    if (!usageExcludedOptions.isEmpty()) {
                        aggregatedOptionMaps[EXCLUSION_MAP_INDEX] = usageExcludedOptions;
                    }
                }
			}
			if (aggregatedOptionMaps[INCLUSION_MAP_INDEX] == null && aggregatedOptionMaps[EXCLUSION_MAP_INDEX] == null) {
				continue;
			}
			upstreamPathOptionMaps.add(aggregatedOptionMaps);
		}
		return upstreamPathOptionMaps;
	}

	/**
	 * Aggregates usage maps and child-part maps and returns aggregated inclusion options-choices map by forming
	 * union of all choices having same inclusion flag.
	 */
	public static Map<String, Set<Choice>> aggregateOptionsForSameExcludeFlag(
			List<Map<String, Set<Choice>>> allowedOptions) {

		// Unites several option maps per option. The first non-null map becomes the result itself,
		// not a copy, and its choice sets are extended in place; later null or empty maps are
		// skipped. Example: {Color: {Red}} and {Color: {Blue}, Size: {S}} give {Color: {Red,
		// Blue}, Size: {S}}.
		Map<String, Set<Choice>> aggregatedAllowOptions = new HashMap<String, Set<Choice>>();

		Iterator<Map<String, Set<Choice>>> optionsListIt = allowedOptions.iterator();
		while (optionsListIt.hasNext()) {
			aggregatedAllowOptions = optionsListIt.next();
			if (aggregatedAllowOptions != null) {
				break;
			}
		}
		while (optionsListIt.hasNext()) {
			Map<String, Set<Choice>> optionsMap = optionsListIt.next();
			if (optionsMap == null || optionsMap.isEmpty()) {
				continue;
			}
            Set<String> unionOfOptions = (Set<String>) SetOperationHelper.union(aggregatedAllowOptions.keySet(), optionsMap.keySet());
			Iterator<String> optionIdIt = unionOfOptions.iterator();
			while (optionIdIt.hasNext()) {
				String option = optionIdIt.next();
				Set<Choice> optionAllowedChoices = aggregatedAllowOptions.get(option);
				Set<Choice> newOptionSet = optionsMap.get(option);
				Set<Choice> unionOptionChoices = (Set<Choice>) SetOperationHelper.union(optionAllowedChoices,
						newOptionSet);
				// A new option gets the union as its set. An existing option adds to the set
				// already there, which is shared with the first input map.
				if (optionAllowedChoices == null) {
					aggregatedAllowOptions.put(option, unionOptionChoices);
				} else {
					optionAllowedChoices.addAll(unionOptionChoices);
				}
			}
		}
		return aggregatedAllowOptions;
	}

	/**
	 * Resolves options that are both included and excluded at one level. Both inputs are copied
	 * into a fresh map pair, and options found in both are removed from the copies and re-added on
	 * one side. Included minus excluded goes to inclusion when something remains; otherwise the
	 * option's full choice list from optionToChoicesMap goes to exclusion. Example: allowed {Red,
	 * Blue} and excluded {Blue} give include {Red}.
	 */
	public static Map<String, Set<Choice>>[] aggregateOptionsForOppositeExcludeFlag(
			Map<String, Set<Choice>> aggregatedUsageAllowedOptions,
			Map<String, Set<Choice>> aggregatedUsageExcludedOptions, Map<String, Set<Choice>> optionToChoicesMap) {
		Map<String, Set<Choice>>[] aggregatedUsageOptions = new Map[2];
		aggregatedUsageOptions[INCLUSION_MAP_INDEX] = new HashMap<String, Set<Choice>>(
				aggregatedUsageAllowedOptions);
		aggregatedUsageOptions[EXCLUSION_MAP_INDEX] = new HashMap<String, Set<Choice>>(aggregatedUsageExcludedOptions);

        Set<String> intersectedOptions = null;
        Set<String> inclusionOptions = null;
        if (aggregatedUsageAllowedOptions != null) {
            inclusionOptions = aggregatedUsageAllowedOptions.keySet();
        }
        Set<String> exclusionOptions = null;
        if (aggregatedUsageExcludedOptions != null) {
            exclusionOptions = aggregatedUsageExcludedOptions.keySet();
        }
		intersectedOptions = (Set<String>) SetOperationHelper.intersection(inclusionOptions, exclusionOptions);
		// Without common options, the copies are returned unchanged.
		if (intersectedOptions == null || intersectedOptions.isEmpty()) {
			return aggregatedUsageOptions;
		}
		Iterator<String> intersectedOptionsIt = intersectedOptions.iterator();
		while (intersectedOptionsIt.hasNext()) {
			String intersectedOption = intersectedOptionsIt.next();
			aggregatedUsageOptions[INCLUSION_MAP_INDEX].remove(intersectedOption);
			aggregatedUsageOptions[EXCLUSION_MAP_INDEX].remove(intersectedOption);
            Set<Choice> includedAndExcludedChoicesDifference = (Set<Choice>) SetOperationHelper.difference(
                    aggregatedUsageAllowedOptions.get(intersectedOption),
                            aggregatedUsageExcludedOptions.get(intersectedOption));
			if (includedAndExcludedChoicesDifference.isEmpty()) {
				// every included choice is excluded, so exclude all choices of the option
                aggregatedUsageOptions[EXCLUSION_MAP_INDEX].put(intersectedOption, optionToChoicesMap.get(intersectedOption));
			} else {
				aggregatedUsageOptions[INCLUSION_MAP_INDEX].put(intersectedOption, includedAndExcludedChoicesDifference);
			}
		}
		return aggregatedUsageOptions;
	}

	/**
	 * Collects the usage links of configurable parts along a path with their child parts, and records the last
	 * usage link found and the last-level options flag in the given map.
	 * 
	 * @return Map<WTPartUsageLink, WTPart>
	 */
    @SuppressWarnings("unchecked")
    public static Map<WTPartUsageLink, WTPart> getUsageLinkToChildPartMapForPath(AssociationIdentifier identifier,
            Map<String, Object> flags) throws CommandException {
		// Walks the path from its inverse through successive contexts. At each part node it
		// searches further along the contexts for the first usage link node, then for the next
		// part node after it, and pairs them as usage link and child part. Pairs are kept only
		// under parts of the DYNAMIC generic type, in walk order thanks to the LinkedHashMap.
		Map<WTPartUsageLink, WTPart> usageLinkToChildPartMap = new LinkedHashMap<WTPartUsageLink, WTPart>();
		AssociationIdentifier aid = identifier.getInverse();

		WTPartUsageLink lastUsageLink = null;
		Boolean hasOptionsOnTheLastUsageLink = null;
		while (aid != null) {
			if (aid.getContext() != null && aid.getContext() instanceof AssociationIdentifier) {
				TypeInstanceIdentifier tail = aid.getTail();
				if (((TypeIdentifier) tail.getDefinitionIdentifier()).isEquivalentTypeIdentifier(StructureConstants
						.getConstants().PART_TYPE_ID)) {
					WTPart part = (WTPart) ServerCommandDelegateUtility.refresh(tail);
					boolean isPart = true;
					// A part of another generic type is not collected and sets the last-level flag
					// to false; nothing in this walk sets it back.
					if (!part.getGenericType().equals(GenericType.DYNAMIC)) {
						isPart = false;
						hasOptionsOnTheLastUsageLink = false;
					}
					AssociationIdentifier tempAid = aid;
					WTPartUsageLink usage = null;
					while (tempAid != null && tempAid.getContext() != null) {
						if (((TypeIdentifier) tempAid.getTail().getDefinitionIdentifier())
								.isEquivalentTypeIdentifier(StructureConstants.getConstants().PART_USAGELINK_TYPE_ID)) {
							usage = (WTPartUsageLink) ServerCommandDelegateUtility.refresh(tempAid.getTail());
							// Updated for non-DYNAMIC parts too, so the recorded last usage link
							// can be one that was not put in the map.
							lastUsageLink = usage;
							break;
						} else if (tempAid.getContext() instanceof AssociationIdentifier) {
							tempAid = (AssociationIdentifier) tempAid.getContext();
						} else {
							break;
						}
					}
					WTPart childPart = null;
					while (tempAid != null && tempAid.getContext() != null) {
						if (((TypeIdentifier) tempAid.getTail().getDefinitionIdentifier())
								.isEquivalentTypeIdentifier(StructureConstants.getConstants().PART_TYPE_ID)) {
							// The child part is loaded only when its usage link will be collected.
							if (isPart) {
								childPart = (WTPart) ServerCommandDelegateUtility.refresh(tempAid.getTail());
							}
							break;
						} else if (tempAid.getContext() instanceof AssociationIdentifier) {
							tempAid = (AssociationIdentifier) tempAid.getContext();
						} else {
							break;
						}
					}
					if (isPart && usage != null) {
						usageLinkToChildPartMap.put(usage, childPart);
					}
				}
				aid = (AssociationIdentifier) aid.getContext();
			} else {
				break;
			}

		}
		// Both keys are always written, possibly with null values.
		flags.put(LAST_LEVEL_USAGE_LINK_KEY, lastUsageLink);
		flags.put(HAS_OPTIONS_ON_LAST_LEVEL_USAGE_FLAG_KEY, hasOptionsOnTheLastUsageLink);
		return usageLinkToChildPartMap;
	}

	/**
	 * Splits a ChoiceMappable's links into option-identity-to-choices maps; both slots are always
	 * non-null and possibly empty. Each link is resolved to the latest choice of its master and
	 * filed by its exclude flag. Example: links to Red and Blue (include) and S (exclude) give
	 * inclusion {Color: {Red, Blue}} and exclusion {Size: {S}}.
	 */
	public static Map<String, Set<Choice>>[] getOptionToChoicesMaps(Vector<Object> currentOptionsAndChoices)
			throws WTException {
		Map<String, Set<Choice>>[] optionMaps = new Map[2];
		for (int i = 0; i < optionMaps.length; i++) {
			optionMaps[i] = new HashMap<String, Set<Choice>>();
		}
		Iterator<ChoiceMappableChoiceLink> currentOptionsAndChoicesIterator = ((Vector<ChoiceMappableChoiceLink>) (Vector) currentOptionsAndChoices)
				.iterator();
		while (currentOptionsAndChoicesIterator.hasNext()) {
			ChoiceMappableChoiceLink choiceMappableChoiceLink = currentOptionsAndChoicesIterator.next();
			Choice choice = OptionHelper.service.getLatestChoiceFromChoiceMaster(choiceMappableChoiceLink
					.getChoiceMaster());
			String optionId = getOptionId(choice);
			Map<String, Set<Choice>> optionSet = null;
			if (choiceMappableChoiceLink.isExclude()) {
				optionSet = optionMaps[EXCLUSION_MAP_INDEX];
			} else {
				optionSet = optionMaps[INCLUSION_MAP_INDEX];
			}
			// A link whose master yields no latest choice adds nothing. Sets are created only when
			// a choice is added, so no option maps to an empty set.
			if (choice == null) {
				continue;
			}
			Set<Choice> choiceSetById = optionSet.get(optionId);
			if (choiceSetById == null) {
				choiceSetById = new HashSet<Choice>();
				optionSet.put(optionId, choiceSetById);
			}
			choiceSetById.add(choice);
		}

		return optionMaps;
	}

	/**
	 * Keeps from the upstream map pair only what the other downstream levels do not already
	 * express. Each option is looked up on both sides, inclusion map first, and the sides it is
	 * found on pick one of four comparisons. The result is filed on the upstream side. An option
	 * present only downstream drops out, because with no upstream set each comparison returns
	 * null.
	 */
	public static Map<String, Set<Choice>>[] segregateEBomAndMBomOptions(
			Map<String, Set<Choice>>[] upstreamOptionMaps, Map<String, Set<Choice>>[] downstreamOptionMaps,
			Map<String, Set<Choice>> optionToChoicesMap, boolean hasOptionsOnLastLevelUsage) {

		// Empty upstream maps yield null, so the overwrite step adds nothing. Empty downstream
		// maps leave nothing to subtract, and the upstream array is returned as is.
		if (upstreamOptionMaps == null || (upstreamOptionMaps[INCLUSION_MAP_INDEX] == null || upstreamOptionMaps[INCLUSION_MAP_INDEX].isEmpty())
				&& (upstreamOptionMaps[EXCLUSION_MAP_INDEX] == null || upstreamOptionMaps[EXCLUSION_MAP_INDEX].isEmpty())) {
			return null;
		}
		if (downstreamOptionMaps == null || (downstreamOptionMaps[INCLUSION_MAP_INDEX] == null || downstreamOptionMaps[INCLUSION_MAP_INDEX]
				.isEmpty())
				&& (downstreamOptionMaps[EXCLUSION_MAP_INDEX] == null || downstreamOptionMaps[EXCLUSION_MAP_INDEX]
						.isEmpty())) {
			return upstreamOptionMaps;
		}

		Map<String, Set<Choice>>[] finalOptionMaps = new Map[2];

		// Collects option identities from both the upstream and the downstream maps.
		Set<String> downstreamOptions = new HashSet<String>();

		if (upstreamOptionMaps[INCLUSION_MAP_INDEX] != null)
			downstreamOptions.addAll(upstreamOptionMaps[INCLUSION_MAP_INDEX].keySet());
		if (upstreamOptionMaps[EXCLUSION_MAP_INDEX] != null)
			downstreamOptions.addAll(upstreamOptionMaps[EXCLUSION_MAP_INDEX].keySet());

		if (downstreamOptionMaps[INCLUSION_MAP_INDEX] != null)
			downstreamOptions.addAll(downstreamOptionMaps[INCLUSION_MAP_INDEX].keySet());
		if (downstreamOptionMaps[EXCLUSION_MAP_INDEX] != null)
			downstreamOptions.addAll(downstreamOptionMaps[EXCLUSION_MAP_INDEX].keySet());

		Iterator<String> downstreamOptionsIt = downstreamOptions.iterator();

		while (downstreamOptionsIt.hasNext()) {
			String option = downstreamOptionsIt.next();
			// Stays true when the downstream set comes from the inclusion map or is absent; false
			// when it came from the exclusion map.
			boolean inclusionMapIndex = true;
			// Same meaning for the upstream set.
			boolean upstreamInclusionBooleanFlag = true;

			Set<Choice> upstreamInclusionChoiceSet = null;
			Set<Choice> downstreamInclusionChoiceSet = null;

			Set<Choice> selectedChoices = null;

			if (upstreamOptionMaps[INCLUSION_MAP_INDEX] != null
					&& !upstreamOptionMaps[INCLUSION_MAP_INDEX].isEmpty()) {
				upstreamInclusionChoiceSet = upstreamOptionMaps[INCLUSION_MAP_INDEX].get(option);
			}
			if (upstreamInclusionChoiceSet == null && upstreamOptionMaps[EXCLUSION_MAP_INDEX] != null
					&& !upstreamOptionMaps[EXCLUSION_MAP_INDEX].isEmpty()) {

				upstreamInclusionChoiceSet = upstreamOptionMaps[EXCLUSION_MAP_INDEX].get(option);
				if (upstreamInclusionChoiceSet != null) {
					upstreamInclusionBooleanFlag = false;
				}
			}

			if (downstreamOptionMaps[INCLUSION_MAP_INDEX] != null
					&& !downstreamOptionMaps[INCLUSION_MAP_INDEX].isEmpty()) {
				downstreamInclusionChoiceSet = downstreamOptionMaps[INCLUSION_MAP_INDEX].get(option);
			}
			if (downstreamInclusionChoiceSet == null && downstreamOptionMaps[EXCLUSION_MAP_INDEX] != null
					&& !downstreamOptionMaps[EXCLUSION_MAP_INDEX].isEmpty()) {
				downstreamInclusionChoiceSet = downstreamOptionMaps[EXCLUSION_MAP_INDEX].get(option);
				if (downstreamInclusionChoiceSet != null) {
					inclusionMapIndex = false;
				}
			}
			// Skipped when neither side has choices for the option.
			if ((upstreamInclusionChoiceSet == null || upstreamInclusionChoiceSet.isEmpty())
					&& (downstreamInclusionChoiceSet == null || downstreamInclusionChoiceSet.isEmpty())) {
				continue;
			}
			// Both exclusive: segregateExclusiveEBomAndMBomChoices decides, and the result stays
			// an exclusion.
			if (!upstreamInclusionBooleanFlag && !inclusionMapIndex) {
				selectedChoices = segregateExclusiveEBomAndMBomChoices(upstreamInclusionChoiceSet,
						downstreamInclusionChoiceSet, hasOptionsOnLastLevelUsage);
				if (selectedChoices == null || selectedChoices.isEmpty()) {
					continue;
				}
				if (finalOptionMaps[EXCLUSION_MAP_INDEX] == null) {
					finalOptionMaps[EXCLUSION_MAP_INDEX] = new HashMap<String, Set<Choice>>();
				}
				finalOptionMaps[EXCLUSION_MAP_INDEX].put(option, selectedChoices);
			} else if (upstreamInclusionBooleanFlag && !inclusionMapIndex) {
				// Upstream inclusive, downstream exclusive: the downstream exclusions become the
				// choices they still allow, and the sets are compared inclusively. mapArrayIndex
				// resolves to the inclusion map here.
				selectedChoices = segregateInclusiveAndExclusiveEBomAndMBomChoices(upstreamInclusionChoiceSet,
						downstreamInclusionChoiceSet, optionToChoicesMap.get(option), hasOptionsOnLastLevelUsage,
						inclusionMapIndex);
				if (selectedChoices == null || selectedChoices.isEmpty()) {
					continue;
				}
				int mapArrayIndex = upstreamInclusionBooleanFlag ? INCLUSION_MAP_INDEX : EXCLUSION_MAP_INDEX;

				if (finalOptionMaps[mapArrayIndex] == null) {
					finalOptionMaps[mapArrayIndex] = new HashMap<String, Set<Choice>>();
				}
				finalOptionMaps[mapArrayIndex].put(option, selectedChoices);
			} else if (!upstreamInclusionBooleanFlag && inclusionMapIndex) {
				// Upstream exclusive, downstream inclusive: the downstream allowed set becomes its
				// complement within the option and is compared exclusively; the result goes to the
				// exclusion map.
				selectedChoices = segregateInclusiveAndExclusiveEBomAndMBomChoices(upstreamInclusionChoiceSet,
						downstreamInclusionChoiceSet, optionToChoicesMap.get(option), hasOptionsOnLastLevelUsage,
						inclusionMapIndex);
				if (selectedChoices == null || selectedChoices.isEmpty()) {
					continue;
				}
				int mapArrayIndex = upstreamInclusionBooleanFlag ? INCLUSION_MAP_INDEX : EXCLUSION_MAP_INDEX;

				if (finalOptionMaps[mapArrayIndex] == null) {
					finalOptionMaps[mapArrayIndex] = new HashMap<String, Set<Choice>>();
				}
				finalOptionMaps[mapArrayIndex].put(option, selectedChoices);
			} else {
				// Both inclusive, or the option missing on one side: compared by
				// segregateInclusiveEBomAndMBomChoices.
				selectedChoices = segregateInclusiveEBomAndMBomChoices(upstreamInclusionChoiceSet,
						downstreamInclusionChoiceSet, hasOptionsOnLastLevelUsage);
				if (selectedChoices == null || selectedChoices.isEmpty()) {
					continue;
				}
				if (finalOptionMaps[INCLUSION_MAP_INDEX] == null) {
					finalOptionMaps[INCLUSION_MAP_INDEX] = new HashMap<String, Set<Choice>>();
				}
				finalOptionMaps[INCLUSION_MAP_INDEX].put(option, selectedChoices);
			}
		}
		return finalOptionMaps;
	}

	/**
	 * Returns the upstream inclusions to write, or null when needOnlyCommon is false and the
	 * downstream side already allows no more than upstream. With no downstream set or no upstream
	 * set, the upstream value comes back unchanged. Equal sets, for example {A, B} and {B, A},
	 * return null unless needOnlyCommon, which callers pass as the last-level flag.
	 */
	public static Set<Choice> segregateInclusiveEBomAndMBomChoices(Set<Choice> upstreamInclusiveChoices,
			Set<Choice> downstreamInclusiveChoices, boolean needOnlyCommon) {
		if (downstreamInclusiveChoices == null || downstreamInclusiveChoices.isEmpty()) {
            return upstreamInclusiveChoices;
        }
        if (upstreamInclusiveChoices == null || upstreamInclusiveChoices.isEmpty()) {
            return upstreamInclusiveChoices;
        }
		if (CollectionUtils.isEqualCollection(upstreamInclusiveChoices, downstreamInclusiveChoices)) {
			if (needOnlyCommon) {
				return upstreamInclusiveChoices;
			} else {
				return null;
			}
		} else if ((SetOperationHelper.isSuperset(downstreamInclusiveChoices, upstreamInclusiveChoices))) {
			// Downstream reported as the superset: the narrower upstream set is always written.
			return upstreamInclusiveChoices;
		} else if ((SetOperationHelper.isSuperset(upstreamInclusiveChoices, downstreamInclusiveChoices))) {
			// Upstream reported as a superset of downstream: writing it would not narrow the
			// downstream levels, so it is kept only when needOnlyCommon.
			if (needOnlyCommon) {
				return upstreamInclusiveChoices;
			} else {
				return null;
			}
		} else {
			// Partly overlapping or disjoint sets: upstream is written.
			return upstreamInclusiveChoices;
		}
	}

	/**
	 * Mirror for exclusions. An upstream set reported as a superset of downstream excludes more
	 * and is always kept; an equal set or one reported as a subset is kept only when
	 * needOnlyCommon. Null or empty inputs return the upstream set unchanged.
	 */
	public static Set<Choice> segregateExclusiveEBomAndMBomChoices(Set<Choice> upstreamInclusiveChoices,
			Set<Choice> downstreamInclusiveChoices, boolean needOnlyCommon) {
		if (downstreamInclusiveChoices == null || downstreamInclusiveChoices.isEmpty()) {
			return upstreamInclusiveChoices;
		}
        if (upstreamInclusiveChoices == null || upstreamInclusiveChoices.isEmpty()) {
            return upstreamInclusiveChoices;
        }
		if (CollectionUtils.isEqualCollection(upstreamInclusiveChoices, downstreamInclusiveChoices)) {
			if (needOnlyCommon) {
				return upstreamInclusiveChoices;
			} else {
				return null;
			}
		} else if ((SetOperationHelper.isSuperset(upstreamInclusiveChoices, downstreamInclusiveChoices))) {
			return upstreamInclusiveChoices;
		} else if ((SetOperationHelper.isSuperset(downstreamInclusiveChoices, upstreamInclusiveChoices))) {
			if (needOnlyCommon) {
				return upstreamInclusiveChoices;
			} else {
				return null;
			}
		} else {
			return upstreamInclusiveChoices;
		}
	}

	/**
	 * Compares firstChoices with the complement of the other side: secondExcludeChoices is
	 * subtracted from allChoices, the option's full choice list. With swapped true, firstChoices
	 * are exclusions and the exclusive comparison runs; otherwise the inclusive one. Example: all
	 * {Red, Blue, Green} and other side {Green} give {Red, Blue} to compare against.
	 */
	public static Set<Choice> segregateInclusiveAndExclusiveEBomAndMBomChoices(Set<Choice>firstChoices, Set<Choice> secondExcludeChoices, Set<Choice> allChoices,boolean needOnlyCommon, boolean swapped) {
		Set<Choice> inclusiveChoices = null;
		Set<Choice> allChoicesMinusExcludeOnes = (Set<Choice>)SetOperationHelper.difference(allChoices, secondExcludeChoices);
		Set<Choice> excSetResult = null;
		if (swapped) {
		    excSetResult = segregateExclusiveEBomAndMBomChoices(firstChoices, allChoicesMinusExcludeOnes, needOnlyCommon);
		} 
		else {
		    excSetResult = segregateInclusiveEBomAndMBomChoices(firstChoices, allChoicesMinusExcludeOnes, needOnlyCommon);
		}
		inclusiveChoices = excSetResult;
		return inclusiveChoices;
	}

	/**
	 * Assign options choices per option index on array.
	 * 
	 * @param optionMaps
	 * @param choiceMappable
	 * @throws WTException
	 * @throws WTPropertyVetoException
	 */
	public static void assignOptionChoicesToChoiceMappable(Map<String, Set<Choice>>[] optionMaps,
			ChoiceMappable choiceMappable) throws WTException, WTPropertyVetoException {
		// A null array writes nothing.
		if (optionMaps == null) {
			return;
		}
		Map<String, Set<Choice>> allowedOptions = optionMaps[INCLUSION_MAP_INDEX];
		Map<String, Set<Choice>> excludedOptions = optionMaps[EXCLUSION_MAP_INDEX];

		// Inclusion links are saved before exclusion links, one link per choice.
		if (allowedOptions != null && !allowedOptions.isEmpty()) {
			Collection<Set<Choice>> values = allowedOptions.values();
			for (Iterator<Set<Choice>> iterator = values.iterator(); iterator.hasNext();) {
				Set<Choice> nextOptionSet = iterator.next();
				assignChoicesToChoiceMappable(nextOptionSet, choiceMappable, false);
			}
		}
		if (excludedOptions != null && !excludedOptions.isEmpty()) {
			Collection<Set<Choice>> values = excludedOptions.values();
			for (Iterator<Set<Choice>> iterator = values.iterator(); iterator.hasNext();) {
				Set<Choice> nextOptionSet = iterator.next();
				assignChoicesToChoiceMappable(nextOptionSet, choiceMappable, true);
			}
		}
	}

	/**
	 * Assign choices per option to ChoiceMappable.
	 * 
	 * @param optionChoices
	 * @param choiceMappable
	 * @param isExcluded
	 * @throws WTException
	 */
	public static void assignChoicesToChoiceMappable(Set<Choice> optionChoices, ChoiceMappable choiceMappable,
			boolean isExcluded) throws WTException {
		// Saves one new link per choice, each in its own save call. It does not look for an
		// existing link, so callers decide which choices are new.
		Iterator<Choice> choicesIt = optionChoices.iterator();
		while (choicesIt.hasNext()) {
			Choice choice = choicesIt.next();
			ChoiceMappableChoiceLink choiceMappableChoiceLink = ChoiceMappableChoiceLink.newChoiceMappableChoiceLink(
					choiceMappable, choice);
			if (isExcluded) {
				try {
					// The veto exception is wrapped so the method keeps WTException as its only
					// declared exception.
					choiceMappableChoiceLink.setExclude(true);
				} catch (WTPropertyVetoException e) {
					throw new WTException(e);
				}
			}
			choiceMappableChoiceLink = (ChoiceMappableChoiceLink) PersistenceHelper.manager
					.save(choiceMappableChoiceLink);
		}

	}

	/**
	 * Builds the map from option identity to every choice of an option set. It is the full choice
	 * list used when one side's exclusions must be complemented.
	 */
	public static Map<String, Set<Choice>> getOptionToChoicesMapForOptionSet(OptionSet optionSet) throws WTException {
		Map<String, Set<Choice>> optionToChoiceMap = new HashMap<String, Set<Choice>>();
		QueryResult choices = OptionHelper.service.getChoices(optionSet, null, false);

		List<Choice> choiceList = new ArrayList<Choice>();
		while (choices.hasMoreElements()) {
			// Each query row is a Persistable array whose first element is the choice.
			Object object = ((Persistable[]) choices.nextElement())[0];
			Choice choice = (Choice) object;
			choiceList.add(choice);
		}
		WTHashSet allchoices = new WTHashSet(choiceList);
		// One bulk lookup maps every choice to its option instead of a call per choice.
		WTValuedMap optionForChoices = OptionHelper.service.getOptionForChoices(allchoices);
		Iterator<Choice> choicesIt = choiceList.iterator();
		while (choicesIt.hasNext()) {
			Choice choice = choicesIt.next();
			Option option = (Option) optionForChoices.getPersistable(choice);
			// Keys use the option identity, as getOptionId does, so these maps line up with the
			// link-derived maps.
			String optionId = option.getIdentity();
			Set<Choice> choiceSetById = optionToChoiceMap.get(optionId);
			if (choiceSetById == null) {
				choiceSetById = new HashSet<Choice>();
				optionToChoiceMap.put(optionId, choiceSetById);
			}
			choiceSetById.add(choice);
		}
		return optionToChoiceMap;
	}

	/**
	 * Trims the bigger path to it's equivalent part.
	 * 
	 * @param path
	 * @param entity
	 * @return the trimmed path, or the given path if the part is not found
	 */
	public static AssociationIdentifier trimPath(AssociationIdentifier path, TypeInstanceIdentifier entity) {

		// Walks from the path's inverse along its contexts and returns the inverse of the first
		// part node equivalent to entity, which is the path cut at that part. If nothing matches,
		// or a context is not an AssociationIdentifier, the path comes back unchanged.
		AssociationIdentifier aid = path.getInverse();
		while (aid != null && aid.getContext() != null) {

			if (aid.getContext() instanceof AssociationIdentifier) {

				TypeInstanceIdentifier tail = aid.getTail();

				if (((TypeIdentifier) tail.getDefinitionIdentifier())
						.isEquivalentTypeIdentifier(StructureConstants.getConstants().PART_TYPE_ID)) {
					if (tail.isEquivalentTypeInstanceIdentifier(entity)) {
						return aid.getInverse();
					}
				}
				aid = (AssociationIdentifier) aid.getContext();
			} else {
				break;
			}
		}
		return path;
	}

	/**
	 * Walks from the given node through its contexts and decides on the first node whose type
	 * descends from the part type: true when that part's generic type text equals DYNAMIC. It
	 * returns true for a null path or one with no part node.
	 */
	public static boolean isLastPartConfigurableFromPath(TypeInstanceIdentifier path) throws CommandException {
		TypeInstanceIdentifier tid1 = null;
		boolean isConfigurable = true;

		while (path != null) {

			tid1 = null;
			// A plain TypeInstanceIdentifier ends the walk after its own check.
			if (path instanceof AssociationIdentifier) {
				tid1 = (((AssociationIdentifier) path).getTail());
				path = ((AssociationIdentifier) path).getContext();
			} else {
				tid1 = path;
				path = null;
			}
			if (tid1 != null
					&& ((TypeIdentifier) tid1.getDefinitionIdentifier()).isDescendedFrom(StructureConstants
							.getConstants().PART_TYPE_ID)) {
				WTPart lastAllowableEBomPart = (WTPart) ServerCommandDelegateUtility.refresh(tid1);
				isConfigurable = GenericType.DYNAMIC.toString().equals(lastAllowableEBomPart.getGenericType().toString());
				break;
			}
		}
		return isConfigurable;
	}

	/**
	 * Returns an object reference for the tail of the identifier's inverse, or for the identifier
	 * itself when it is not an association. Returns null for null input or a node that is not
	 * part-typed.
	 */
	public static WTReference getRootPartRefFromPathAI(TypeInstanceIdentifier identifier) throws CommandException {
		if (identifier == null) {
			return null;
		}
		TypeInstanceIdentifier tid = null;
		if (identifier instanceof AssociationIdentifier) {
			tid = ((AssociationIdentifier) identifier).getInverse().getTail();
		} else {
			tid = identifier;
		}
		if (tid != null
				&& ((TypeIdentifier) tid.getDefinitionIdentifier()).isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID)) {
			return TypeIdentifierUtility.getObjectReference(tid);
		}

		return null;
	}

	/**
	 * Maps option ids to their choices and links; index 1 holds inclusion links, index 0 exclusion links.
	 */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<Choice, ChoiceMappableChoiceLink>>[] getIncludeExcludeOptionToChoiceInfoMap(
            Vector<Object> currentOptionsAndChoices) throws WTException {
		// Like getOptionToChoicesMaps, but each choice maps to the link that carries it, so the
		// overwrite step can spare or delete specific links. Both slots are always non-null. When
		// two links resolve to the same latest choice, the later link replaces the earlier one.
		Map<String, Map<Choice, ChoiceMappableChoiceLink>>[] optionMaps = new Map[2];
		for (int i = 0; i < optionMaps.length; i++) {
			optionMaps[i] = new HashMap<String, Map<Choice, ChoiceMappableChoiceLink>>();
		}
		Iterator<ChoiceMappableChoiceLink> currentOptionsAndChoicesIterator = ((Vector<ChoiceMappableChoiceLink>) (Vector) currentOptionsAndChoices)
				.iterator();
		while (currentOptionsAndChoicesIterator.hasNext()) {
			ChoiceMappableChoiceLink choiceMappableChoiceLink = currentOptionsAndChoicesIterator.next();
			Choice choice = OptionHelper.service.getLatestChoiceFromChoiceMaster(choiceMappableChoiceLink
					.getChoiceMaster());
			String optionId = null;
			try {
				// The lookup exception is rethrown unchecked.
				optionId = getOptionId(choice);
			} catch (WTException e) {
				throw new WTRuntimeException(e);
			}
			Map<String, Map<Choice, ChoiceMappableChoiceLink>> optionSet = null;
			if (choiceMappableChoiceLink.isExclude()) {
				optionSet = optionMaps[EXCLUSION_MAP_INDEX];
			} else {
				optionSet = optionMaps[INCLUSION_MAP_INDEX];
			}
			if (choice == null) {
				continue;
			}
			Map<Choice, ChoiceMappableChoiceLink> choiceSetById = optionSet.get(optionId);
			if (choiceSetById == null) {
				choiceSetById = new HashMap<Choice, ChoiceMappableChoiceLink>();
				optionSet.put(optionId, choiceSetById);
			}
			choiceSetById.put(choice, choiceMappableChoiceLink);

		}
		return optionMaps;
	}

	@SuppressWarnings("unchecked")
	public static Vector<Object> findChoiceMappableChoiceLinksFromChoiceMappable(ChoiceMappable currentObject)
			throws WTException {

		// Navigates the choiceMaster role with onlyOtherSide false. Callers treat every element of
		// the returned vector as a ChoiceMappableChoiceLink and split inclusion from exclusion
		// themselves by each link's exclude flag.
		Vector<Object> vChoiceMappableChoiceLink = PersistenceHelper.manager.navigate(currentObject, "choiceMaster",
				ChoiceMappableChoiceLink.class, false).getObjectVectorIfc().getVector();
		return vChoiceMappableChoiceLink;
	}

	/**
	 * Prints included and excluded options and respective list of choices.
	 * 
	 * @param aggregatedOptionsToRemove
	 */
    public static void printOptions(Map<WTPartUsageLink, Map<String, Set<Choice>>[]> aggregatedOptionsToRemove) {
		// Writes to standard output, for each usage link, its inclusion options and then its
		// exclusion options, each followed by choice names.
		Iterator<WTPartUsageLink> aggregatedOptionsToRemoveIt = aggregatedOptionsToRemove.keySet().iterator();
		while (aggregatedOptionsToRemoveIt.hasNext()) {
            WTPartUsageLink wtPartUsageLink = aggregatedOptionsToRemoveIt.next();
			Map<String, Set<Choice>>[] allOptions = aggregatedOptionsToRemove.get(wtPartUsageLink);
			Map<String, Set<Choice>> includedOptionSet = allOptions[INCLUSION_MAP_INDEX];
			Map<String, Set<Choice>> excludedOptionSet = allOptions[EXCLUSION_MAP_INDEX];
			System.out.println("\n\n------------INCLUDE SET-----------");
			if (includedOptionSet == null || includedOptionSet.isEmpty()) {
				System.out.println("------------INCLUDE SET EMPTY-----------");
			} else {
				Iterator<String> includedOptionSetIt = includedOptionSet.keySet().iterator();
				while (includedOptionSetIt.hasNext()) {
					String optionNumber = includedOptionSetIt.next();
					System.out.println("Option:" + optionNumber);
					Iterator<Choice> choices = includedOptionSet.get(optionNumber).iterator();
					while (choices.hasNext()) {
						Choice choice = choices.next();
						System.out.println("  " + choice.getName());
					}
				}
			}
			System.out.println("\n------------EXCLUDE SET-----------");
			if (excludedOptionSet == null || excludedOptionSet.isEmpty()) {
				System.out.println("------------EXCLUDE SET EMPTY-----------");
			} else {
				Iterator<String> excludedOptionSetIt = excludedOptionSet.keySet().iterator();
				while (excludedOptionSetIt.hasNext()) {
					String optionNumber = excludedOptionSetIt.next();
					System.out.println("Option:" + optionNumber);
					Iterator<Choice> choices = excludedOptionSet.get(optionNumber).iterator();

					while (choices.hasNext()) {

						Choice choice = choices.next();
						System.out.println("  " + choice.getName());
					}
				}
			}
		}
	}

	/**
	 * Same printout for a single map pair; a null array prints an empty-set line instead.
	 */
	public static void printIEOptions(Map<String, Set<Choice>>[] includeExcludeOptions) {
		if (includeExcludeOptions == null) {
			System.out.println("\n\n------------NO OPTIONS: EMPTY SET-----------");	
			return;
		}
		Map<String, Set<Choice>> includedOptionSet = includeExcludeOptions[INCLUSION_MAP_INDEX];
		Map<String, Set<Choice>> excludedOptionSet = includeExcludeOptions[EXCLUSION_MAP_INDEX];
		System.out.println("\n\n------------INCLUDE SET-----------");
		if (includedOptionSet == null || includedOptionSet.isEmpty()) {
			System.out.println("------------INCLUDE SET EMPTY-----------");
		} else {
			Iterator<String> includedOptionSetIt = includedOptionSet.keySet().iterator();
			while (includedOptionSetIt.hasNext()) {
				String optionNumber = includedOptionSetIt.next();
				System.out.println("\nOption:" + optionNumber);
				Iterator<Choice> choices = includedOptionSet.get(optionNumber).iterator();
				while (choices.hasNext()) {
					Choice choice = choices.next();
					System.out.println("  " + choice.getName());
				}
			}
		}
		System.out.println("\n------------EXCLUDE SET-----------");
		if (excludedOptionSet == null || excludedOptionSet.isEmpty()) {
			System.out.println("------------EXCLUDE SET EMPTY-----------");
		} else {
			Iterator<String> excludedOptionSetIt = excludedOptionSet.keySet().iterator();
			while (excludedOptionSetIt.hasNext()) {
				String optionNumber = excludedOptionSetIt.next();
				System.out.println("\nOption:" + optionNumber);
				Iterator<Choice> choices = excludedOptionSet.get(optionNumber).iterator();
				
				while (choices.hasNext()) {
					
					Choice choice = choices.next();
					System.out.println("  " + choice.getName());
				}
			}
		}
	}

	/**
	 * Prints one option map, each option identity followed by its choice names.
	 */
	public static void printOnlyOptions(Map<String, Set<Choice>> options) {
		System.out.println("\n\n------------OPTION SET-----------");
		if (options == null || options.isEmpty()) {
			System.out.println("------------OPTION SET EMPTY-----------");
		} else {
			Iterator<String> optionsMapIt = options.keySet().iterator();
			while (optionsMapIt.hasNext()) {
				String option = optionsMapIt.next();
				System.out.println("Option:" + option);
				Iterator<Choice> choices = options.get(option).iterator();
				while (choices.hasNext()) {
					Choice choice = choices.next();
					System.out.println("  " + choice.getName());
				}
			}
		}
	}

	/**
	 * Produces the option identity used as the key in every option map here, asking the option
	 * service for the choice's option on each call.
	 */
	private static String getOptionId(Choice choice) throws WTException {
		return OptionHelper.service.getOptionForChoice(choice).getIdentity();
	}

}
