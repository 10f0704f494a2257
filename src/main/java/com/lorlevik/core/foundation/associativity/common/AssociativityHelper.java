/*
 * Holds the identifier strings and the parsed type, attribute and association identifiers for part
 * structures, equivalence links and consumption links, plus small wrappers that turn lookup, merge
 * and property failures into logged nulls or defaults. Every identifier field is built once during
 * class initialization by passing its string through the shared identifier factory, so each field
 * depends on the logger, the factory and any field it names being initialized above it. Composite
 * paths are then assembled from those parsed pieces with safeMerge and safeConcatenate. The
 * remaining methods refresh type instances through PrepareEntityCommand and cache whether a
 * classification attribute is server assigned and read-only.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.PrepareEntityCommand;
import com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.CreateOperationIdentifier;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.NamedInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.AttributeTypeSummary;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.services.ServiceProviderHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * Utility methods used to increase reusability
 */
public class AssociativityHelper {

    /**
     * Logger used to log error messages
     * 
     */
    private static final Logger mpmlLogger = LogR.getLogger(AssociativityHelper.class.getName());

    /**
     * Instance of IdentifierFactory for getting identifiers
     */
    public static IdentifierFactory getIdentifierFactory() {
        // Every getIdentifier overload reaches the factory through this call, so code in the same
        // package or a subclass that replaces the protected field changes how all later strings
        // are parsed. The field is filled by a service lookup under the key "logical". It is
        // declared above every identifier constant, so it is set before any of them is built,
        // because static fields initialize in textual order.
        return identifierFactory;
    }

    /**
     * Holds an instance of IdentifierFactory
     */
    protected static IdentifierFactory identifierFactory = (IdentifierFactory) ServiceProviderHelper.getService(
            IdentifierFactory.class, "logical");

    /**
     * Successfully retrieved a record.
     */
    public static final int SUCCESSFULL = 0;

    /**
     * Unsuccessfully tried to retrieve a record.
     */
    public static final int NOT_FOUND = 1;

    /**
     * Retrieve operation failed
     */
    public static final int FAILURE = 2;

    /**
     * Record was partially retrieved
     */
    public static final int PARTIAL = 3;

    /**
     * Return the previous iteration of the selected part
     * 
     */
    public static final int PREVIOUS_ITR = 0;

    /**
     * Return the latest iteration of the selected part
     * 
     */
    public static final int LATEST_ITR = 1;

    /**
     * Return the master part of the selected part
     * 
     */
    public static final int MASTER_ITR = 2;

    /**
     * Return both assembly and component sub-trees in the structure compare.
     * 
     */
    public static final int ALL_ASSM_SELECT = 1;

    /**
     * Allocation Type String
     * 
     */
    public static final String ALLOCATION_TYPE_STR = "allocationType";

    /**
     * Assembly context display string
     * 
     */
    public static final String ASSEMBLY_CONTEXT_DISP_STR = "assemblyContextDisplay";

    /**
     * Assembly context oid string
     * 
     */
    public static final String ASSEMBLY_CONTEXT_OID_STR = "assemblyContextOid";

    /**
     * Assembly context string
     * 
     */
    public static final String ASSEMBLY_CONTEXT_STR = "assemblyContext";

    /**
     * Assembly Master TII
     * 
     */
    public static final String ASSEMBLY_MASTER_TII_STR = "assemblyMasterTII";

    /**
     * Checked in state
     * 
     */
    public static final String CHECKIN_STATE_VAL_STR = "c/i";

    /**
     * Checked in string
     * 
     */
    public static final String CHECKIN_VAL_STR = "Checked In";

    /**
     * Checkout Info State
     * 
     */
    public static final String CHECKOUT_INFO_STATE_STR = "checkoutInfo.state";

    /**
     * Checked out state
     * 
     */
    public static final String CHECKOUT_STATE_VAL_STR = "c/o";

    /**
     * Checked out string
     * 
     */
    public static final String CHECKOUT_VAL_STR = "Checked Out";

    /**
     * Component ID Separator for StructureTable's treeColumn
     */
    public static final String CMP_ID_SEPARATOR_REGEX_STR = "\\|";

    /**
     * Component ID Separator for StructureTable's treeColumn
     */
    public static final String CMP_ID_SEPARATOR_STR = "|";

    /**
     * Occurrence Path ID Separator for StructureTable's treeColumn
     */
    public static final String OCC_PATH_ID_SEPARATOR_STR = "/";

    /**
     * StructureTable's tree column attribute for stand-alone
     */
    public static final String CMP_ID_STR = "cmpId";

    /**
     * Comment String
     * 
     */
    public static final String COMMENT_STR = "comment";

    /**
     * Component ID Path String
     * 
     */
    public static final String COMPONENT_ID_PATH_STR = "componentIdPath";

    /**
     * Component ID String
     * 
     */
    public static final String COMPONENT_ID_STR = "componentId";

    /**
     * Default unit String
     * 
     */
    public static final String DEFAULT_UNIT_STR = "defaultUnit";

    /**
     * Downstream String
     * 
     */
    public static final String DOWNSTREAM_STR = "downstream";

    /**
     * Find number String
     * 
     */
    public static final String FIND_NUMBER_STR = "findNumber";

    /**
     * Used to gain access to folder members, which are iterations.
     */
    public static final String FOLDER_MEMBER_LINK_STR = "iteratedFolderMemberLink";

    /**
     * Full AI string
     */
    public static final String FULL_AI_STR = "fullai";

    /**
     * Generic Type String
     * 
     */
    public static final String GENERIC_TYPE_STR = "genericType";

    /**
     * Iteration String
     * 
     */
    public static final String ITERATION_STR = "iteration";

    /**
     * Line Number String
     * 
     */
    public static final String LINE_NUMBER_STR = "lineNumber.value";

    /**
     * Lnk Ai String
     * 
     */
    public static final String LNK_AI_STR = "lnkai";

    /**
     * Link filter status String
     */
    public static final String LNK_FILTER_STATUS_STR = "lnk_filter";

    /**
     * Lot String
     * 
     */
    public static final String LOT_STR = "lot";

    /**
     * Master Name String
     * 
     */
    public static final String MASTER_NAME_STR = "mstrName";

    /**
     * Master Number String
     * 
     */
    public static final String MASTER_NUMBER_STR = "mstrNumber";

    /**
     * Master Reference String
     * 
     */
    public static final String MASTER_REFERENCE_STR = "masterReference";

    /**
     * Master OID String
     * 
     */
    public static final String MSTR_OID_STR = "mstroid";

    /**
     * Model Item UID string
     * 
     */
    public static final String MODEL_ITEM_UID_STR = "modelItemUID";

    /**
     * Name String
     * 
     */
    public static final String NAME_STR = "name";

    /**
     * Number String
     * 
     */
    public static final String NUMBER_STR = "number";

    /**
     * Operation name String
     * 
     */
    public static final String OPER_NAME_STR = "operName";

    /**
     * Operation number String
     * 
     */
    public static final String OPER_NUMBER_STR = "operNumber";

    /**
     * Part Iterations String
     * 
     */
    public static final String PART_ITERATIONS_STR = "partIterations";

    /**
     * Part Not Found String
     * 
     */
    public static final String PART_NOT_FOUND_STR = "part not found";

    /**
     * Part replaced String
     * 
     */
    public static final String PART_REPLACED_STR = "part replaced";

    /**
     * Key for part usage link to child part master tii property in action context
     * 
     */
    public static final String PART_USAGE_LINK_TO_CHILD_PART_MASTER_TII_KEY_STR = "part_usage_link_to_child_part_master_tii";

    /**
     * Phantom String
     * 
     */
    public static final String PHANTOM_STR = "phantom";

    /**
     * Part master reference String
     * 
     */
    public static final String PRT_MSTR_REF_STR = "partMstrReference";

    /**
     * Quantity Amount String
     * 
     */
    public static final String QTY_AMOUNT_STR = "quantity.amount";

    /**
     * Quantity Units String
     * 
     */
    public static final String QTY_UNIT_STR = "quantity.unit";

    /**
     * Sequence Name String
     * 
     */
    public static final String SEQ_NAME_STR = "seqName";

    /**
     * Sequence Number String
     * 
     */
    public static final String SEQ_NUMBER_STR = "seqNumber";

    /**
     * Status String
     * 
     */
    public static final String STATUS_STR = "status";

    /**
     * Summed Quantity String - Qty aggregated together
     * 
     */
    public static final String SUMMED_QTY_STR = "summedQty";

    /**
     * Upstream String
     * 
     */
    public static final String UPSTREAM_STR = "upstream";

    /**
     * Prefix for the upstream linked part's master property at link level
     * 
     */
    public static final String UPSTREAM_PART_MASTER_STR = "upstream.partMaster";

    /**
     * Prefix for the upstream linked part's view ID property at link level
     * 
     */
    public static final String UPSTREAM_VIEW_ID_STR = "upstream.view.id";

    /**
     * Version display identifier String
     * 
     */
    public static final String VERSION_DISPLAY_IDENTIFIER_STR = "versionDisplayIdentifier";

    /**
     * Version/Iteration String
     * 
     */
    public static final String VERSION_ITERATION_STR = "versionIterationView";

    /**
     * Version String
     * 
     */
    public static final String VERSION_STR = "versionIdentifer.versionId";

    /**
     * Used to access the view of a part
     */
    public static final String VIEW_KEY_STR = "view.key";

    /**
     * Work In Progress state
     * 
     */
    public static final String WORKING_STATE_VAL_STR = "wrk";

    /**
     * Work In Progress string
     * 
     */
    public static final String WORKING_VAL_STR = "Work in progress";

    /**
     * Attribute names in this group carry a prefix such as MBA, NPA or SCA before the bar but name
     * no owning type. They become full identifiers only when passed with a type namespace to a
     * two-argument getter, as TARGET_FOLDER_STR is with EQUIVALENCE_LINK_TYPE_ID further down.
     */
    public static final String ALLOCATION_TYPE_ATTR_STR = "MBA|allocationType";

    /**
     * Prefixed form of CHECKOUT_INFO_STATE_STR: "checkoutInfo.state" becomes
     * "MBA|checkoutInfo.state". The bare form is what CHECKOUT_INFO_STATE_ATI and
     * PART_CHECKOUT_INFO_STATE_ATI resolve against their type namespaces.
     */
    public static final String CHECKOUT_STATE_ATTR_STR = "MBA|checkoutInfo.state";

    /**
     * Prefixed forms of COMPONENT_ID_STR and, on the next constant, COMPONENT_ID_PATH_STR, built
     * by putting "MBA|" in front of the bare names.
     */
    public static final String COMPONENT_ID_ATTR_STR = "MBA|componentId";

    public static final String COMPONENT_ID_PATH_ATTR_STR = "MBA|componentIdPath";

    public static final String CONTROL_REF_ATTR_STR = "MBA|controlReference";

    /**
     * Paired with UPSTREAM_CONTEXT_ID_ATTR_STR at the end of this group; both use the SCA prefix
     * rather than MBA.
     */
    public static final String DOWNSTREAM_CONTEXT_ID_ATTR_STR = "SCA|downstreamContext";

    /**
     * Resolved against EQUIVALENCE_LINK_TYPE_ID to build
     * EQUIVALENCE_LINK_DOWNSTREAM_PART_NUMBER_IS_EDITABLE_ATI. The server-assigned flag on the
     * next line is resolved the same way.
     */
    public static final String DOWNSTREAM_PART_NUMBER_IS_EDITABLE_NPA_ATTR_STR = "NPA|isDownstreamPartNumberEditable";

    public static final String DOWNSTREAM_PART_NUMBER_IS_SERVER_ASSIGNED_NPA_ATTR_STR = "NPA|isDownstreamPartNumberServerAssigned";

    /**
     * Resolved against the part type from StructureConstants in DUPLICATE_EQUIVALENCE_LINKS_ATI,
     * unlike the duplicate-links and duplicate-structure flags, which are resolved against the
     * equivalence link type.
     */
    public static final String DUPLICATE_EQUIVALENCE_LINKS_ATTR_STR = "NPA|duplicateEquivalenceLinks";

    /**
     * Resolved against EQUIVALENCE_LINK_TYPE_ID, then merged onto the inverse of
     * DOWNSTREAM_EQUIVALENCE_TO_PART_ATI to give DUPLICATE_LINKS_ATI. DUPLICATE_STRUCTURE_ATTR_STR
     * follows the same two steps for DUPLICATE_STRUCTURE_ATI.
     */
    public static final String DUPLICATE_LINKS_ATTR_STR = "NPA|duplicateLinks";

    public static final String DUPLICATE_STRUCTURE_ATTR_STR = "NPA|duplicateStructure";

    public static final String FIND_NUMBER_ATTR_STR = "MBA|findNumber";

    /**
     * Target folder attribute
     * 
     */
    public static final String TARGET_FOLDER_STR = "NPA|targetFolder";

    /**
     * Resolved against OBJECT_OBJECT_LINK_TYPE_ID in LATEST_LINK_ATI, not against a part or
     * equivalence type.
     */
    public static final String LATEST_LINK_ATTR_STR = "NPA|latestLink";

    public static final String LINE_NUMBER_ATTR_STR = "MBA|lineNumber.value";

    /**
     * Unlike its neighbours, this name ends with a target type after the caret. It is parsed as an
     * association type identifier under the part namespace in PART_TO_MASTER_ASSOCIATION_ATI, not
     * as a plain attribute.
     */
    public static final String MASTER_REF_ATTR_STR = "MBA|masterReference^WCTYPE|wt.part.WTPartMaster";

    public static final String MODEL_ITEM_EPM_MASTER_ATTR_STR = "MBA|epmMasterReference";

    /**
     * Resolved as the attribute name inside the downstream-equivalence-to-part-to-master namespace
     * in DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_NUMBER_ATI.
     */
    public static final String NUMBER_ATTR_STR = "MBA|number";

    /**
     * The part type, paste-as, paste-as-enabled and propagate names in this run are each resolved
     * against EQUIVALENCE_LINK_TYPE_ID in the EQUIVALENCE_LINK_*_ATI fields.
     */
    public static final String PART_TYPE_NPA_ATTR_STR = "NPA|partType";

    public static final String PASTE_AS_EXISTS_IS_ENABLED_ATTR_STR = "NPA|pasteAsExistsIsEnabled";

    public static final String PASTE_AS_ATTR_STR = "NPA|pasteAs";

    public static final String PROPAGATE_ATTR_STR = "NPA|propagate";

    public static final String PRT_MSTR_REF_ATTR_STR = "MBA|partMstrReference";

    public static final String QTY_UNIT_ATTR_STR = "MBA|quantity.unit";

    public static final String QTY_AMOUNT_ATTR_STR = "MBA|quantity.amount";

    public static final String SCA_ALL_CLASSIFICATION_ATTR_STR = "SCA|ALL_CLASSIFICATION_IBAS";

    public static final String STATE_ATTR_STR = "MBA|state.state";

    /**
     * Used as the attribute name under the concatenated link-to-part-to-master namespaces in both
     * the downstream and the upstream *_PART_MASTER_UNIT_ATI fields.
     */
    public static final String UNIT_ATTR_STR = "MBA|defaultUnit";

    public static final String UPSTREAM_CONTEXT_ID_ATTR_STR = "SCA|upstreamContext";

    // - Constant TypeIdentifiers

    /**
     * Type Identifier for the Binary Link class
     */
    public static final String BINARY_LINK_TYPE_ID_STR = "WCTYPE|wt.fc.BinaryLink";

    /**
     * Type Identifier for the Consumption Link class
     */
    public static final String CONSUMPTION_LINK_TYPE_ID_STR = "WCTYPE|wt.associativity.ConsumptionLink";

    /**
     * Type Identifier for EQUIVALENCE LINK class
     */
    public static final String EQUIVALENCE_LINK_TYPE_ID_STR = "WCTYPE|wt.associativity.EquivalenceLink";

    /**
     * Parsed into FOLDER_TYPE_ID, which is then the namespace for FOLDER_MEMBER_LINK_ATI.
     */
    public static final String FOLDER_TYPE_ID_STR = "WCTYPE|wt.folder.Foldered";

    /**
     * Type Identifier for ITERATED class
     */
    public static final String ITERATED_TYPE_ID_STR = "WCTYPE|wt.vc.Iterated";

    /**
     * Type identifier for the Master class
     */
    public static final String MASTER_TYPE_ID_STR = "WCTYPE|wt.enterprise.Master";

    /**
     * Type Identifier for the Object to Object link class
     */
    public static final String OBJECT_OBJECT_LINK_TYPE_ID_STR = "WCTYPE|wt.fc.ObjectToObjectLink";

    /**
     * Parsed into REPRESENTABLE_TYPE_ID; the string carries its full type prefix, so it goes
     * through the one-argument getter.
     */
    public static final String REPRESENTABLE_TYPE_ID_STR = "WCTYPE|wt.representation.Representable";

    /**
     * Type Identifier for View class
     */
    public static final String VIEW_TYPE_ID_STR = "WCTYPE|wt.vc.views.View";

    /**
     * Type Identifier for the Workable class
     */
    public static final String WORKABLE_TYPE_ID_STR = "WCTYPE|wt.vc.wip.Workable";

    /**
     * From here on, each string contains its owning type before the tilde and its attribute after
     * it. These full forms go through the one-argument getters with no namespace.
     */
    public static final String DOWNSTREAM_PATHV_FOR_UPSTREAM_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|downstreamPathVForUpstream";

    /**
     * DOWNSTREAM_PATHV_STR and UPSTREAM_PATHV_STR differ only in the attribute name after "SCA|";
     * both live on the consumption link type.
     */
    public static final String DOWNSTREAM_PATHV_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|downstreamPathV";

    /**
     * The downstream and upstream equivalent-status strings are on the part type rather than on a
     * link type.
     */
    public static final String DOWNSTREAM_STATUS_STR = "WCTYPE|wt.part.WTPart~SCA|downstreamEquivalentStatus";

    // - Equivalence Link Constants
    public static final String EQUIVALENCE_DOWNSTREAM_CONTEXT_STR = "WCTYPE|wt.associativity.EquivalenceLink~SCA|downstreamContext";

    /**
     * Parsed as written into EQUIVALENCE_DOWNSTREAM_IS_NEW_ATI; the attribute name must match the
     * server-side name character for character.
     */
    public static final String EQUIVALENCE_DOWNSTREAM_IS_NEW_STR = "WCTYPE|wt.associativity.EquivalenceLink~NPA|dowsntreamIsNew";

    public static final String EQUIVALENCE_UPSTREAM_CONTEXT_STR = "WCTYPE|wt.associativity.EquivalenceLink~SCA|upstreamContext";

    /**
     * Parsed into IS_NEW_VIEW_VERSION_ATI.
     */
    public static final String IS_NEW_VIEW_VERSION_STR = "WCTYPE|wt.part.WTPart~MBA|isNewViewVersion";

    /**
     * The model-item strings in this run share the "WCTYPE|wt.epm.modelitems.ModelItem~" prefix
     * and differ only in the attribute part.
     */
    public static final String MODEL_ITEM_INTERNAL_NAME_STR = "WCTYPE|wt.epm.modelitems.ModelItem~MBA|internalName";

    public static final String MODEL_ITEM_NAME_STR = "WCTYPE|wt.epm.modelitems.ModelItem~MBA|name";

    public static final String MODEL_ITEM_OWNER_ID_STR = "WCTYPE|wt.epm.modelitems.ModelItem~NPA|modelItemContainerMasterInfo";

    public static final String MODEL_ITEM_SUBTYPE_STR = "WCTYPE|wt.epm.modelitems.ModelItem~SCA|displayType";

    /**
     * Names an attribute reached through the master reference, with the master type after the
     * caret and its uniqueId attribute after the second tilde.
     */
    public static final String MODEL_ITEM_UNIQUE_ID_STR = "WCTYPE|wt.epm.modelitems.ModelItem~MBA|masterReference^WCTYPE|wt.epm.modelitems.ModelItemMaster~MBA|uniqueId";

    /**
     * Lives on the part usage link type, not on the part, and is parsed into
     * PART_ALLOCATION_STATUS_ATI.
     */
    public static final String PART_ALLOCATION_STATUS_STR = "WCTYPE|wt.part.WTPartUsageLink~NPA|partAllocationStatus";

    /**
     * The NPA-prefixed part attributes in this run, such as the compare indicator, recon hint,
     * display list and equivalence set, are each parsed into the matching PART_*_ATI field.
     */
    public static final String PART_COMPARE_QTY_INDICATOR_STR = "WCTYPE|wt.part.WTPart~NPA|qty.Compare";

    public static final String PART_COMPARE_RECON_HINT_STR = "WCTYPE|wt.part.WTPart~NPA|recon.Hint";

    public static final String PART_DISPLAY_LIST_STR = "WCTYPE|wt.part.WTPart~NPA|displayList";

    public static final String PART_EQV_SET_STR = "WCTYPE|wt.part.WTPart~NPA|eqvSet";

    public static final String PART_FOLDER_KEY_STR = "WCTYPE|wt.part.WTPart~SCA|folder.key";

    public static final String PART_IS_ASSEMBLY_STR = "WCTYPE|wt.part.WTPart~NPA|isAssembly";

    public static final String PART_IS_BLANK_STR = "WCTYPE|wt.part.WTPart~NPA|isBlank";

    /**
     * The iteration and version identifiers on the part are read from iterationInfo and
     * versionInfo paths, not from the bare ITERATION_STR and VERSION_STR names.
     */
    public static final String PART_ITERATION_STR = "WCTYPE|wt.part.WTPart~MBA|iterationInfo.identifier.iterationId";

    /**
     * The part master strings name attributes directly on the master type. The
     * PART_TO_PART_MASTER_* strings further down reach the same attributes starting from the part.
     */
    public static final String PART_MASTER_GENERIC_TYPE_STR = "WCTYPE|wt.part.WTPartMaster~MBA|genericType";

    public static final String PART_MASTER_NAME_STR = "WCTYPE|wt.part.WTPartMaster~MBA|name";

    public static final String PART_MASTER_NUMBER_STR = "WCTYPE|wt.part.WTPartMaster~MBA|number";

    public static final String PART_MASTER_UNIT_STR = "WCTYPE|wt.part.WTPartMaster~MBA|defaultUnit";

    public static final String PART_NUMBER_STR = "WCTYPE|wt.part.WTPart~MBA|number";

    public static final String PART_PARENT_ASSM_STR = "WCTYPE|wt.part.WTPart~NPA|parentAssembly";

    public static final String PART_TOTAL_QTY_STR = "WCTYPE|wt.part.WTPart~NPA|qty.Total";

    public static final String PART_VARIATION1_STR = "WCTYPE|wt.part.WTPart~MBA|variation1";

    public static final String PART_VARIATION2_STR = "WCTYPE|wt.part.WTPart~MBA|variation2";

    public static final String PART_VERSION_STR = "WCTYPE|wt.part.WTPart~MBA|versionInfo.identifier.versionId";

    /**
     * The nine rotation entries (rotation1 to rotation3, each indexed 0 to 2) and the three
     * translation entries after them feed POSITION_ATI_LIST in this same order.
     */
    public static final String ROTATION10_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation1[0]";

    public static final String ROTATION11_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation1[1]";

    public static final String ROTATION12_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation1[2]";

    public static final String ROTATION20_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation2[0]";

    public static final String ROTATION21_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation2[1]";

    public static final String ROTATION22_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation2[2]";

    public static final String ROTATION30_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation3[0]";

    public static final String ROTATION31_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation3[1]";

    public static final String ROTATION32_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|rotation3[2]";

    /**
     * Translation components 0, 1 and 2 become entries 9, 10 and 11 of POSITION_ATI_LIST, after
     * the nine rotation entries.
     */
    public static final String TRANSLATION0_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|translation[0]";

    public static final String TRANSLATION1_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|translation[1]";

    public static final String TRANSLATION2_STR = "WCTYPE|wt.part.PartUsesOccurrence~MBA|translation[2]";

    /**
     * Constant for string used to query for names of views.
     */
    public static final String VIEW_NAME_STR = "WCTYPE|wt.vc.views.View~MBA|name";

    /**
     * Parsed into TRUNCATE_PATH_ATI on the consumption link type.
     */
    public static final String TRUNCATE_PATH_STR = "WCTYPE|wt.associativity.ConsumptionLink~NPA|truncatePath";

    /**
     * Mirrors DOWNSTREAM_EQUIVALENCE_TO_PART_STR with "upstream" in place of "downstream". Besides
     * being parsed into UPSTREAM_EQUIVALENCE_TO_PART_ATI, it is used as a string namespace for the
     * upstream version display identifiers.
     */
    public static final String UPSTREAM_EQUIVALENCE_TO_PART_STR = "WCTYPE|wt.associativity.EquivalenceLink~MBA|upstream^WCTYPE|wt.part.WTPart";

    public static final String UPSTREAM_PATHV_FOR_DOWNSTREAM_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamPathVForDownstream";

    /**
     * Paired with DOWNSTREAM_PATHV_STR; the ForDownstream variant above it names a separate
     * attribute.
     */
    public static final String UPSTREAM_PATHV_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamPathV";

    public static final String UPSTREAM_STATUS_STR = "WCTYPE|wt.part.WTPart~SCA|upstreamEquivalentStatus";

    // - Consumption Link Constants
    public static final String CONSUMPTION_TO_DOWNSTREAM_CONTEXT_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|downstreamContext^WCTYPE|wt.part.WTPartMaster";

    /**
     * Equals CONSUMPTION_TO_DOWNSTREAM_CONTEXT_STR followed by "~MBA|number". This extends the
     * same path to the master's number attribute and is parsed as an attribute identifier, not an
     * association.
     */
    public static final String CONSUMPTION_TO_DOWNSTREAM_CONTEXT_NUMBER_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|downstreamContext^WCTYPE|wt.part.WTPartMaster~MBA|number";

    public static final String CONSUMPTION_TO_DOWNSTREAM_LEAF_FOR_UPSTREAM_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|downstreamLeafForUpstream^WCTYPE|wt.part.WTPartMaster";

    public static final String CONSUMPTION_TO_DOWNSTREAM_LEAF_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|downstreamLeaf^WCTYPE|wt.part.WTPartMaster";

    public static final String CONSUMPTION_TO_UPSTREAM_CONTEXT_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamContext^WCTYPE|wt.part.WTPartMaster";

    /**
     * Equals CONSUMPTION_TO_UPSTREAM_CONTEXT_STR followed by "~MBA|number", parsed into
     * CONSUMPTION_TO_UPSTREAM_CONTEXT_NUMBER_ATI.
     */
    public static final String CONSUMPTION_TO_UPSTREAM_CONTEXT_NUMBER_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamContext^WCTYPE|wt.part.WTPartMaster~MBA|number";

    public static final String CONSUMPTION_TO_UPSTREAM_LEAF_FOR_DOWNSTREAM_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamLeafForDownstream^WCTYPE|wt.part.WTPartMaster";

    /**
     * Built from CONSUMPTION_TO_UPSTREAM_LEAF_STR plus "~MBA|name"; the number variant further
     * down appends "~MBA|number" instead.
     */
    public static final String CONSUMPTION_TO_UPSTREAM_LEAF_NAME_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamLeaf^WCTYPE|wt.part.WTPartMaster~MBA|name";

    /**
     * The ForDownstream name and number strings extend
     * CONSUMPTION_TO_UPSTREAM_LEAF_FOR_DOWNSTREAM_STR the same way as the plain leaf strings
     * extend CONSUMPTION_TO_UPSTREAM_LEAF_STR.
     */
    public static final String CONSUMPTION_TO_UPSTREAM_LEAF_NAME_FOR_DOWNSTREAM_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamLeafForDownstream^WCTYPE|wt.part.WTPartMaster~MBA|name";

    public static final String CONSUMPTION_TO_UPSTREAM_LEAF_NUMBER_FOR_DOWNSTREAM_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamLeafForDownstream^WCTYPE|wt.part.WTPartMaster~MBA|number";

    public static final String CONSUMPTION_TO_UPSTREAM_LEAF_NUMBER_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamLeaf^WCTYPE|wt.part.WTPartMaster~MBA|number";

    public static final String CONSUMPTION_TO_UPSTREAM_LEAF_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamLeaf^WCTYPE|wt.part.WTPartMaster";

    /**
     * Holds the same text as CONSUMPTION_TO_DOWNSTREAM_CONTEXT_STR, so DOWNSTREAM_CONTEXT_ATI and
     * CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI are parsed from identical input. Changing one string
     * without the other makes them diverge.
     */
    public static final String DOWNSTREAM_CONTEXT_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|downstreamContext^WCTYPE|wt.part.WTPartMaster";

    /**
     * Mirrors PART_TO_DOWNSTREAM_EQUIVALENCE_STR from the other end: this one starts on the link
     * type and points to the part, and that one starts on the part and points to the link. It also
     * serves as the string namespace for the downstream iteration and version display identifiers.
     */
    public static final String DOWNSTREAM_EQUIVALENCE_TO_PART_STR = "WCTYPE|wt.associativity.EquivalenceLink~MBA|downstream^WCTYPE|wt.part.WTPart";

    /**
     * The context-ref strings point to the view type; the name strings after them add "~MBA|name"
     * to reach the view's name.
     */
    public static final String EQUIVALENCE_DOWNSTREAM_CONTEXT_REF_STR = "WCTYPE|wt.associativity.EquivalenceLink~MBA|downstreamContextRef^WCTYPE|wt.vc.views.View";

    public static final String EQUIVALENCE_UPSTREAM_CONTEXT_REF_STR = "WCTYPE|wt.associativity.EquivalenceLink~MBA|upstreamContextRef^WCTYPE|wt.vc.views.View";

    public static final String EQUIVALENCE_DOWNSTREAM_CONTEXT_NAME_STR = "WCTYPE|wt.associativity.EquivalenceLink~MBA|downstreamContextRef^WCTYPE|wt.vc.views.View~MBA|name";

    public static final String EQUIVALENCE_UPSTREAM_CONTEXT_NAME_STR = "WCTYPE|wt.associativity.EquivalenceLink~MBA|upstreamContextRef^WCTYPE|wt.vc.views.View~MBA|name";

    /**
     * Parsed into OCCURRENCE_TO_CHILD_PART_ATI, whose inverse becomes
     * CHILD_PART_TO_OCCURRENCE_ATI.
     */
    public static final String OCCURRENCE_TO_CHILD_PART_ATI_STR = "WCTYPE|wt.part.PartUsesOccurrence~SCA|occurrenceChild@WCTYPE|wt.part.WTPart";

    public static final String OUTOFDATE_UPSTREAM_EQUIVALENT_PART_ATI_STR = "WCTYPE|wt.part.WTPart~SCA|outOfDateUpstreamPart@WCTYPE|wt.part.WTPart";

    public static final String OUTOFDATE_DOWNSTREAM_EQUIVALENT_PART_ATI_STR = "WCTYPE|wt.part.WTPart~SCA|outOfDateDownstreamPart@WCTYPE|wt.part.WTPart";

    /**
     * Equals PART_TO_CONTAINER_STR followed by "~MBA|containerInfo.name", reaching the container's
     * name through the part's container reference.
     */
    public static final String PART_TO_CONTAINER_NAME_STR = "WCTYPE|wt.part.WTPart~MBA|containerReference^WCTYPE|wt.inf.container.WTContainer~MBA|containerInfo.name";

    // - Part Constants

    public static final String PART_TO_CONTAINER_STR = "WCTYPE|wt.part.WTPart~MBA|containerReference^WCTYPE|wt.inf.container.WTContainer";

    /**
     * The part-to-describe and part-to-EPM-describe strings share the "describes" role and differ
     * only in the link type after the at sign. They become separate association identifiers.
     */
    public static final String PART_TO_DESCRIBE_STR = "WCTYPE|wt.part.WTPart~MBA|describes@WCTYPE|wt.part.WTPartDescribeLink";

    /**
     * Starts at the part and leads to its downstream consumption links. Merging it with the
     * consumption-to-context and consumption-to-leaf associations gives the
     * PART_TO_DOWNSTREAM_CONSUMPTION_TO_* paths.
     */
    public static final String PART_TO_DOWNSTREAM_CONSUMPTION_STR = "WCTYPE|wt.part.WTPart~SCA|downstreamConsumptionLinks@WCTYPE|wt.associativity.ConsumptionLink";

    public static final String PART_TO_DOWNSTREAM_EQUIVALENCE_STR = "WCTYPE|wt.part.WTPart~MBA|downstream@WCTYPE|wt.associativity.EquivalenceLink";

    public static final String PART_TO_EPM_DESCRIBE_STR = "WCTYPE|wt.part.WTPart~MBA|describes@WCTYPE|wt.epm.structure.EPMDescribeLink";

    /**
     * The generic type, name and number strings each append one master attribute to
     * PART_TO_PART_MASTER_STR.
     */
    public static final String PART_TO_PART_MASTER_GENERIC_TYPE_STR = "WCTYPE|wt.part.WTPart~MBA|masterReference^WCTYPE|wt.part.WTPartMaster~MBA|genericType";

    public static final String PART_TO_PART_MASTER_NAME_STR = "WCTYPE|wt.part.WTPart~MBA|masterReference^WCTYPE|wt.part.WTPartMaster~MBA|name";

    public static final String PART_TO_PART_MASTER_NUMBER_STR = "WCTYPE|wt.part.WTPart~MBA|masterReference^WCTYPE|wt.part.WTPartMaster~MBA|number";

    public static final String PART_TO_PART_MASTER_STR = "WCTYPE|wt.part.WTPart~MBA|masterReference^WCTYPE|wt.part.WTPartMaster";

    public static final String PART_TO_REFERENCE_STR = "WCTYPE|wt.part.WTPart~MBA|referencedBy@WCTYPE|wt.part.WTPartReferenceLink";

    /**
     * Upstream counterpart of PART_TO_DOWNSTREAM_CONSUMPTION_STR, used as the start of every
     * PART_TO_UPSTREAM_CONSUMPTION_TO_* path.
     */
    public static final String PART_TO_UPSTREAM_CONSUMPTION_STR = "WCTYPE|wt.part.WTPart~SCA|upstreamConsumptionLinks@WCTYPE|wt.associativity.ConsumptionLink";

    public static final String PART_TO_UPSTREAM_EQUIVALENCE_STR = "WCTYPE|wt.part.WTPart~MBA|upstream@WCTYPE|wt.associativity.EquivalenceLink";

    /**
     * An SCA attribute read directly on the part. The view-name string next to it instead goes
     * through the view reference to the view's name.
     */
    public static final String PART_TO_VIEW_KEY_STR = "WCTYPE|wt.part.WTPart~SCA|view.key";

    public static final String PART_TO_VIEW_NAME_STR = "WCTYPE|wt.part.WTPart~MBA|view^WCTYPE|wt.vc.views.View~MBA|name";

    public static final String PART_TO_VIEW_STR = "WCTYPE|wt.part.WTPart~MBA|view^WCTYPE|wt.vc.views.View";

    /**
     * Holds the same text as CONSUMPTION_TO_UPSTREAM_CONTEXT_STR, so UPSTREAM_CONTEXT_ATI and
     * CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI are parsed from identical input.
     */
    public static final String UPSTREAM_CONTEXT_STR = "WCTYPE|wt.associativity.ConsumptionLink~SCA|upstreamContext^WCTYPE|wt.part.WTPartMaster";

    /**
     * Parsed into USAGE_TO_OCCURRENCE_ATI, whose inverse gives OCCURRENCE_TO_USAGE_ATI.
     */
    public static final String USAGE_TO_OCCURRENCE_ATI_STR = "WCTYPE|wt.part.WTPartUsageLink~MBA|linkReference@WCTYPE|wt.part.PartUsesOccurrence";

    /**
     * Passed by name to RemoteWorkerHandler in the static initializer below. Because it is plain
     * text, the compiler does not check it against any class, so renaming the class it names needs
     * a matching change here.
     */
    public static final String ACQUIRE_ENUMERATED_TYPES_REMOTE_WORKER = "com.lorlevik.core.foundation.associativity.server.impl.AcquireEnumeratedTypesRemoteWorker";

    /**
     * Type Identifier for the Binary Link class
     */
    public static final TypeIdentifier BINARY_LINK_TYPE_ID = getTypeIdentifier(BINARY_LINK_TYPE_ID_STR);

    /**
     * Like every identifier field from here on, this is built during class initialization. A
     * string the factory rejects is logged and leaves the field null instead of stopping
     * initialization.
     */
    public static final TypeIdentifier CONSUMPTION_LINK_TYPE_ID = getTypeIdentifier(CONSUMPTION_LINK_TYPE_ID_STR);

    /**
     * Used as the namespace for the many EQUIVALENCE_LINK_* attribute and association identifiers
     * below, so it must stay declared above them.
     */
    public static final TypeIdentifier EQUIVALENCE_LINK_TYPE_ID = getTypeIdentifier(EQUIVALENCE_LINK_TYPE_ID_STR);

    /**
     * Used to gain access to folder members, which are iterations.
     */
    public static final TypeIdentifier FOLDER_TYPE_ID = getTypeIdentifier(FOLDER_TYPE_ID_STR);

    /**
     * Type Identifier for ITERATED class
     */
    public static final TypeIdentifier ITERATED_TYPE_ID = getTypeIdentifier(ITERATED_TYPE_ID_STR);

    /**
     * Type identifier for the Master class
     */
    public static final TypeIdentifier MASTER_TYPE_ID = getTypeIdentifier(MASTER_TYPE_ID_STR);

    /**
     * Type Identifier for the Object to Object link class
     */
    public static final TypeIdentifier OBJECT_OBJECT_LINK_TYPE_ID = getTypeIdentifier(OBJECT_OBJECT_LINK_TYPE_ID_STR);

    /**
     * Type Identifier for Representable
     * 
     */

    public static final TypeIdentifier REPRESENTABLE_TYPE_ID = getTypeIdentifier(REPRESENTABLE_TYPE_ID_STR);

    /**
     * Type Identifier for View class
     */
    public static final TypeIdentifier VIEW_TYPE_ID = getTypeIdentifier(VIEW_TYPE_ID_STR);

    /**
     * Type Identifier for the Workable class
     */
    public static final TypeIdentifier WORKABLE_TYPE_ID = getTypeIdentifier(WORKABLE_TYPE_ID_STR);

    /**
     * Checkout State ATI for the Workable class
     */
    public static final AttributeTypeIdentifier CHECKOUT_INFO_STATE_ATI = getAttributeTypeIdentifier(
            CHECKOUT_INFO_STATE_STR, WORKABLE_TYPE_ID);

    /**
     * Container Reference for the WTPart class
     */
    public static final AttributeTypeIdentifier CONTAINER_REFERENCE_ATI = getAttributeTypeIdentifier(
            "containerReference", StructureConstants.getConstants().PART_TYPE_ID);

    /**
     * The pathV identifiers go through the one-argument getter because their strings already carry
     * the consumption link type.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_PATHV_ATI = getAttributeTypeIdentifier(DOWNSTREAM_PATHV_STR);

    public static final AttributeTypeIdentifier DOWNSTREAM_PATHV_FOR_UPSTREAM_ATI = getAttributeTypeIdentifier(DOWNSTREAM_PATHV_FOR_UPSTREAM_STR);

    public static final AttributeTypeIdentifier DOWNSTREAM_STATUS_ATI = getAttributeTypeIdentifier(DOWNSTREAM_STATUS_STR);

    /**
     * Reads PART_TYPE_ID from StructureConstants.getConstants(), so that call must succeed while
     * this class is being initialized.
     */
    public static final AttributeTypeIdentifier DUPLICATE_EQUIVALENCE_LINKS_ATI = getAttributeTypeIdentifier(
            DUPLICATE_EQUIVALENCE_LINKS_ATTR_STR, StructureConstants.getConstants().PART_TYPE_ID);

    /**
     * These equivalence-link flags resolve short NPA names against EQUIVALENCE_LINK_TYPE_ID
     * through the two-argument getter with an Identifier namespace. If that namespace were null,
     * that overload would log and return null when the factory throws NullPointerException.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_DOWNSTREAM_PART_NUMBER_IS_EDITABLE_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            DOWNSTREAM_PART_NUMBER_IS_EDITABLE_NPA_ATTR_STR, EQUIVALENCE_LINK_TYPE_ID);
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_DOWNSTREAM_PART_NUMBER_IS_SERVER_ASSIGNED_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            DOWNSTREAM_PART_NUMBER_IS_SERVER_ASSIGNED_NPA_ATTR_STR, EQUIVALENCE_LINK_TYPE_ID);
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_DUPLICATE_LINKS_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            DUPLICATE_LINKS_ATTR_STR, EQUIVALENCE_LINK_TYPE_ID);
    /**
     * Together with the duplicate-links identifier above, this supplies the attribute half of the
     * DUPLICATE_STRUCTURE_ATI and DUPLICATE_LINKS_ATI merges further down.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_DUPLICATE_STRUCTURE_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            DUPLICATE_STRUCTURE_ATTR_STR, EQUIVALENCE_LINK_TYPE_ID);
    /**
     * Used by PART_TO_DOWNSTREAM_EQUIVALENCE_LINK_PASTE_AS_ATI, which concatenates it onto the
     * part-to-downstream-equivalence association.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_PASTE_AS_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            PASTE_AS_ATTR_STR, EQUIVALENCE_LINK_TYPE_ID);
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_PASTE_AS_EXISTS_IS_ENABLED_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            PASTE_AS_EXISTS_IS_ENABLED_ATTR_STR, EQUIVALENCE_LINK_TYPE_ID);
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_PART_TYPE_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            PART_TYPE_NPA_ATTR_STR, EQUIVALENCE_LINK_TYPE_ID);
    /**
     * Merged onto the inverse downstream-equivalence association in PROPAGATE_ATI.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_PROPAGATE_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            PROPAGATE_ATTR_STR, EQUIVALENCE_LINK_TYPE_ID);
    /**
     * Resolves the "NPA|targetFolder" name on the equivalence link type.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_TARGET_FOLDER_ATI = AssociativityHelper.getAttributeTypeIdentifier(
            TARGET_FOLDER_STR, EQUIVALENCE_LINK_TYPE_ID);

    /**
     * Parsed from a full string on the part type, so no namespace is passed.
     */
    public static final AttributeTypeIdentifier IS_NEW_VIEW_VERSION_ATI = getAttributeTypeIdentifier(IS_NEW_VIEW_VERSION_STR);

    /**
     * Uses the object-to-object link type as namespace, so the same short name would yield a
     * different identifier under another type.
     */
    public static final AttributeTypeIdentifier LATEST_LINK_ATI = getAttributeTypeIdentifier(LATEST_LINK_ATTR_STR, OBJECT_OBJECT_LINK_TYPE_ID);

    /**
     * Model Item InternalName for ModelItem class
     */
    public static final AttributeTypeIdentifier MODEL_ITEM_INTERNAL_NAME_ATI = getAttributeTypeIdentifier(MODEL_ITEM_INTERNAL_NAME_STR);

    /**
     * Model Item Name for ModelItem class
     */
    public static final AttributeTypeIdentifier MODEL_ITEM_NAME_ATI = getAttributeTypeIdentifier(MODEL_ITEM_NAME_STR);

    /**
     * The owner-id and subtype identifiers come from full model-item strings, like the
     * internal-name and name identifiers above them.
     */
    public static final AttributeTypeIdentifier MODEL_ITEM_OWNER_ID_ATI = getAttributeTypeIdentifier(MODEL_ITEM_OWNER_ID_STR);

    public static final AttributeTypeIdentifier MODEL_ITEM_SUBTYPE_ATI = getAttributeTypeIdentifier(MODEL_ITEM_SUBTYPE_STR);

    /**
     * Model Item UniqueID for ModelItem class
     */
    public static final AttributeTypeIdentifier MODEL_ITEM_UNIQUE_ID_ATI = getAttributeTypeIdentifier(MODEL_ITEM_UNIQUE_ID_STR);

    /**
     * The out-of-date downstream and upstream identifiers are parsed from strings that name an
     * association target after the at sign, but they are stored as attribute type identifiers
     * through a cast in the getter.
     */
    public static final AttributeTypeIdentifier OUTOFDATE_DOWNSTREAM_EQUIVALENT_PART_ATI = getAttributeTypeIdentifier(OUTOFDATE_DOWNSTREAM_EQUIVALENT_PART_ATI_STR);

    public static final AttributeTypeIdentifier OUTOFDATE_UPSTREAM_EQUIVALENT_PART_ATI = getAttributeTypeIdentifier(OUTOFDATE_UPSTREAM_EQUIVALENT_PART_ATI_STR);

    /**
     * Lives on the usage link type, as its string shows.
     */
    public static final AttributeTypeIdentifier PART_ALLOCATION_STATUS_ATI = getAttributeTypeIdentifier(PART_ALLOCATION_STATUS_STR);

    /**
     * Same short name as CHECKOUT_INFO_STATE_ATI but resolved against the part type instead of
     * WORKABLE_TYPE_ID, giving a separate identifier for each owning type.
     */
    public static final AttributeTypeIdentifier PART_CHECKOUT_INFO_STATE_ATI = getAttributeTypeIdentifier(
            CHECKOUT_INFO_STATE_STR, StructureConstants.getConstants().PART_TYPE_ID);

    public static final AttributeTypeIdentifier PART_COMPARE_RECON_HINT_ATI = getAttributeTypeIdentifier(PART_COMPARE_RECON_HINT_STR);

    public static final AttributeTypeIdentifier PART_COMPARE_QTY_INDICATOR_ATI = getAttributeTypeIdentifier(PART_COMPARE_QTY_INDICATOR_STR);

    /**
     * Resolves the bare "defaultUnit" on the part type. Compare PART_MASTER_UNIT_ATI, which is
     * parsed from a full string on the master type.
     */
    public static final AttributeTypeIdentifier PART_DEFAULT_UNIT_ATI = getAttributeTypeIdentifier(DEFAULT_UNIT_STR,
            StructureConstants.getConstants().PART_TYPE_ID);

    public static final AttributeTypeIdentifier PART_DISPLAY_LIST_ATI = getAttributeTypeIdentifier(PART_DISPLAY_LIST_STR);

    public static final AttributeTypeIdentifier PART_EQV_SET_ATI = getAttributeTypeIdentifier(PART_EQV_SET_STR);

    public static final AttributeTypeIdentifier PART_FOLDER_KEY_ATI = getAttributeTypeIdentifier(PART_FOLDER_KEY_STR);

    public static final AttributeTypeIdentifier PART_IS_ASSEMBLY_ATI = getAttributeTypeIdentifier(PART_IS_ASSEMBLY_STR);

    public static final AttributeTypeIdentifier PART_IS_BLANK_ATI = getAttributeTypeIdentifier(PART_IS_BLANK_STR);

    /**
     * The iteration and version identifiers read the part's iterationInfo and versionInfo paths,
     * whereas PART_VERSION_ITERATION_ATI below resolves the separate versionIterationView name.
     */
    public static final AttributeTypeIdentifier PART_ITERATION_ATI = getAttributeTypeIdentifier(PART_ITERATION_STR);

    public static final AttributeTypeIdentifier PART_MASTER_GENERIC_TYPE_ATI = getAttributeTypeIdentifier(PART_MASTER_GENERIC_TYPE_STR);

    public static final AttributeTypeIdentifier PART_MASTER_NAME_ATI = getAttributeTypeIdentifier(PART_MASTER_NAME_STR);

    public static final AttributeTypeIdentifier PART_MASTER_NUMBER_ATI = getAttributeTypeIdentifier(PART_MASTER_NUMBER_STR);

    public static final AttributeTypeIdentifier PART_MASTER_UNIT_ATI = getAttributeTypeIdentifier(PART_MASTER_UNIT_STR);

    public static final AttributeTypeIdentifier PART_NUMBER_ATI = getAttributeTypeIdentifier(PART_NUMBER_STR);

    /**
     * The parent-assembly and total-quantity identifiers are NPA attributes on the part type.
     */
    public static final AttributeTypeIdentifier PART_PARENT_ASSM_ATI = getAttributeTypeIdentifier(PART_PARENT_ASSM_STR);

    public static final AttributeTypeIdentifier PART_TOTAL_QTY_ATI = getAttributeTypeIdentifier(PART_TOTAL_QTY_STR);

    /**
     * Merged onto DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, and for the first variation also onto
     * UPSTREAM_EQUIVALENCE_TO_PART_ATI, to read the variation on the linked part.
     */
    public static final AttributeTypeIdentifier PART_VARIATION1_ATI = getAttributeTypeIdentifier(PART_VARIATION1_STR);

    public static final AttributeTypeIdentifier PART_VARIATION2_ATI = getAttributeTypeIdentifier(PART_VARIATION2_STR);

    public static final AttributeTypeIdentifier PART_VERSION_ATI = getAttributeTypeIdentifier(PART_VERSION_STR);

    /**
     * Resolved against the part type from StructureConstants, so it depends on that call like the
     * other part-namespace fields.
     */
    public static final AttributeTypeIdentifier PART_VERSION_ITERATION_ATI = getAttributeTypeIdentifier(VERSION_ITERATION_STR,
            StructureConstants.getConstants().PART_TYPE_ID);

    /**
     * Referenced AssociationTypeIdentifier attributes
     * 
     */

    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_UPSTREAM_PART_MASTER_ATI = getAttributeTypeIdentifier(
            UPSTREAM_PART_MASTER_STR, EQUIVALENCE_LINK_TYPE_ID);

    /**
     * Resolves "upstream.view.id" on the equivalence link type; the upstream part master
     * identifier just above it resolves "upstream.partMaster" the same way.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_UPSTREAM_VIEW_ID_ATI = getAttributeTypeIdentifier(
            UPSTREAM_VIEW_ID_STR, EQUIVALENCE_LINK_TYPE_ID);

    /**
     * Counterpart of DOWNSTREAM_PATHV_ATI on the consumption link type.
     */
    public static final AttributeTypeIdentifier UPSTREAM_PATHV_ATI = getAttributeTypeIdentifier(UPSTREAM_PATHV_STR);

    public static final AttributeTypeIdentifier UPSTREAM_PATHV_FOR_DOWNSTREAM_ATI = getAttributeTypeIdentifier(UPSTREAM_PATHV_FOR_DOWNSTREAM_STR);

    public static final AttributeTypeIdentifier UPSTREAM_STATUS_ATI = getAttributeTypeIdentifier(UPSTREAM_STATUS_STR);

    /**
     * Parsed from TRUNCATE_PATH_STR on the consumption link type.
     */
    public static final AttributeTypeIdentifier TRUNCATE_PATH_ATI = getAttributeTypeIdentifier(TRUNCATE_PATH_STR);

    /**
     * VIEW_NAME_STR is parsed again inline when UPSTREAM_EQUIVALENCE_TO_PART_TO_VIEW_NAME_ATI is
     * built, so the two calls yield separately parsed identifiers from the same string.
     */
    public static final AttributeTypeIdentifier VIEW_NAME_ATI = getAttributeTypeIdentifier(VIEW_NAME_STR);

    /**
     * The consumption number and name identifiers below are parsed from the extended strings above
     * and therefore reach through the link's context or leaf master to a master attribute.
     */
    public static final AttributeTypeIdentifier CONSUMPTION_TO_DOWNSTREAM_CONTEXT_NUMBER_ATI = getAttributeTypeIdentifier(CONSUMPTION_TO_DOWNSTREAM_CONTEXT_NUMBER_STR);

    public static final AttributeTypeIdentifier CONSUMPTION_TO_UPSTREAM_CONTEXT_NUMBER_ATI = getAttributeTypeIdentifier(CONSUMPTION_TO_UPSTREAM_CONTEXT_NUMBER_STR);

    public static final AttributeTypeIdentifier CONSUMPTION_TO_UPSTREAM_LEAF_NAME_ATI = getAttributeTypeIdentifier(CONSUMPTION_TO_UPSTREAM_LEAF_NAME_STR);

    public static final AttributeTypeIdentifier CONSUMPTION_TO_UPSTREAM_LEAF_NAME_FOR_DOWNSTREAM_ATI = getAttributeTypeIdentifier(CONSUMPTION_TO_UPSTREAM_LEAF_NAME_FOR_DOWNSTREAM_STR);

    public static final AttributeTypeIdentifier CONSUMPTION_TO_UPSTREAM_LEAF_NUMBER_ATI = getAttributeTypeIdentifier(CONSUMPTION_TO_UPSTREAM_LEAF_NUMBER_STR);

    public static final AttributeTypeIdentifier CONSUMPTION_TO_UPSTREAM_LEAF_NUMBER_FOR_DOWNSTREAM_ATI = getAttributeTypeIdentifier(CONSUMPTION_TO_UPSTREAM_LEAF_NUMBER_FOR_DOWNSTREAM_STR);

    /**
     * Uses the overload that takes a String namespace, which catches only IllegalFormatException
     * and not NullPointerException.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_ITERATION_DISPLAY_ATI = getAttributeTypeIdentifier(
            ITERATION_STR, DOWNSTREAM_EQUIVALENCE_TO_PART_STR);

    /**
     * Referenced AssociationTypeIdentifier with Workable attributes
     * 
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_VERSION_DISPLAY_ATI = getAttributeTypeIdentifier(
            VERSION_STR, DOWNSTREAM_EQUIVALENCE_TO_PART_STR);

    /**
     * Resolves VERSION_ITERATION_STR within the downstream link-to-part string namespace; the
     * version display identifier above it does the same with VERSION_STR.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_VERSION_ITERATION_DISPLAY_ATI = getAttributeTypeIdentifier(
            VERSION_ITERATION_STR, DOWNSTREAM_EQUIVALENCE_TO_PART_STR);

    /**
     * The context, context-name and is-new identifiers for the equivalence link are parsed from
     * full strings, so no namespace is involved.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_DOWNSTREAM_CONTEXT_ATI = getAttributeTypeIdentifier(EQUIVALENCE_DOWNSTREAM_CONTEXT_STR);

    public static final AttributeTypeIdentifier EQUIVALENCE_DOWNSTREAM_CONTEXT_NAME_ATI = getAttributeTypeIdentifier(EQUIVALENCE_DOWNSTREAM_CONTEXT_NAME_STR);

    public static final AttributeTypeIdentifier EQUIVALENCE_DOWNSTREAM_IS_NEW_ATI = getAttributeTypeIdentifier(EQUIVALENCE_DOWNSTREAM_IS_NEW_STR);

    public static final AttributeTypeIdentifier EQUIVALENCE_UPSTREAM_CONTEXT_ATI = getAttributeTypeIdentifier(EQUIVALENCE_UPSTREAM_CONTEXT_STR);

    public static final AttributeTypeIdentifier EQUIVALENCE_UPSTREAM_CONTEXT_NAME_ATI = getAttributeTypeIdentifier(EQUIVALENCE_UPSTREAM_CONTEXT_NAME_STR);

    /**
     * Reaches the container name from the part in one parsed identifier, not by merging
     * PART_TO_CONTAINER_ATI with a name attribute.
     */
    public static final AttributeTypeIdentifier PART_TO_CONTAINER_NAME_ATI = getAttributeTypeIdentifier(PART_TO_CONTAINER_NAME_STR);

    /**
     * The three PART_TO_PART_MASTER_* attribute identifiers start at the part, while the
     * PART_MASTER_* ones above start at the master.
     */
    public static final AttributeTypeIdentifier PART_TO_PART_MASTER_GENERIC_TYPE_ATI = getAttributeTypeIdentifier(PART_TO_PART_MASTER_GENERIC_TYPE_STR);

    public static final AttributeTypeIdentifier PART_TO_PART_MASTER_NAME_ATI = getAttributeTypeIdentifier(PART_TO_PART_MASTER_NAME_STR);

    public static final AttributeTypeIdentifier PART_TO_PART_MASTER_NUMBER_ATI = getAttributeTypeIdentifier(PART_TO_PART_MASTER_NUMBER_STR);

    /**
     * PART_TO_VIEW_KEY_ATI is later merged with, or concatenated onto, the downstream and upstream
     * link-to-part associations to read the linked part's view key.
     */
    public static final AttributeTypeIdentifier PART_TO_VIEW_KEY_ATI = getAttributeTypeIdentifier(PART_TO_VIEW_KEY_STR);

    public static final AttributeTypeIdentifier PART_TO_VIEW_NAME_ATI = getAttributeTypeIdentifier(PART_TO_VIEW_NAME_STR);

    /**
     * ConsumptionLink related AssociationTypeIdentifiers
     * 
     */

    public static final AssociationTypeIdentifier CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI = getAssociationTypeIdentifier(DOWNSTREAM_CONTEXT_STR);

    /**
     * The leaf and context associations here are the second halves of the
     * PART_TO_*_CONSUMPTION_TO_* merges further down.
     */
    public static final AssociationTypeIdentifier CONSUMPTION_TO_DOWNSTREAM_LEAF_ATI = getAssociationTypeIdentifier(CONSUMPTION_TO_DOWNSTREAM_LEAF_STR);

    public static final AssociationTypeIdentifier CONSUMPTION_TO_DOWNSTREAM_LEAF_FOR_UPSTREAM_ATI = getAssociationTypeIdentifier(CONSUMPTION_TO_DOWNSTREAM_LEAF_FOR_UPSTREAM_STR);

    public static final AssociationTypeIdentifier CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI = getAssociationTypeIdentifier(CONSUMPTION_TO_UPSTREAM_CONTEXT_STR);

    public static final AssociationTypeIdentifier CONSUMPTION_TO_UPSTREAM_LEAF_ATI = getAssociationTypeIdentifier(CONSUMPTION_TO_UPSTREAM_LEAF_STR);

    public static final AssociationTypeIdentifier CONSUMPTION_TO_UPSTREAM_LEAF_FOR_DOWNSTREAM_ATI = getAssociationTypeIdentifier(CONSUMPTION_TO_UPSTREAM_LEAF_FOR_DOWNSTREAM_STR);

    /**
     * Start point for many downstream paths below; its inverse leads from the part back to the
     * equivalence link.
     */
    public static final AssociationTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_ATI = getAssociationTypeIdentifier(DOWNSTREAM_EQUIVALENCE_TO_PART_STR);

    /**
     * Parsed from DOWNSTREAM_CONTEXT_STR, which has the same text as the string behind
     * CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI.
     */
    public static final AssociationTypeIdentifier DOWNSTREAM_CONTEXT_ATI = getAssociationTypeIdentifier(DOWNSTREAM_CONTEXT_STR);

    /**
     * Equivalence Link related AssociationTypeIdentifiers
     * 
     */

    public static final AssociationTypeIdentifier EQUIVALENCE_DOWNSTREAM_CONTEXT_REF_ATI = getAssociationTypeIdentifier(EQUIVALENCE_DOWNSTREAM_CONTEXT_REF_STR);

    /**
     * Resolves the short "downstream" role on EQUIVALENCE_LINK_TYPE_ID, in parallel with
     * DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, which is parsed from a full string.
     */
    public static final AssociationTypeIdentifier EQUIVALENCE_LINK_TO_DOWNSTREAM_PART_ATI = getAssociationTypeIdentifier(
            DOWNSTREAM_STR, EQUIVALENCE_LINK_TYPE_ID);

    /**
     * Resolves the short "upstream" role on the link type in the same way.
     */
    public static final AssociationTypeIdentifier EQUIVALENCE_LINK_TO_UPSTREAM_PART_ATI = getAssociationTypeIdentifier(
            UPSTREAM_STR, EQUIVALENCE_LINK_TYPE_ID);

    /**
     * Upstream counterpart of EQUIVALENCE_DOWNSTREAM_CONTEXT_REF_ATI, pointing to the view type.
     */
    public static final AssociationTypeIdentifier EQUIVALENCE_UPSTREAM_CONTEXT_REF_ATI = getAssociationTypeIdentifier(EQUIVALENCE_UPSTREAM_CONTEXT_REF_STR);

    /**
     * Folder table related AssociationTypeIdentifiers
     * 
     */

    public static final AssociationTypeIdentifier FOLDER_MEMBER_LINK_ATI = getAssociationTypeIdentifier(
            FOLDER_MEMBER_LINK_STR, FOLDER_TYPE_ID);

    /**
     * Occurrence related AssociationTypeIdentifiers
     * 
     */
    public static final AssociationTypeIdentifier OCCURRENCE_TO_CHILD_PART_ATI = getAssociationTypeIdentifier(OCCURRENCE_TO_CHILD_PART_ATI_STR);

    /**
     * Second half of both equivalence-link-to-container merges below.
     */
    public static final AssociationTypeIdentifier PART_TO_CONTAINER_ATI = getAssociationTypeIdentifier(PART_TO_CONTAINER_STR);

    /**
     * Separate from PART_TO_EPM_DESCRIBE_ATI because the two strings name different link types
     * after the at sign.
     */
    public static final AssociationTypeIdentifier PART_TO_DESCRIBE_ATI = getAssociationTypeIdentifier(PART_TO_DESCRIBE_STR);

    /**
     * Part related AssociationTypeIdentifiers
     * 
     */
    public static final AssociationTypeIdentifier PART_TO_DOWNSTREAM_CONSUMPTION_ATI = getAssociationTypeIdentifier(PART_TO_DOWNSTREAM_CONSUMPTION_STR);

    /**
     * Merged with the inverse of PART_TO_UPSTREAM_EQUIVALENCE_ATI to go from a part through its
     * downstream equivalence link to the upstream part.
     */
    public static final AssociationTypeIdentifier PART_TO_DOWNSTREAM_EQUIVALENCE_ATI = getAssociationTypeIdentifier(PART_TO_DOWNSTREAM_EQUIVALENCE_STR);

    /**
     * EPM object related AssociationTypeIdentifiers
     * 
     */
    public static final AssociationTypeIdentifier PART_TO_EPM_DESCRIBE_ATI = getAssociationTypeIdentifier(PART_TO_EPM_DESCRIBE_STR);

    /**
     * Uses the two-argument association getter with the part type namespace, because
     * MASTER_REF_ATTR_STR carries no owning type of its own.
     */
    public static final AssociationTypeIdentifier PART_TO_MASTER_ASSOCIATION_ATI = getAssociationTypeIdentifier(
            MASTER_REF_ATTR_STR, StructureConstants.getConstants().PART_TYPE_ID);

    /**
     * Its inverse is the final step of PART_TO_PART_USAGE_LINK_TO_PART_MASTER_TO_PART_ATI, and it
     * is concatenated after the link-to-part associations to reach master attributes.
     */
    public static final AssociationTypeIdentifier PART_TO_PART_MASTER_ATI = getAssociationTypeIdentifier(PART_TO_PART_MASTER_STR);

    /**
     * Parsed from PART_TO_REFERENCE_STR, which names the "referencedBy" role and the reference
     * link type.
     */
    public static final AssociationTypeIdentifier PART_TO_REFERENCE_ATI = getAssociationTypeIdentifier(PART_TO_REFERENCE_STR);

    /**
     * Part to Upstream Consumption Links
     * 
     */
    public static final AssociationTypeIdentifier PART_TO_UPSTREAM_CONSUMPTION_ATI = getAssociationTypeIdentifier(PART_TO_UPSTREAM_CONSUMPTION_STR);

    /**
     * Inverted in PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI to step from
     * the link back to the part on the other side.
     */
    public static final AssociationTypeIdentifier PART_TO_UPSTREAM_EQUIVALENCE_ATI = getAssociationTypeIdentifier(PART_TO_UPSTREAM_EQUIVALENCE_STR);

    // WTPart to View AssociationPath AssociationTypeIdentifiers

    public static final AssociationTypeIdentifier PART_TO_VIEW_ATI = getAssociationTypeIdentifier(PART_TO_VIEW_STR);

    /**
     * Parsed from UPSTREAM_CONTEXT_STR, which has the same text as the string behind
     * CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI.
     */
    public static final AssociationTypeIdentifier UPSTREAM_CONTEXT_ATI = getAssociationTypeIdentifier(UPSTREAM_CONTEXT_STR);

    /**
     * Start point of the upstream link-to-part paths; the inverse of it begins
     * PART_TO_UPSTREAM_EQUIVALENCE_TO_DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.
     */
    public static final AssociationTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_ATI = getAssociationTypeIdentifier(UPSTREAM_EQUIVALENCE_TO_PART_STR);

    /**
     * Its inverse is OCCURRENCE_TO_USAGE_ATI, built a few fields further down.
     */
    public static final AssociationTypeIdentifier USAGE_TO_OCCURRENCE_ATI = getAssociationTypeIdentifier(USAGE_TO_OCCURRENCE_ATI_STR);

    /**
     * Calls getInverse on an already parsed identifier. If that identifier had come back null,
     * this dereference would throw during class initialization and fail the whole class with an
     * ExceptionInInitializerError, instead of leaving just this field null.
     */
    public static final AssociationTypeIdentifier CHILD_PART_TO_OCCURRENCE_ATI = OCCURRENCE_TO_CHILD_PART_ATI.getInverse();

    /**
     * Builds the namespace by concatenating the downstream link-to-part association with the
     * part-to-master association, then resolves the short "genericType" name inside it. The
     * Identifier overload used here logs and returns null on IllegalFormatException or
     * NullPointerException.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_GENERIC_TYPE_ATI = getAttributeTypeIdentifier(
            GENERIC_TYPE_STR, safeConcatenate(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_PART_MASTER_ATI));

    /**
     * Same concatenated namespace as the generic-type field, with the bare "name" attribute.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_NAME_ATI = getAttributeTypeIdentifier(
            NAME_STR, safeConcatenate(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_PART_MASTER_ATI));

    /**
     * Same namespace as the name field, but resolves the prefixed "MBA|defaultUnit" rather than a
     * bare name.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_UNIT_ATI = getAttributeTypeIdentifier(
            UNIT_ATTR_STR, safeConcatenate(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_PART_MASTER_ATI));

    /**
     * Uses safeMerge with a full attribute identifier rather than resolving a short name, so the
     * result depends on PART_TO_VIEW_KEY_ATI having parsed.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_TO_VIEW_KEY_ATI = safeMerge(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_VIEW_KEY_ATI);

    /**
     * Resolves "MBA|number" in the concatenated downstream-link-to-part-to-master namespace. The
     * upstream counterpart concatenates PART_TO_PART_MASTER_NUMBER_ATI instead.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_NUMBER_ATI = getAttributeTypeIdentifier(
            NUMBER_ATTR_STR, safeConcatenate(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_PART_MASTER_ATI));

    /**
     * The variation 1 and variation 2 merges differ only in which part attribute is joined onto
     * the same downstream association.
     */
    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_TO_VARIATION1_ATI = safeMerge(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, PART_VARIATION1_ATI);

    public static final AttributeTypeIdentifier DOWNSTREAM_EQUIVALENCE_TO_PART_TO_VARIATION2_ATI = safeMerge(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI, PART_VARIATION2_ATI);

    /**
     * The inverse of the link-to-part association leads from the part to its equivalence link, and
     * the link's duplicate-links flag is then merged onto it.
     */
    public static final AttributeTypeIdentifier DUPLICATE_LINKS_ATI = safeMerge(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.getInverse(),
            EQUIVALENCE_LINK_DUPLICATE_LINKS_ATI);

    /**
     * Same inverse path as DUPLICATE_LINKS_ATI, ending in the link's duplicate-structure flag
     * instead.
     */
    public static final AttributeTypeIdentifier DUPLICATE_STRUCTURE_ATI = safeMerge(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.getInverse(),
            EQUIVALENCE_LINK_DUPLICATE_STRUCTURE_ATI);

    /**
     * safeMerge is declared to return an attribute identifier. The cast relies on merging two
     * associations producing an association identifier at run time and throws ClassCastException
     * during initialization otherwise.
     */
    public static final AssociationTypeIdentifier EQUIVALENCE_LINK_TO_DOWNSTREAM_CONTAINER_ATI = (AssociationTypeIdentifier) safeMerge(
            EQUIVALENCE_LINK_TO_DOWNSTREAM_PART_ATI, PART_TO_CONTAINER_ATI);

    /**
     * Equivalence Link to Downstream WTPart Folder.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_TO_DOWNSTREAM_FOLDER_ATI = safeMerge(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI,
            PART_FOLDER_KEY_ATI);

    /**
     * Reaches the container of the upstream part. The matching downstream field starts from
     * EQUIVALENCE_LINK_TO_DOWNSTREAM_PART_ATI, not from DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.
     */
    public static final AssociationTypeIdentifier EQUIVALENCE_LINK_TO_UPSTREAM_CONTAINER_ATI = (AssociationTypeIdentifier) safeMerge(UPSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_CONTAINER_ATI);

    /**
     * Merges the upstream link-to-part association with the part's folder key, like
     * EQUIVALENCE_LINK_TO_DOWNSTREAM_FOLDER_ATI does for the downstream side.
     */
    public static final AttributeTypeIdentifier EQUIVALENCE_LINK_TO_UPSTREAM_FOLDER_ATI = safeMerge(UPSTREAM_EQUIVALENCE_TO_PART_ATI, PART_FOLDER_KEY_ATI);

    /**
     * Inverts the usage-to-occurrence association parsed above, so it fails initialization if that
     * parse returned null.
     */
    public static final AssociationTypeIdentifier OCCURRENCE_TO_USAGE_ATI = USAGE_TO_OCCURRENCE_ATI.getInverse();

    /**
     * Joins two association constants from OccurrenceHelper, parent-part-to-link and link-to-uses,
     * into one path from a parent part to its uses entries.
     */
    public static final AssociationTypeIdentifier PARENT_PART_TO_LINK_USES_ATI = (AssociationTypeIdentifier) safeMerge(
            OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI, OccurrenceHelper.getConstants().LINK_TO_USES_ATI);

    /**
     * The four downstream consumption paths all start at PART_TO_DOWNSTREAM_CONSUMPTION_ATI and
     * differ only in which context or leaf association of the consumption link is merged on.
     */
    public static final AssociationTypeIdentifier PART_TO_DOWNSTREAM_CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_DOWNSTREAM_CONSUMPTION_ATI, CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI);

    public static final AssociationTypeIdentifier PART_TO_DOWNSTREAM_CONSUMPTION_TO_DOWNSTREAM_LEAF_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_DOWNSTREAM_CONSUMPTION_ATI, CONSUMPTION_TO_DOWNSTREAM_LEAF_ATI);

    public static final AssociationTypeIdentifier PART_TO_DOWNSTREAM_CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_DOWNSTREAM_CONSUMPTION_ATI, CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI);

    /**
     * Uses the ForDownstream upstream-leaf association, while the upstream consumption path to the
     * upstream leaf uses the plain CONSUMPTION_TO_UPSTREAM_LEAF_ATI.
     */
    public static final AssociationTypeIdentifier PART_TO_DOWNSTREAM_CONSUMPTION_TO_UPSTREAM_LEAF_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_DOWNSTREAM_CONSUMPTION_ATI, CONSUMPTION_TO_UPSTREAM_LEAF_FOR_DOWNSTREAM_ATI);

    /**
     * safeConcatenate returns null after logging if concatenate throws on non-null arguments,
     * leaving this field null.
     */
    public static final AttributeTypeIdentifier PART_TO_DOWNSTREAM_EQUIVALENCE_LINK_PASTE_AS_ATI = safeConcatenate(PART_TO_DOWNSTREAM_EQUIVALENCE_ATI, EQUIVALENCE_LINK_PASTE_AS_ATI);

    /**
     * Goes from a part through its downstream equivalence link to the part on the link's upstream
     * side, which is reached by inverting PART_TO_UPSTREAM_EQUIVALENCE_ATI.
     */
    public static final AssociationTypeIdentifier PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_DOWNSTREAM_EQUIVALENCE_ATI, PART_TO_UPSTREAM_EQUIVALENCE_ATI.getInverse());

    /**
     * Three-step path: parent part to usage link and usage link to child are merged first, then
     * the inverse of part-to-master is merged on, so the path ends at part iterations of the child
     * master. Each inner result is cast before being passed on.
     */
    public static final AssociationTypeIdentifier PART_TO_PART_USAGE_LINK_TO_PART_MASTER_TO_PART_ATI = (AssociationTypeIdentifier) safeMerge(
            (AssociationTypeIdentifier) safeMerge(OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI,
                    OccurrenceHelper.getConstants().LINK_TO_CHILD_ATI),
            PART_TO_PART_MASTER_ATI.getInverse());

    /**
     * The four upstream consumption paths mirror the downstream ones above, starting at
     * PART_TO_UPSTREAM_CONSUMPTION_ATI.
     */
    public static final AssociationTypeIdentifier PART_TO_UPSTREAM_CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_UPSTREAM_CONSUMPTION_ATI, CONSUMPTION_TO_DOWNSTREAM_CONTEXT_ATI);

    /**
     * Uses the ForUpstream downstream-leaf association rather than the plain
     * CONSUMPTION_TO_DOWNSTREAM_LEAF_ATI.
     */
    public static final AssociationTypeIdentifier PART_TO_UPSTREAM_CONSUMPTION_TO_DOWNSTREAM_LEAF_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_UPSTREAM_CONSUMPTION_ATI, CONSUMPTION_TO_DOWNSTREAM_LEAF_FOR_UPSTREAM_ATI);

    public static final AssociationTypeIdentifier PART_TO_UPSTREAM_CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_UPSTREAM_CONSUMPTION_ATI, CONSUMPTION_TO_UPSTREAM_CONTEXT_ATI);

    public static final AssociationTypeIdentifier PART_TO_UPSTREAM_CONSUMPTION_TO_UPSTREAM_LEAF_ATI = (AssociationTypeIdentifier) safeMerge(
            PART_TO_UPSTREAM_CONSUMPTION_ATI, CONSUMPTION_TO_UPSTREAM_LEAF_ATI);

    /**
     * Reverse of PART_TO_DOWNSTREAM_EQUIVALENCE_TO_UPSTREAM_EQUIVALENCE_TO_PART_ATI: it leaves the
     * part as the upstream side of a link and ends at the downstream part.
     */
    public static final AssociationTypeIdentifier PART_TO_UPSTREAM_EQUIVALENCE_TO_DOWNSTREAM_EQUIVALENCE_TO_PART_ATI = (AssociationTypeIdentifier) safeMerge(
            UPSTREAM_EQUIVALENCE_TO_PART_ATI.getInverse(), DOWNSTREAM_EQUIVALENCE_TO_PART_ATI);

    /**
     * Same inverse path as DUPLICATE_LINKS_ATI, ending in the link's propagate flag.
     */
    public static final AttributeTypeIdentifier PROPAGATE_ATI = safeMerge(DOWNSTREAM_EQUIVALENCE_TO_PART_ATI.getInverse(),
            EQUIVALENCE_LINK_PROPAGATE_ATI);

    /**
     * Inverts OccurrenceHelper's master-to-iteration association to step from the upstream part to
     * its master.
     */
    public static final AssociationTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_ATI = (AssociationTypeIdentifier) safeMerge(
            UPSTREAM_EQUIVALENCE_TO_PART_ATI, OccurrenceHelper.getConstants().MASTER_TO_ITERATION_ATI.getInverse());

    /**
     * The upstream generic-type, name and unit fields resolve short names in the concatenated
     * upstream-link-to-part-to-master namespace, matching the downstream fields.
     */
    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_GENERIC_TYPE_ATI = getAttributeTypeIdentifier(
            GENERIC_TYPE_STR, safeConcatenate(UPSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_PART_MASTER_ATI));

    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_NAME_ATI = getAttributeTypeIdentifier(
            NAME_STR, safeConcatenate(UPSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_PART_MASTER_ATI));

    /**
     * Unlike its siblings, this concatenates a full attribute identifier,
     * PART_TO_PART_MASTER_NUMBER_ATI, onto the upstream association instead of resolving
     * "MBA|number" in a namespace.
     */
    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_NUMBER_ATI = safeConcatenate(
            UPSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_PART_MASTER_NUMBER_ATI);

    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_TO_PART_MASTER_UNIT_ATI = getAttributeTypeIdentifier(
            UNIT_ATTR_STR, safeConcatenate(UPSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_PART_MASTER_ATI));

    /**
     * First merges the upstream link-to-part association with PART_TO_VIEW_ATI and casts the
     * result, then merges in a freshly parsed view-name identifier, giving link to part to view to
     * name.
     */
    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_TO_VIEW_NAME_ATI = safeMerge(
            (AssociationTypeIdentifier) safeMerge(UPSTREAM_EQUIVALENCE_TO_PART_ATI, PART_TO_VIEW_ATI), getAttributeTypeIdentifier(VIEW_NAME_STR));

    /**
     * Concatenates where the downstream view-key field merges; both combine the link-to-part
     * association with PART_TO_VIEW_KEY_ATI.
     */
    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_TO_VIEW_KEY_ATI = safeConcatenate(UPSTREAM_EQUIVALENCE_TO_PART_ATI,
            PART_TO_VIEW_KEY_ATI);

    /**
     * Only variation 1 has an upstream counterpart here; the downstream side has both variations.
     */
    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_TO_VARIATION1_ATI = safeMerge(UPSTREAM_EQUIVALENCE_TO_PART_ATI, PART_VARIATION1_ATI);

    /**
     * Resolves versionDisplayIdentifier, not versionIterationView, within the upstream
     * link-to-part string namespace. The VERSION_ITERATION_STR variant is the next field.
     */
    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_VERSION_ITERATION_ATI = getAttributeTypeIdentifier(
            VERSION_DISPLAY_IDENTIFIER_STR, UPSTREAM_EQUIVALENCE_TO_PART_STR);

    public static final AttributeTypeIdentifier UPSTREAM_EQUIVALENCE_TO_PART_VERSION_ITERATION_DISPLAY_ATI = getAttributeTypeIdentifier(
            VERSION_ITERATION_STR, UPSTREAM_EQUIVALENCE_TO_PART_STR);

    /**
     * Joins OccurrenceHelper's uses-to-link and link-to-child associations into one path from a
     * uses entry to the child.
     */
    public static final AssociationTypeIdentifier USES_TO_LINK_TO_CHILD_ATI = (AssociationTypeIdentifier) safeMerge(OccurrenceHelper.getConstants().USES_TO_LINK_ATI,
            OccurrenceHelper.getConstants().LINK_TO_CHILD_ATI);

    /**
     * Built from OccurrenceHelper's master-to-iteration constant, so the OccurrenceHelper
     * constants must be available during this class's initialization.
     */
    public static final AssociationTypeIdentifier ITERATION_TO_MASTER_ATI = OccurrenceHelper.getConstants().MASTER_TO_ITERATION_ATI.getInverse();

    /**
     * Inverse of OccurrenceHelper's parent-part-to-link association, leading from a usage link to
     * its parent part.
     */
    public static final AssociationTypeIdentifier USAGE_TO_PART_ATI = OccurrenceHelper.getConstants().PARENT_PART_TO_LINK_ATI.getInverse();

    /**
     * Twelve entries in fixed order: indexes 0 to 8 are rotation1[0..2], rotation2[0..2] and
     * rotation3[0..2], and indexes 9 to 11 are translation[0..2]. Code that indexes into this
     * array depends on that order, and any entry whose string failed to parse is null.
     */
    public static final AttributeTypeIdentifier[] POSITION_ATI_LIST = new AttributeTypeIdentifier[] {
            getAttributeTypeIdentifier(ROTATION10_STR), getAttributeTypeIdentifier(ROTATION11_STR),
            getAttributeTypeIdentifier(ROTATION12_STR), getAttributeTypeIdentifier(ROTATION20_STR),
            getAttributeTypeIdentifier(ROTATION21_STR), getAttributeTypeIdentifier(ROTATION22_STR),
            getAttributeTypeIdentifier(ROTATION30_STR), getAttributeTypeIdentifier(ROTATION31_STR),
            getAttributeTypeIdentifier(ROTATION32_STR), getAttributeTypeIdentifier(TRANSLATION0_STR),
            getAttributeTypeIdentifier(TRANSLATION1_STR), getAttributeTypeIdentifier(TRANSLATION2_STR) };

    /**
     * Local cache data including enumerated attribute value and display value(Locale specific)
     * 
     */
    public static final HashMap<String, String> QUANTITY_UNIT_VALUES_DISPLAY_MAP;

    static {
        // Runs once, when the class is initialized, with the locale of the context current at that
        // moment, so the display map reflects that locale for the life of the loaded class.
        ArrayList<HashMap<String, String>> remoteResult = null;
        Object[] methodParams = new Object[] { WTContext.getContext().getLocale() };
        try {
            // The remote worker is expected to return a list of maps. The unchecked cast means a
            // different element type is only detected later, when a map entry is read.
            remoteResult = (ArrayList<HashMap<String, String>>) RemoteWorkerHandler.handleRemoteWorker(
                    ACQUIRE_ENUMERATED_TYPES_REMOTE_WORKER, methodParams);
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving remoteResult null. Initialization then
            // continues and the map ends up null, so readers of QUANTITY_UNIT_VALUES_DISPLAY_MAP
            // must handle null.
            e.printStackTrace();
        }
        // The final field is assigned outside the try so it gets exactly one assignment on every
        // path. safeGetData returns null for a null list or a missing index 0.
        QUANTITY_UNIT_VALUES_DISPLAY_MAP = safeGetData(remoteResult, 0);
    }

    /**
     * Update the type instance with latest data, including static data and transient data. for NPAR usage
     * 
     * @param sources
     *            -- type instances
     * @param filters
     *            -- attribute container spec
     * @param locale
     *            -- query locale
     * @return the refreshed type instances
     * @throws WTException
     */
    public static TypeInstance[] updateTypeInstance(TypeInstance[] sources, AttributeContainerSpec filters,
            Locale locale) throws WTException {
        // Stays null only if the command returns no list; setter failures leave the method through
        // the WTException thrown below rather than returning null.
        TypeInstance[] refinedInstances = null;
        // refresh the type instance data
        PrepareEntityCommand prepareCommand = new PrepareEntityCommand();
        // this operation will change the SPEC instance's status
        AttributeContainerSpec tempSpec = null;
        // With a null filter, tempSpec stays null and null is passed to setFilter. Cloning leaves
        // the caller's spec unchanged for reuse.
        if (filters != null) {
            tempSpec = (AttributeContainerSpec) filters.clone();
        }
        try {

            // Sources, filter and locale must all be set before execute; any veto from these
            // setters is rethrown wrapped in a WTException.
            prepareCommand.setSources(sources);
            prepareCommand.setFilter(tempSpec);
            prepareCommand.setLocale(locale);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        // execute hands back a command object, which replaces the local reference before its
        // results are read.
        prepareCommand = (PrepareEntityCommand) prepareCommand.execute();
        prepareCommand.getResult();
        // The refreshed instances are taken from getResultList and returned as they come,
        // including null or an empty array.
        refinedInstances = prepareCommand.getResultList();
        return refinedInstances;

    }

    /**
     * Update the type instance with latest data, including static data
     * 
     * @param source
     *            -- type instance
     * @param filter
     *            -- attribute container spec
     * @param locale
     *            -- query locale
     * @return the refreshed type instance, or null if none
     */
    public static TypeInstance updateTypeInstance(TypeInstance source, AttributeContainerSpec filter, Locale locale) {
        // A null source returns null without building a command.
        if (source != null) {
            TypeInstance[] refinedInstances = null;
            TypeInstance[] instanceList = new TypeInstance[] { source };
            try {
                // Delegates to the array overload with a one-element array. Any exception from it,
                // checked or not, is printed and turned into a null return.
                refinedInstances = updateTypeInstance(instanceList, filter, locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first refreshed instance is returned. A null or empty result array,
            // including the case where the call above threw, gives null.
            if (refinedInstances != null && refinedInstances.length > 0) {
                return refinedInstances[0];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Checks if the iteration was unspecified when it was created.
     * 
     * @param tii
     *            -- type instance identifier to check
     * @return true if the instance identifier is named as an unspecified iteration
     */
    public static boolean isUnspecifiedIteration(TypeInstanceIdentifier tii) {
        // The caller must pass a non-null identifier, because its instance identifier is read
        // unconditionally below.
        boolean result = false;
        TypeInstanceIdentifier target = tii;
        // For an association identifier, only its tail is tested, so an association whose last
        // element is an unspecified iteration counts as one.
        if (tii instanceof AssociationIdentifier) {
            target = ((AssociationIdentifier) tii).getTail();
        }
        InstanceIdentifier instanceIdentifier = target.getInstanceIdentifier();
        // Matches only named instance identifiers whose name begins with the exact prefix
        // "UNSPECIFIED_ITERATION|". For example, "UNSPECIFIED_ITERATION|42" gives true, while
        // "ITERATION|42" or any unnamed identifier gives false.
        if (instanceIdentifier instanceof NamedInstanceIdentifier
                && ((NamedInstanceIdentifier) instanceIdentifier).getName().startsWith("UNSPECIFIED_ITERATION|")) {
            result = true;
        }
        return result;
    }

    /**
     * Parses a fully qualified identifier string through the shared factory. A format error is
     * logged with the offending string and null is returned, which is what lets a bad constant
     * string leave a single field null during class initialization.
     */
    public static Identifier getIdentifier(String idString) {
        Identifier identifier = null;
        try {
            identifier = getIdentifierFactory().get(idString);
        } catch (IllegalFormatException e) {
            logIllegalFormat(idString);
        }

        return identifier;
    }

    /**
     * Resolves a short name inside an identifier namespace. This overload also turns a
     * NullPointerException from the factory into a logged null, unlike the String-namespace
     * overload below.
     */
    public static Identifier getIdentifier(String idString, Identifier idNameSpace) {
        Identifier identifier = null;
        try {
            identifier = getIdentifierFactory().get(idString, idNameSpace);
        } catch (IllegalFormatException | NullPointerException e) {
            logIllegalFormat(idString);
        }

        return identifier;
    }

    /**
     * Namespace given as a string, as with the display identifiers built from
     * DOWNSTREAM_EQUIVALENCE_TO_PART_STR. Only IllegalFormatException is caught here.
     */
    public static Identifier getIdentifier(String idString, String idNameSpace) {
        Identifier identifier = null;
        try {
            identifier = getIdentifierFactory().get(idString, idNameSpace);
        } catch (IllegalFormatException e) {
            logIllegalFormat(idString);
        }

        return identifier;
    }

    /**
     * Reads the static logger, which is declared first in the class, so it is already set when
     * identifier constants are parsed during initialization.
     */
    private static void logIllegalFormat(String idString) {
        mpmlLogger.error("Illegal format Identifier String: " + idString);

    }

    /*
     * Type Identifier
     */

    public static TypeIdentifier getTypeIdentifier(String idString) {
        // The cast adds no check for null: a null from getIdentifier stays null. A parsed
        // identifier of another kind throws ClassCastException, which would propagate out of a
        // static field initializer.
        return (TypeIdentifier) getIdentifier(idString);
    }

    public static TypeIdentifier getTypeIdentifier(String idString, Identifier idNameSpace) {

        // Same null and cast behaviour as the one-argument form, with the namespace passed through
        // to the factory.
        return (TypeIdentifier) getIdentifier(idString, idNameSpace);
    }

    public static TypeIdentifier getTypeIdentifier(String idString, String idNameSpace) {
        return (TypeIdentifier) getIdentifier(idString, idNameSpace);
    }

    /**
     * The association getters differ from the type and attribute getters only in the cast applied
     * to the factory result.
     */
    public static AssociationTypeIdentifier getAssociationTypeIdentifier(String idString) {

        return (AssociationTypeIdentifier) getIdentifier(idString);
    }

    public static AssociationTypeIdentifier getAssociationTypeIdentifier(String idString, Identifier idNameSpace) {

        // Used with EQUIVALENCE_LINK_TYPE_ID, FOLDER_TYPE_ID and the part type as namespaces for
        // the short association role names above.
        return (AssociationTypeIdentifier) getIdentifier(idString, idNameSpace);
    }

    public static AssociationTypeIdentifier getAssociationTypeIdentifier(String idString, String idNameSpace) {

        return (AssociationTypeIdentifier) getIdentifier(idString, idNameSpace);
    }

    /*
     * Attribute Type Identifier
     */
    public static AttributeTypeIdentifier getAttributeTypeIdentifier(String idString) {

        // Used by most constants above. Strings naming an association target still pass through
        // here when the result is stored as an attribute identifier.
        return (AttributeTypeIdentifier) getIdentifier(idString);
    }

    public static AttributeTypeIdentifier getAttributeTypeIdentifier(String idString, Identifier idNameSpace) {
        // Also takes concatenated or merged association identifiers as namespace, as in the
        // link-to-part-to-master fields.
        return (AttributeTypeIdentifier) getIdentifier(idString, idNameSpace);
    }

    public static AttributeTypeIdentifier getAttributeTypeIdentifier(String idString, String idNameSpace) {

        // Takes the namespace as a string, as in the iteration and version display identifiers.
        return (AttributeTypeIdentifier) getIdentifier(idString, idNameSpace);
    }

    /**
     * Utility method to merge an Association ATI with attribute ATI, similar to SQL join
     * 
     * @param associationATI
     *            -- association to start from
     * @param attributeATI
     *            -- attribute to merge in
     * @return the merged ATI, or null on failure
     */
    public static AttributeTypeIdentifier safeMerge(AssociationTypeIdentifier associationATI,
            AttributeTypeIdentifier attributeATI) {
        // Starts as null, so a merge that throws returns null after the failure is logged with
        // both identifiers' string forms.
        AttributeTypeIdentifier mergedATI = null;
        try {
            // The cast in each caller that stores the result as an association depends on the
            // runtime type of what merge returns.
            mergedATI = associationATI.merge(attributeATI);
        } catch (Exception e) {
            mpmlLogger.error("Failed to merge " + associationATI.toString() + " and " + attributeATI.toString());
        }
        return mergedATI;
    }

    /**
     * Utility method to concatenate an Associations ATI with an attribute ATI
     * 
     * @param associationATI
     *            -- association to start from
     * @param attributeATI
     *            -- attribute to append
     * @return the concatenated ATI, or null on failure
     */
    public static AttributeTypeIdentifier safeConcatenate(AssociationTypeIdentifier associationATI,
            AttributeTypeIdentifier attributeATI) {
        // Same shape as safeMerge but calls concatenate. Callers rely on getting null, not an
        // exception, when concatenate throws on non-null arguments.
        AttributeTypeIdentifier mergedATI = null;
        try {
            mergedATI = associationATI.concatenate(attributeATI);
        } catch (Exception e) {
            mpmlLogger.error("Failed to concatenate " + associationATI.toString() + " and " + attributeATI.toString());
        }
        return mergedATI;
    }

    /**
     * Retrieves a string value
     * 
     * @param properties
     *            The properties to retrieve a value from
     * @param key
     *            The key to the value to return
     * @param defaultValue
     *            The value to return in case of failure
     * @return the property value, or the default value if it is missing
     */
    public static String safeGetProperty(Properties properties, String key, String defaultValue) {
        // The default is the starting value, so both a missing key and a thrown exception return
        // it. For example, with key "a" absent and default "x", the result is "x".
        String value = defaultValue;
        try {
            String tempValue = properties.getProperty(key);
            // Properties.getProperty returns null for an absent key, so only a present value
            // replaces the default. A present empty string does replace it.
            if (tempValue != null) {
                value = tempValue;
            }
        } catch (Exception e) {
            // A null Properties object lands here through the NullPointerException from
            // getProperty; the default is logged and returned.
            logGetPropertyError(key, defaultValue);
        }
        return value;
    }

    /**
     * Reads from WTProperties local properties rather than from a caller-supplied Properties
     * object; the default is also what getProperty receives for a missing key.
     */
    public static boolean safeGetProperty(String key, boolean defaultValue) {

        // If retrieving the property fails, fall back to the default value
        boolean result = defaultValue;

        try {
            // Catches Throwable, so even an Error raised while loading the local properties falls
            // back to the default instead of propagating.
            result = WTProperties.getLocalProperties().getProperty(key, defaultValue);
        } catch (Throwable e) {
            logGetPropertyError(key, Boolean.toString(defaultValue));
        }

        return result;
    }

    /**
     * Integer version of the same pattern. The default is logged as its decimal string, for
     * example "Defaulting to 10".
     */
    public static int safeGetProperty(String key, int defaultValue) {

        // If retrieving the property fails, fall back to the default value
        int result = defaultValue;

        try {
            // Whatever getProperty does with a value that cannot be read as an int, any Throwable
            // it raises is turned into the default here.
            result = WTProperties.getLocalProperties().getProperty(key, defaultValue);
        } catch (Throwable e) {
            logGetPropertyError(key, Integer.toString(defaultValue));
        }

        return result;

    }

    // log error

    private static void logGetPropertyError(String key, String defaultValue) {
        // Shared by all three safeGetProperty overloads; the default is passed already converted
        // to a string.
        mpmlLogger.error("Failed to fetch property " + key + ". Defaulting to " + defaultValue);
    }

    /**
     * A null list or an index outside 0 to size-1 gives null. For example, index 0 on an empty
     * list logs "Id 0 is out of bounds (0)" and returns null. A null element stored at a valid
     * index is also returned as null.
     */
    public static HashMap<String, String> safeGetData(ArrayList<HashMap<String, String>> result, int index) {
        HashMap<String, String> data = null;
        if (result != null) {
            try {
                data = result.get(index);
            } catch (IndexOutOfBoundsException e) {
                mpmlLogger.error("Id " + index + " is out of bounds (" + result.size() + ")");
            }
        }
        return data;
    }

    /**
     * Results are cached per type and instance in the caller's map, which this method fills and
     * which keeps its entries between calls. The caller owns the map and decides its lifetime.
     */
    public static Boolean isAutoGenerated(HashMap<String, Boolean> classificationNodesAutoGeneratedMap,
            TypeIdentifier typeIdentifier, TypeInstanceIdentifier tii, AttributeTypeIdentifier classificationNodeTID) {
        // cache key: type identifier followed by the instance identifier
        String key = typeIdentifier.toString() + tii;
        // A cached true or false is returned at once without any server call. A null from the map
        // counts as a cache miss.
        Boolean isAutoGenerated = classificationNodesAutoGeneratedMap.get(key);
        if (isAutoGenerated == null) {
            try {
                // we need these to be containerized
                TypeInstanceIdentifier resolvedTII = MetaDataHelper.createTIIWithContainer(typeIdentifier, tii);
                // The spec holds only the classification attribute and is set up for a create
                // operation before it is handed to the command as its filter.
                AttributeContainerSpec spec = new AttributeContainerSpec();
                spec.putEntry(classificationNodeTID);
                PrepareEntityCommand pec = new PrepareEntityCommand();
                pec.setSource(resolvedTII);
                spec.setNextOperation(new CreateOperationIdentifier());
                pec.setFilter(spec); // by using a filter we are asking for the attributes of interest only
                pec = (PrepareEntityCommand) pec.execute();
                TypeInstance cni = pec.getResult();
                // Reads the attribute's summary using the constraint and descriptor containers
                // from the same returned instance.
                AttributeTypeSummary ats = cni.getAttributeTypeSummary(classificationNodeTID,
                        cni.getConstraintContainer(), cni.getDescriptorContainer());
                // True only when the attribute is server assigned and not editable. Server
                // assigned but editable gives false, as does not server assigned with any
                // editability.
                isAutoGenerated = ats.isServerAssigned() && !ats.isEditable();
                // Caching happens only after a successful lookup, so an entry is never written for
                // a failed one.
                classificationNodesAutoGeneratedMap.put(key, isAutoGenerated);
            } catch (Exception e) {
                e.printStackTrace();
                // Returns null rather than false, and nothing is cached, so the next call with the
                // same key tries the lookup again.
                return null;
            }
        }

        // Reached both on a cache hit and after a fresh lookup has been stored.
        return isAutoGenerated;
    }

}
