/*
 * Loads the associativity settings once, when the class initializes, into public static fields
 * that other code reads directly. The static block first fills the single shared instance from the
 * associativity.properties resource found through WTContext. It then copies each key into its
 * field, each read in its own try block, so a missing or bad value leaves the other fields
 * unaffected. Most keys come from that resource, but the number-generation pad settings and the
 * strike-out flag come from the local WTProperties. Fields are set only during class
 * initialization, so later changes to the instance returned by getDefault never reach them.
 */
package com.lorlevik.core.foundation.associativity;

import java.io.InputStream;
import java.util.Properties;

import wt.util.WTContext;
import wt.util.WTProperties;

/**
 * Extends Properties so that the loaded keys live in the singleton itself, and getProperty on it
 * reads the resource values directly.
 */
public class AssociativityProperties extends Properties {

	/**
	 * Static initializers run in textual order, so this instance exists before the static block
	 * below loads into it.
	 */
	private static AssociativityProperties associativityProperties = new AssociativityProperties();

	private static final String RESOURCE_NAME = "com/lorlevik/core/foundation/associativity/associativity.properties";

	private static final String ALLOW_PROPAGATE_IF_EXISTING_DOWNSTREAM_PART_DONT_HAVE_CHILDREN = "com.lorlevik.windchill.associativity.allowPropagateIfExistingDownstreamPartDontHaveChildren";
	public static boolean allowPropagateIfExistingDownstreamPartDontHaveChildren = false;

	private static final String BOM_RECONCILIATION_FILTERS = "com.lorlevik.windchill.associativity.BOMReconciliationFilters";
	public static String bomReconciliationFilters = "";

	private static final String BOM_RECONCILIATION_FILTERS_DEFAULT_SELECTION = "com.lorlevik.windchill.associativity.BOMReconciliationFiltersDefaultSelection";
	public static String bomReconciliationFiltersDefaultSelection = "";

	private static final String CONTEXT_OF_DISCREPANT_NODE_COLOR_RGB = "com.lorlevik.windchill.associativity.ContextOfDiscrepantNodeColorRGB";
	public static String contextOfDiscrepantNodeColorRGB = "0,255,0";

	private static final String COPY_OVER_DELIMETER = "com.lorlevik.windchill.associativity.copyOverDelimeter";
	public static String copyOverDelimeter = ",";

	private static final String COPY_OVER_SOURCE_TARGET_ATTRIBUTE_DELIMETER = "com.lorlevik.windchill.associativity.copyOverSourceTargetAttributeDelimeter";
	public static String copyOverSourceTargetAttributeDelimeter = ":";

	private static final String COPY_OVER_UPDATE_WARNING = "com.lorlevik.windchill.associativity.copyOverUpdateWarning";
	public static boolean copyOverUpdateWarning = true;

	private static final String CREATE_ASSOCIATIVE_BOM_LINKS_FOR_FIRST_LEVEL_CHILDREN_IN_NEW_BRANCH_ACTION = "com.lorlevik.windchill.associativity.createAssociativeBOMLinksForFirstLevelOfChildrenInNewBranchAction";
	public static boolean createAssociativeBomLinksForFirstLevelChildrenInNewBranchAction = true;

	private static final String CREATE_ASSOCIATIVE_BOM_LINKS_FOR_FIRST_LEVEL_CHILDREN_IN_NEW_DOWNSTREAM_PART_ACTION = "com.lorlevik.windchill.associativity.createAssociativeBOMLinksForFirstLevelOfChildrenInNewDownstreamPartAction";
	public static boolean createAssociativeBomLinksForFirstLevelChildrenInNewDownstreamPartAction = true;

	private static final String ASK_USER_FOR_ITERATION_IN_UPDATE_EQUIVALENCE_ACTION = "com.lorlevik.windchill.mpml.askUserForIterationInUpdateEquivalenceAction";
	public static boolean askUserForIterationInUpdateEquivalenceAction = true;

	private static final String ENABLE_PART_COMPARISON_REPORT = "com.lorlevik.windchill.associativity.EnablePartComparisonReport";
	public static boolean enablePartComparisonReport = true;

	private static final String LEAF_DISCREPANT_NODE_COLOR_RGB = "com.lorlevik.windchill.associativity.LeafDiscrepantNodeColorRGB";
	public static String leafDiscrepantNodeColorRGB = "255,255,0";

	private static final String MAXIMUM_NUMBER_OF_RELATED_OBJECTS_FOR_PARTIAL_EXPANSION = "com.lorlevik.windchill.associativity.MaximumNumberOfRelatedObjectsForPartialExpansion";
	/**
	 * Replaced only when the key parses as an int; otherwise 250 stays.
	 */
	public static int maximumNumberOfRelatedObjectsForPartialExpansion = 250;

	private static final String NON_RESOLVED_DISCREPANT_NODE_COLOR_RGB = "com.lorlevik.windchill.associativity.NonResolvedDiscrepantNodeColorRGB";
	public static String nonResolvedDiscrepantNodeColorRGB = "255,0,0";

	private static final String QUANTITY_UNITS_ALLOWING_MULTI_OCCURRENCES_IN_CREO_VIEW = "com.lorlevik.windchill.associativity.QuantityUnitsAllowingMultiOccurrencesInCreoView";
	public static String quantityUnitsAllowingMultiOccurrencesInCreoView = "ea";

	private static final String PART_COMPARISON_CHANGE_OPTIONS_URL = "com.lorlevik.windchill.associativity.PartComparisonChangeOptionsURL";
	public static String partComparisonChangeOptionsUrl = "";

	private static final String PART_COMPARISON_REPORT_URL = "com.lorlevik.windchill.associativity.PartComparisonReportURL";
	public static String partComparisonReportURL = "";

	private static final String WORK_INSTRUCTION_ILLUSTRATION_NAME_PATTERN = "com.lorlevik.windchill.associativity.WorkInstructionIllustrationNamePattern";
	public static String workInstructionIllustrationNamePattern = "wi_illustration";


	private static final String NUMBER_GENERATION_PAD_LENGTH = "wt.numberGenerationPadLength";
	private static final String NUMBER_GENERATION_PAD_VALUE = "wt.numberGenerationPadValue";

	/**
	 * Declared final, so each is assigned exactly once in the static block.
	 */
	public static final String padValue;
	public static final int padLength;
	/**
	 * Stays null if getLocalProperties throws. Later reads through it then throw inside their own
	 * try blocks, and their fields keep their defaults.
	 */
	private static WTProperties wtProperties = null;	

	private static final String UPDATE_POSITIONING_ACTION_AUTOMATIC_REFRESH = "com.lorlevik.windchill.mpml.updatePositioningActionAutomaticRefresh";
	public static boolean updatePositioningActionAutomaticRefresh = true;

	private static final String UPDATE_USAGE_OPTION_CHOICES_ACTION_AUTOMATIC_REFRESH = "com.lorlevik.windchill.mpml.updateUsageOptionChoicesActionAutomaticRefresh";
	public static boolean updateUsageOptionChoicesActionAutomaticRefresh = true;

	private static final String RECONCILATION_SEARCH_CRITERIA = "com.lorlevik.windchill.associativity.reconciliation.searchcriteria";
	public static String reconciliationsearchcriteria = "";

	private static final String STA_STRIKE_OUT_EXACT_MATCH = "com.lorlevik.windchill.associativity.staStrikeOutExactMatch";
	public static boolean staStrikeOutExactMatch = false;

	private static final String UPDATE_USAGE_OPTION_CHOICES_ACTION_PRESERVE_DOWNSTREAM_OPTIONS = "com.lorlevik.windchill.mpml.updateUsageOptionChoicesActionPreserveDownstreamOptions";
	public static boolean updateUsageOptionChoicesActionPreserveDownstreamOptions = true;

	private static final String Propagate_Option_Sets_By_STA_Actions = "com.lorlevik.windchill.associativity.propagateOptionSetsBySTAActions";
	public static boolean propagateOptionSetsBySTAActions = true;


	static {
		// If anything here throws, the resource is not loaded and the instance stays empty. Every
		// key then reads as absent, so each field gets whatever its read does with null.
		try {
			WTContext context = WTContext.getContext();
			wtProperties = WTProperties.getLocalProperties();

			InputStream resourceInputStream = context.getResourceAsStream(RESOURCE_NAME);
			// A missing resource is skipped silently, with the same result as an empty file.
			if (resourceInputStream != null) {
				associativityProperties.load(resourceInputStream);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		try {
			// Boolean.valueOf gives true only for the text true in any letter case, so an absent
			// key (null) or any other text yields false.
			allowPropagateIfExistingDownstreamPartDontHaveChildren = Boolean
					.valueOf(associativityProperties.getProperty(ALLOW_PROPAGATE_IF_EXISTING_DOWNSTREAM_PART_DONT_HAVE_CHILDREN));
		} catch (Exception exception) {
		}

		try {
			// Read without a default, so a missing key sets this field to null rather than keeping
			// the empty string. The same holds for the default selection, both comparison URLs and
			// the illustration name pattern.
			bomReconciliationFilters = associativityProperties.getProperty(BOM_RECONCILIATION_FILTERS);
		} catch (Exception exception) {
		}
		try {
			bomReconciliationFiltersDefaultSelection = associativityProperties
					.getProperty(BOM_RECONCILIATION_FILTERS_DEFAULT_SELECTION);
		} catch (Exception exception) {
		}

		try {
			String newValue = associativityProperties.getProperty(CONTEXT_OF_DISCREPANT_NODE_COLOR_RGB);
			// A value is accepted only when splitting on commas gives exactly three parts:
			// "0,128,255" gives 3 and is kept, "0,128" gives 2 and is ignored. The parts are not
			// checked as numbers. A missing key makes split throw NullPointerException, which is
			// caught, so the default stays.
			if (newValue.split(",").length == 3) {
				contextOfDiscrepantNodeColorRGB = newValue;
			}
		} catch (Exception exception) {
		}

		try {
			// Passing the current value as the default keeps "," when the key is absent.
			copyOverDelimeter = associativityProperties.getProperty(COPY_OVER_DELIMETER, copyOverDelimeter);
		} catch (Exception exception) {
		}

		try {
			copyOverSourceTargetAttributeDelimeter = associativityProperties.getProperty(COPY_OVER_SOURCE_TARGET_ATTRIBUTE_DELIMETER, copyOverSourceTargetAttributeDelimeter);
		} catch (Exception exception) {
		}

		try {
			// The default is passed as its string form, so an absent key keeps true, while any
			// present value other than true (in any case) makes it false.
			copyOverUpdateWarning = Boolean.valueOf(associativityProperties.getProperty(COPY_OVER_UPDATE_WARNING, String.valueOf(copyOverUpdateWarning)));
		} catch (Exception exception) {
		}

		try {
			createAssociativeBomLinksForFirstLevelChildrenInNewBranchAction = Boolean
					.valueOf(associativityProperties.getProperty(CREATE_ASSOCIATIVE_BOM_LINKS_FOR_FIRST_LEVEL_CHILDREN_IN_NEW_BRANCH_ACTION,
							String.valueOf(createAssociativeBomLinksForFirstLevelChildrenInNewBranchAction)));
		} catch (Exception exception) {
		}

		try {
			String createAssociativeBomLinksForFirstLevelChildrenInNewDownstreamPartActionStr = associativityProperties
					.getProperty(CREATE_ASSOCIATIVE_BOM_LINKS_FOR_FIRST_LEVEL_CHILDREN_IN_NEW_DOWNSTREAM_PART_ACTION);
			// The null check has the same effect as a default: an absent key leaves true in place.
			if (createAssociativeBomLinksForFirstLevelChildrenInNewDownstreamPartActionStr != null) {
				createAssociativeBomLinksForFirstLevelChildrenInNewDownstreamPartAction = Boolean
						.valueOf(createAssociativeBomLinksForFirstLevelChildrenInNewDownstreamPartActionStr);
			}
		} catch (Exception exception) {
		}

		try {
			enablePartComparisonReport = Boolean.valueOf(associativityProperties.getProperty(ENABLE_PART_COMPARISON_REPORT, String.valueOf(enablePartComparisonReport)));
		} catch (Exception exception) {
		}

		try {
			// Same three-part check as the context color; an absent key keeps "255,255,0".
			String newValue = associativityProperties.getProperty(LEAF_DISCREPANT_NODE_COLOR_RGB);
			if (newValue.split(",").length == 3) {
				leafDiscrepantNodeColorRGB = newValue;
			}
		} catch (Exception exception) {
		}
		try {
			// Integer.valueOf throws NumberFormatException on null or non-numeric text such as
			// "abc". That is caught and 250 remains, while "500" sets 500.
			maximumNumberOfRelatedObjectsForPartialExpansion = Integer
					.valueOf(associativityProperties.getProperty(MAXIMUM_NUMBER_OF_RELATED_OBJECTS_FOR_PARTIAL_EXPANSION));
		} catch (Exception exception) {

		}
		try {
			String newValue = associativityProperties.getProperty(NON_RESOLVED_DISCREPANT_NODE_COLOR_RGB);
			if (newValue.split(",").length == 3) {
				nonResolvedDiscrepantNodeColorRGB = newValue;
			}
		} catch (Exception exception) {
		}

		try {
			partComparisonChangeOptionsUrl = associativityProperties.getProperty(PART_COMPARISON_CHANGE_OPTIONS_URL);
		} catch (Exception exception) {
		}

		try {
			partComparisonReportURL = associativityProperties.getProperty(PART_COMPARISON_REPORT_URL);
		} catch (Exception exception) {
		}

		try {
			// An absent key keeps "ea" because the current value is passed as the default.
			quantityUnitsAllowingMultiOccurrencesInCreoView = associativityProperties.getProperty(QUANTITY_UNITS_ALLOWING_MULTI_OCCURRENCES_IN_CREO_VIEW, quantityUnitsAllowingMultiOccurrencesInCreoView);
		} catch (Exception exception) {
		}

		try {
			workInstructionIllustrationNamePattern = associativityProperties.getProperty(WORK_INSTRUCTION_ILLUSTRATION_NAME_PATTERN);
		} catch (Exception exception) {
		}

		// Local variables carry the values because a final static field assigned inside a try
		// could stay unassigned if its catch ran. Each local holds the fallback until its single
		// assignment below.
		String padStrValue = "0";
		try {
			// If wtProperties is null, the NullPointerException is caught and "0" remains.
			padStrValue = wtProperties.getProperty(NUMBER_GENERATION_PAD_VALUE, "0");
		} catch (Exception exception) {
		}

		padValue = padStrValue;

		int padInt = 10;
		try {
			// An absent key yields 10. A null wtProperties throws here, and padInt also stays 10.
			padInt = wtProperties.getProperty(NUMBER_GENERATION_PAD_LENGTH, 10);

		} catch (Exception exception) {
		}

		padLength = padInt;

		try {
			// getDefault returns the same instance loaded above, so this read sees the resource
			// values.
			final String askUserForIterationInUpdateEquivalenceActionStr = AssociativityProperties.getDefault()
					.getProperty(ASK_USER_FOR_ITERATION_IN_UPDATE_EQUIVALENCE_ACTION);
			if (askUserForIterationInUpdateEquivalenceActionStr != null) {
				askUserForIterationInUpdateEquivalenceAction = Boolean.valueOf(askUserForIterationInUpdateEquivalenceActionStr);
			}
		} catch (Exception exception) {
		}

		try {
			final String updatePositioningActionAutomaticRefreshStr = AssociativityProperties.getDefault().getProperty(UPDATE_POSITIONING_ACTION_AUTOMATIC_REFRESH);
			if (updatePositioningActionAutomaticRefreshStr != null) {
				updatePositioningActionAutomaticRefresh = Boolean.valueOf(updatePositioningActionAutomaticRefreshStr);
			}
		} catch (Exception exception) {
		}

		try {
			final String updateUsageOptionChoicesActionAutomaticRefreshStr = AssociativityProperties.getDefault()
					.getProperty(UPDATE_USAGE_OPTION_CHOICES_ACTION_AUTOMATIC_REFRESH);
			if (updateUsageOptionChoicesActionAutomaticRefreshStr != null) {
				updateUsageOptionChoicesActionAutomaticRefresh = Boolean.valueOf(updateUsageOptionChoicesActionAutomaticRefreshStr);
			}
		} catch (Exception exception) {
		}

		try {
			// Only a present value replaces the empty-string default, unlike the filter reads
			// above.
			final String reconciliationsearchcriteriaStr = AssociativityProperties.getDefault().getProperty(RECONCILATION_SEARCH_CRITERIA);
			if (reconciliationsearchcriteriaStr != null) {
				reconciliationsearchcriteria = reconciliationsearchcriteriaStr;
			}
		} catch (Exception exception) {

		}

		try {
			final String updatePositioningActionAutomaticRefreshStr = AssociativityProperties.getDefault().getProperty(UPDATE_POSITIONING_ACTION_AUTOMATIC_REFRESH);
			if (updatePositioningActionAutomaticRefreshStr != null) {
				updatePositioningActionAutomaticRefresh = Boolean.valueOf(updatePositioningActionAutomaticRefreshStr);
			}
		} catch (Exception exception) {
		}

		try {
			final String updateUsageOptionChoicesActionAutomaticRefreshStr = AssociativityProperties.getDefault()
					.getProperty(UPDATE_USAGE_OPTION_CHOICES_ACTION_AUTOMATIC_REFRESH);
			if (updateUsageOptionChoicesActionAutomaticRefreshStr != null) {
				updateUsageOptionChoicesActionAutomaticRefresh = Boolean.valueOf(updateUsageOptionChoicesActionAutomaticRefreshStr);
			}
		} catch (Exception exception) {
		}

		try {
			final String updateUsageOptionChoicesActionPreserveDownstreamOptionsStr = AssociativityProperties.getDefault()
					.getProperty(UPDATE_USAGE_OPTION_CHOICES_ACTION_PRESERVE_DOWNSTREAM_OPTIONS);
			if (updateUsageOptionChoicesActionPreserveDownstreamOptionsStr != null) {
				updateUsageOptionChoicesActionPreserveDownstreamOptions = Boolean.valueOf(updateUsageOptionChoicesActionPreserveDownstreamOptionsStr);
			}
		} catch (Exception exception) {
		}

		try {
			// Read from the local WTProperties, not the associativity resource, with false when
			// the key is absent.
			staStrikeOutExactMatch = Boolean
					.valueOf(wtProperties.getProperty(STA_STRIKE_OUT_EXACT_MATCH, "false"));
		} catch (Exception exception) {
		}

		try {
			final String propagateOptionSetsBySTAActionsStr = AssociativityProperties.getDefault()
					.getProperty(Propagate_Option_Sets_By_STA_Actions);
			if (propagateOptionSetsBySTAActionsStr != null) {
				// booleanValue unboxes the Boolean before it is assigned to the primitive field.
				propagateOptionSetsBySTAActions = Boolean.valueOf(propagateOptionSetsBySTAActionsStr).booleanValue();
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Private, so the static instance is the only one; access goes through getDefault or the
	 * static fields.
	 */
	private AssociativityProperties() {}

	/**
	 * Returns the shared loaded instance. Keys changed on it later are seen by its getProperty
	 * callers but never by the static fields.
	 */
	public static AssociativityProperties getDefault() {
		return associativityProperties;
	}
}
