/*
 * Copies configured attribute values, classification attributes and link associations from each
 * source type instance onto the target type instance at the same index. The public copyOver
 * overloads all funnel into the CopyOverData variant. For each source it resolves a property value
 * from the type, context and container, splits it into attribute and association identifiers, and
 * groups sources that share the same property value. It then runs processAttributes,
 * processAllClassifications, and optionally processAllAssociations (which runs processAssociations
 * and then processSpecificAssociations), and finally saves the targets. Source, target, reference
 * and mapped-association arrays are matched only by index, so they must be the same length and
 * order.
 */
package com.lorlevik.core.foundation.associativity;

import com.lorlevik.core.command.common.CommandHelper;
import com.lorlevik.core.command.common.bean.entity.PrepareEntityCommand;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.BOMOptionHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.lwc.common.dynamicEnum.EnumerationConstraintsHelper;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.ConstraintDefinitionReadView;
import com.lorlevik.core.lwc.server.LWCBasicConstraint;
import com.lorlevik.core.lwc.server.TypeDefinitionServiceHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifierSet;
import com.lorlevik.core.meta.common.DiscreteSet;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.UpdateOperationIdentifier;
import com.lorlevik.core.meta.common.impl.InstanceBasedAttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceHelper;
import com.lorlevik.windchill.option.model.ChoiceMappableChoiceLink;
import com.lorlevik.wvs.server.util.PublishUtils;
import com.lorlevik.wvs.server.util.RepUpdateUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import wt.doc.WTDocument;
import wt.enterprise.CopyFactory;
import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.epm.structure.EPMDescribeLink;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.option.ChoiceMappable;
import wt.part.PartDocHelper;
import wt.part.WTPart;
import wt.part.WTPartDescribeLink;
import wt.representation.Representable;
import wt.representation.Representation;
import wt.session.SessionServerHelper;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.viewmarkup.DerivedImage;

/**
 * This class implements the generic behavior for copying attributes and
 * associations to the target part of the associativity link.  The attribute and association category 
 * for which the copy needs to happen is loaded from properties based on the type of the part, name of 
 * context form container name(ProdMgmtContainer) and the name of the event i.e. Revise, Branch etc
 *  
 */
public class DefaultCopyOverDelegate implements CopyOverDelegate, Externalizable {
    /**
     * Used as the class name in the InvalidClassException that readExternal throws when the stream
     * version differs.
     */
    private static final String CLASSNAME = DefaultCopyOverDelegate.class.getName();

    /**
     * Standard Java serialization identifier; for an Externalizable class it is still compared
     * against the stream's class descriptor.
     */
    static final long serialVersionUID = 1;
    /**
     * The only value writeExternal stores, and the value readExternal requires back. Changing it
     * makes any previously written stream unreadable.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    /**
     * Pattern to split the attributes 
     */
    protected static final Pattern commaDelimiter = Pattern.compile(AssociativityProperties.copyOverDelimeter);

    /**
     * Pattern to split a source/target attribute mapping.
     */
    protected static final Pattern mappingDelimiter = Pattern.compile(AssociativityProperties.copyOverSourceTargetAttributeDelimeter);

    /**
     * String that delimits parts of the property used to specify which attributes to copy over
     */
    protected static final String dot = ".";

    /**
     * Prefix in the property file for attributes and associations. 
     * An example property specifying which attributes to copy follows:
     * <pre>com.lorlevik.windchill.associativity.copyOver.EditRelease.wt.part.WTPart=AttributeList1,AttributeList2</pre>
     */
    private static final String prefixCopyOverProperty = "com.lorlevik.windchill.associativity.copyOver.";

    /**
     * Index of the source type instances in a map entry
     */
    private static final int sourceIndex = 0;

    /**
     * Index of the target type instances in a map entry
     */
    private static final int targetIndex = 1;

    /**
     * Index of the attribute type identifiers in a map entry
     */
    private static final int atiIndex = 2;

    /**
     * @see com.lorlevik.core.foundation.associativity.CopyOverDelegate#copyOver(TypeInstance, TypeInstance, String, boolean, boolean)
     */
    @Override
    public void copyOver(TypeInstance sourceTI, TypeInstance targetTI, String form, boolean saveTargetTI, boolean copyAssociation) throws WTException {
        // Wraps the single pair in one-element arrays. The array overload then passes null
        // reference instances, so no reference options take part.
        TypeInstance[] sourceTypeInstances = { sourceTI };
        TypeInstance[] targetTypeInstances = { targetTI };
        copyOver(sourceTypeInstances, targetTypeInstances, form, saveTargetTI, copyAssociation);
    }

    /**
     * @see com.lorlevik.core.foundation.associativity.CopyOverDelegate#copyOver(TypeInstance[], TypeInstance[], TypeInstance[], String, boolean, boolean)
     */
    @Override
    public void copyOver(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, TypeInstance[] referenceTIs, String form, boolean saveTargetTI, boolean copyOverAssociations) throws WTException {
        // Gathers the loose flags into one CopyOverData so that every overload ends in the same
        // four-argument method.
        CopyOverHelper.CopyOverData data = new CopyOverHelper.CopyOverData();
        data.context = form;
        data.saveTargetTI = saveTargetTI;
        data.copyOverAssociations = copyOverAssociations;
        
        // Passes referenceTIs through unchanged; it may be null, and processAssociations checks
        // for null before indexing it.
        copyOver(sourceTIs, targetTIs, referenceTIs, data);
    }
    
    /**
     * @see com.lorlevik.core.foundation.associativity.CopyOverDelegate#copyOver(TypeInstance[], TypeInstance[], TypeInstance[], CopyOverHelper.CopyOverData)
     */
    @Override
    public void copyOver(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, TypeInstance[] referenceTIs, CopyOverHelper.CopyOverData data) throws WTException {
        // Builds identifiers in source order so that refresh returns persistables aligned with
        // sourceTIs, where sourceObjects[i] belongs to sourceTIs[i].
        TypeInstanceIdentifier[] sourceTIIds = new TypeInstanceIdentifier[sourceTIs.length];
        for (int i = 0; i < sourceTIs.length; i++) {
            sourceTIIds[i] = (TypeInstanceIdentifier) sourceTIs[i].getIdentifier();
        }

        // Loaded once for the whole batch, and used here only to read each source's container for
        // the property lookup.
        Persistable[] sourceObjects = ServerCommandDelegateUtility.refresh(sourceTIIds);

        // Keyed by the raw property value. Each entry holds three lists, at sourceIndex,
        // targetIndex and atiIndex, so sources that resolve to the same value are copied in one
        // batch.
        HashMap<String, ArrayList<ArrayList<Object>>> ibaMap = new HashMap<String, ArrayList<ArrayList<Object>>>();
        // Receives exactly one array per source, including an empty one for sources with no
        // property, so processAllAssociations can index it with the source loop counter.
        ArrayList<AssociationTypeIdentifier[]> mappedAssociationsList = new ArrayList<AssociationTypeIdentifier[]>();
        for (int i = 0; i < sourceTIs.length; ++i) {
            TypeInstanceIdentifier sourceTIIdentifier = (TypeInstanceIdentifier) sourceTIs[i].getIdentifier();
            TypeIdentifier typeId = (TypeIdentifier) sourceTIIdentifier.getDefinitionIdentifier();

            // The special identifier against which each token is compared. A token equivalent to
            // it asks for every classification attribute, which starts the schema expansion below.
            AttributeTypeIdentifier ATIforIBAs = (AttributeTypeIdentifier) MetaDataHelper.buildIdentifierFromString("SCA|ALL_CLASSIFICATION_IBAS", typeId);
            AttributeTypeIdentifier SchemaIBAsATIforAllChildrenType = null;

            try {
                // Fails fast by wrapping ClassNotFoundException in a WTException when the source's
                // type name does not map to a loadable class.
                Class.forName(((WCTypeIdentifier) sourceTIIdentifier.getDefinitionIdentifier()).getClassnameFromTypename());
            } catch (ClassNotFoundException e1) {
                throw new WTException(e1);
            }

            Persistable result = sourceObjects[i];

            // Both stay null for sources that are not WTContained. getCopyOverProperties then
            // concatenates them as the text "null", so the container-specific key does not match a
            // real container.
            String containerClassName = null;
            String containerName = null;
            if (result instanceof WTContained) {
                WTContainer container = ((WTContained) result).getContainer();
                Class<?> cls = null;
                cls = container.getClass();
                // Keeps the simple class name with its leading dot. For example, "a.b.Lib" becomes
                // ".Lib", which supplies the separator dot in the property key.
                containerClassName = cls.getName().substring(cls.getName().lastIndexOf("."));
                containerName = container.getName();
            }
            // data.context must be non-null because it is lowercased here, so property keys must
            // use the lowercase form of the context. The lookup falls back from a
            // container-specific key to a type key, and then to the supertypes.
            String copyOver = getCopyOverProperties((TypeIdentifier) sourceTIs[i].getIdentifier().getDefinitionIdentifier(), data.context.toLowerCase(), containerClassName, containerName, prefixCopyOverProperty, AssociativityProperties.getDefault());
            if (copyOver == null || copyOver.length() <= 0) {
                mappedAssociationsList.add(new AssociationTypeIdentifier[0]); // passed over, in step with the sources
                continue;
            }
            // Leaves out blank entries and any entry that holds a source/target mapping, so mapped
            // pairs are never copied by this class.
            String[] tokens = tokenizeCopyOverPropertyValue(copyOver);
            ArrayList<AttributeTypeIdentifier> attributes = new ArrayList<AttributeTypeIdentifier>();
            ArrayList<AssociationTypeIdentifier> associations = new ArrayList<AssociationTypeIdentifier>();

            for (String token : tokens) {
                if(token == null || token.trim().length() == 0) {
                    continue;
                }
                // Turns the token text into an identifier through the associativity identifier
                // factory. The result is cast to AttributeTypeIdentifier, so a token resolving to
                // any other kind of identifier throws ClassCastException.
                AttributeTypeIdentifier attId = (AttributeTypeIdentifier) AssociativityHelper.getIdentifierFactory().get(token);
                // There are three branches. The classification token adds itself plus
                // namespace-constrained schema attributes; a binary-link association goes to the
                // associations list; everything else is copied as a plain attribute.
                if (ATIforIBAs.isEquivalentAttributeTypeIdentifier(attId)) {

                    attributes.add(attId);

                    //Constrained IBAs (e.g, IBAs with classification constraints) are copied
                    //when the property includes a token which points to the general classification ATI.
                    //For example: "com.lorlevik.windchill.associativity.copyOver.EditRelease.wt.part.WTPart|com.lorlevik.windchill.esi.commands.ESIRevise1WizardFormProcessor.ProdMgmtContainer=ALL_CLASSIFICATION_IBAS"
                    try {
                        //Get the schema ATI for all children in order to collect
                        //the specific IBAs from all children whose classification
                        //constraint rule data refers to a namespace
                        SchemaIBAsATIforAllChildrenType = (AttributeTypeIdentifier) MetaDataHelper.buildIdentifierFromString("SCA|ALL_SCHEMA_IBAS_FOR_TYPE", typeId);
                        // Builds a filter that asks only for the all-schema-attributes identifier,
                        // with an update operation set, so the command returns just that attribute
                        // set for the source.
                        AttributeContainerSpec schemaIBAsATIforAllChildrenTypeContainer = new AttributeContainerSpec();
                        schemaIBAsATIforAllChildrenTypeContainer.putEntry(SchemaIBAsATIforAllChildrenType);
                        // Runs against the source's identifier, so the children-type attribute set
                        // comes from the source's own type.
                        PrepareEntityCommand command = new PrepareEntityCommand();
                        command.setSource(sourceTIIdentifier);
                        UpdateOperationIdentifier uoi = new UpdateOperationIdentifier();
                        schemaIBAsATIforAllChildrenTypeContainer.setNextOperation(uoi);
                        command.setFilter(schemaIBAsATIforAllChildrenTypeContainer);
                        // A failure anywhere in this expansion lands in the outer catch. The
                        // general classification identifier added above stays in the list, and
                        // only the specific schema attributes are lost.
                        PrepareEntityCommand result1 = ((PrepareEntityCommand) command.execute());
                        TypeInstance attributesTI = result1.getResult();
                        // The value may come back as several identifiers, and each may hold an
                        // AttributeTypeIdentifierSet of child-type attributes.
                        AttributeIdentifier[] schemaIbasATIidForAllChildrenType = attributesTI.getAttributeIdentifiers(SchemaIBAsATIforAllChildrenType);

                        for (AttributeIdentifier schemaIBAsATIforAllChildrenType : schemaIbasATIidForAllChildrenType) {
                            Object value = attributesTI.get(schemaIBAsATIforAllChildrenType);

                            // Values that are not identifier sets are silently skipped.
                            if(value != null && (value instanceof AttributeTypeIdentifierSet)) {
                                AttributeTypeIdentifierSet schemaIBAsATISetForAllChildrenType = (AttributeTypeIdentifierSet)value;
                                for (Object o : schemaIBAsATISetForAllChildrenType) {
                                    if(o != null && (o instanceof AttributeTypeIdentifier)) {
                                        AttributeTypeIdentifier schemaIBAATIforChildType = (AttributeTypeIdentifier) o;

                                        // Reads the attribute definition so its constraints can be
                                        // inspected for a classification rule.
                                        AttributeDefinitionReadView atvService = TypeDefinitionServiceHelper.service.getAttributeDefView(schemaIBAATIforChildType);
                                        // Returns the first string element of a classification
                                        // rule's discrete set, or null when no such rule exists.
                                        String ruleData = getClassificationConstraintRuleData(atvService);
                                        // Only attributes whose classification rule data contains
                                        // "ns=" are added. Other child-type attributes are left to
                                        // processAllClassifications.
                                        if (ruleData != null && ruleData.indexOf("ns=") >= 0) {
                                            try {
                                                // Rebuilds the identifier by attribute name against
                                                // the part type. When that yields null or throws,
                                                // the child-type identifier itself is used instead.
                                                AttributeTypeIdentifier schemaATIid = (AttributeTypeIdentifier) MetaDataHelper.buildIdentifierFromString(schemaIBAATIforChildType.getAttributeName(), StructureConstants.getConstants().PART_TYPE_ID);
                                                if(schemaATIid != null) {
                                                    //Soft types excluded by the constraint are not filtered out here
                                                    attributes.add(schemaATIid);
                                                }
                                                else {
                                                    // Fallback taken when no part-type identifier could
                                                    // be built by name.
                                                    attributes.add(schemaIBAATIforChildType);
                                                }
                                            }
                                            catch (Exception e) {
                                                // The exception is printed but not propagated, so
                                                // copying continues with the child-type identifier.
                                                e.printStackTrace();
                                                attributes.add(schemaIBAATIforChildType);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Errors in the expansion are only printed, and the loop moves on to the
                        // next token.
                        e.printStackTrace();
                    }
                } else if (attId instanceof AssociationTypeIdentifier) {
                    // Only associations whose link type descends from the binary link type are
                    // handled as associations. These are navigated and copied in
                    // processAssociations and processSpecificAssociations.
                    if (((AssociationTypeIdentifier) attId).getTail().isDescendedFrom(AssociativityHelper.BINARY_LINK_TYPE_ID)) {
                        associations.add((AssociationTypeIdentifier) attId);
                    } else {
                        // Non-binary-link associations are copied like plain attribute values in
                        // processAttributes.
                        attributes.add(attId);
                    }
                } else {
                    attributes.add(attId);
                }
            }
            // This array is stored only when the property value is seen for the first time.
            AttributeTypeIdentifier[] attributeIdentifiers = attributes.toArray(new AttributeTypeIdentifier[attributes.size()]);
            // A later source with the same property value reuses the first source's identifier
            // array, even if its own expansion produced a different list. Only the source and
            // target lists grow.
            if (ibaMap.containsKey(copyOver)) {
                ArrayList<ArrayList<Object>> objects = ibaMap.get(copyOver);
                objects.get(sourceIndex).add(sourceTIs[i]);
                objects.get(targetIndex).add(targetTIs[i]);
            } else {
                // Creates the three positional lists in index order 0, 1, 2. The atiIndex list
                // always holds exactly one array.
                ArrayList<ArrayList<Object>> objects = new ArrayList<ArrayList<Object>>();
                objects.add(sourceIndex, new ArrayList<Object>());
                objects.add(targetIndex, new ArrayList<Object>());
                objects.add(atiIndex, new ArrayList<Object>());
                objects.get(sourceIndex).add(sourceTIs[i]);
                objects.get(targetIndex).add(targetTIs[i]);
                objects.get(atiIndex).add(attributeIdentifiers);
                ibaMap.put(copyOver, objects);
            }
            // Keeps mappedAssociationsList in step with sourceTIs, matching the empty entry added
            // for skipped sources.
            mappedAssociationsList.add(associations.toArray(new AssociationTypeIdentifier[associations.size()]));
        }
        // Attribute values are set on the in-memory target instances first; nothing is persisted
        // until the save loop.
        processAttributes(sourceTIs, targetTIs, ibaMap, data.context);
        // Runs for every pair whatever the property says. It replaces the target's classification
        // attributes with the source's.
        processAllClassifications(sourceTIs, targetTIs);

        // Association copying works on persisted objects, not on the type instances, so it happens
        // independently of saveTargetTI.
        if (data.copyOverAssociations) {
            processAllAssociations(sourceTIs, targetTIs, referenceTIs, mappedAssociationsList, data);
        }

        // Persists each target type instance separately, including the NEW and DELETED states set
        // above.
        if (data.saveTargetTI) {
            for (int i = 0; i < targetTIs.length; i++) {
                CommandHelper.save(targetTIs[i]);
            }
        }
    }

    /**
     * Parse the input string representing the property value into the individual attributes.
     * The attributes are expected to be separated by the delimiter specified in 
     * {@link AssociativityProperties#copyOverDelimeter}. Entries containing a source/target mapping,
     * separated by the delimiter specified in 
     * {@link AssociativityProperties#copyOverSourceTargetAttributeDelimeter}, are skipped.
     * @param copyOverPropertyValue
     * @return the trimmed, non-empty attribute names without a mapping.
     * @throws NullPointerException if the input is null.
     */
    private static String[] tokenizeCopyOverPropertyValue(String copyOverPropertyValue) {
        // Collects the kept tokens in property order, so attribute order follows the property
        // value.
        List<String> listOfTokens = new ArrayList<String>();
        // Pattern.split drops trailing empty strings, so a trailing delimiter adds no token, while
        // an empty input yields one empty token that is skipped below.
        String[] tokens = commaDelimiter.split(copyOverPropertyValue);
        
        //Keep only entries without a mapping, with the whitespace stripped
        for (String token : tokens) {           
            // A token ending in the mapping delimiter splits into one element, because trailing
            // empties are dropped, so it is kept as a plain name.
            String[] sSt = mappingDelimiter.split(token);
            
            // Two or more parts mean a source/target mapping, which is skipped. The token is kept
            // only when no mapping delimiter splits it.
            if (sSt.length == 1) {
                String source = sSt[sourceIndex].trim();
                if (!source.isEmpty()) {
                    listOfTokens.add(source);
                }
            }
        }
        // An empty array is possible, and the caller's loop then adds nothing.
        return listOfTokens.toArray(new String[listOfTokens.size()]);
    }
    
    /**
     * @see com.lorlevik.core.foundation.associativity.CopyOverDelegate#copyOver(TypeInstance[], TypeInstance[], String, boolean, boolean)
     */
    @Override
    public void copyOver(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, String form, boolean saveTargetTI, boolean copyOverAssociations) throws WTException {
        // Null reference instances mean ChoiceMappable options are overwritten without first
        // deleting options against a reference.
        copyOver(sourceTIs, targetTIs, null, form, saveTargetTI, copyOverAssociations);
    }

    /**
     * Copies the mapped attribute values from the source to the target type instances.
     * @param sourceTIs
     * @param targetTIs
     * @param mapOfValues
     * @param form
     * @throws WTException
     */
    private void processAttributes(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, HashMap<String, ArrayList<ArrayList<Object>>> mapOfValues, String form) throws WTException {
        // Handles one group per distinct property value. All sources in a group share one
        // attribute identifier array.
        for (Iterator<String> iterator = mapOfValues.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();

            ArrayList<ArrayList<Object>> value = mapOfValues.get(key);

            ArrayList<Object> sourceTypeInstances = value.get(sourceIndex);
            ArrayList<Object> targeTypeInstances = value.get(targetIndex);
            // Each group holds a single identifier array at atiIndex, so element 0 is the only
            // entry.
            AttributeTypeIdentifier[] atIdentifiers = (AttributeTypeIdentifier[]) value.get(atiIndex).get(0);
            // The same spec is used for both sides, so source and target instances are loaded with
            // the same attributes.
            AttributeContainerSpec spec = new AttributeContainerSpec(atIdentifiers);
            TypeInstance[] sourceTypeInstanceArray = sourceTypeInstances.toArray(new TypeInstance[sourceTypeInstances.size()]);
            TypeInstance[] targetTypeInstanceArray = targeTypeInstances.toArray(new TypeInstance[targeTypeInstances.size()]);
            // Returns refreshed instances that the loop below merges back into the caller's
            // objects by position. The order must therefore match the input lists.
            sourceTypeInstanceArray = AssociativityHelper.updateTypeInstance(sourceTypeInstanceArray, spec, null);
            targetTypeInstanceArray = AssociativityHelper.updateTypeInstance(targetTypeInstanceArray, spec, null);
            // The values are merged into the caller's original instances, so changes made through
            // sourceTypeInstance and targetTypeInstance are visible to the caller and to the later
            // save.
            for (int i = 0; i < sourceTypeInstanceArray.length; i++) {
                TypeInstance sourceTypeInstance = (TypeInstance) sourceTypeInstances.get(i);
                TypeInstance targetTypeInstance = (TypeInstance) targeTypeInstances.get(i);
                // Merging rather than replacing keeps the caller's references valid while adding
                // the freshly loaded attribute values.
                sourceTypeInstance.merge(sourceTypeInstanceArray[i]);
                targetTypeInstance.merge(targetTypeInstanceArray[i]);

                // Each identifier is handled on its own. Instance-based ones may hold many values,
                // while the others copy at most one value.
                for (int z = 0; z < atIdentifiers.length; z++) {
                    AttributeIdentifier[] sourceATIDs = sourceTypeInstance.getAttributeIdentifiers(atIdentifiers[z]);
                    // An empty source clears instance-based values on the target. Single-valued
                    // target attributes are left untouched in this case.
                    if(sourceATIDs == null || sourceATIDs.length == 0) {
                        //If there are no source values and the ATI is instance-based,
                        //delete the instance-based attributes from the target type instance
                        if (atIdentifiers[z] instanceof InstanceBasedAttributeTypeIdentifier) {
                            AttributeIdentifier[] targetATIs = targetTypeInstance.getAttributeIdentifiers(atIdentifiers[z]);
                            for (int q = 0; q < targetATIs.length; q++) {
                                targetTypeInstance.setState(targetATIs[q], State.DELETED);
                            }
                        }
                    }
                    else {
                        // Instance-based attributes are replaced as a whole: all target values are
                        // marked DELETED and each source value is added under a new identifier.
                        if (atIdentifiers[z] instanceof InstanceBasedAttributeTypeIdentifier) {
                            AttributeIdentifier[] targetATIs = targetTypeInstance.getAttributeIdentifiers(atIdentifiers[z]);
                            for (int q = 0; q < targetATIs.length; q++) {
                                targetTypeInstance.setState(targetATIs[q], State.DELETED);
                            }
                            AttributeIdentifier[] sourceAttrIds = sourceATIDs;
                            // Creates a new identifier for each source value. For example, three
                            // source values give three NEW entries on the target, whatever count
                            // the target had before.
                            AttributeIdentifier[] newAttrIds = new AttributeIdentifier[sourceAttrIds.length];
                            for (int q = 0; q < sourceAttrIds.length; q++) {
                                Object objValue = sourceTypeInstance.get(sourceAttrIds[q]);
                                // Builds the identifier with the target's instance identifier, so
                                // the value belongs to the target rather than to the source.
                                newAttrIds[q] = atIdentifiers[z].newAttributeIdentifier((TypeInstanceIdentifier) targetTypeInstance.getIdentifier());
                                targetTypeInstance.put(newAttrIds[q], objValue);
                                targetTypeInstance.setState(newAttrIds[q], State.NEW);
                            }
                        } else {
                            // Only the first source value is copied for single-valued attributes;
                            // any further values are ignored.
                            AttributeIdentifier sourceAI = sourceATIDs[0];
                            Object valueSource = sourceTypeInstance.get(sourceAI);

                            // Finds or creates the target's single identifier for this attribute
                            // type.
                            AttributeIdentifier targetAI = TypeInstanceHelper.acquireSingleAttributeIdentifier(targetTypeInstance, atIdentifiers[z]);
                            if (sourceAI instanceof AssociationIdentifier) {
                                // For associations, the source's identifier is re-rooted onto the
                                // target's root context, so the value lands under the target.
                                targetAI = ((AssociationIdentifier) sourceAI).getWithNewContext(targetAI.getRootContext());
                            }
                            Object valueTarget = targetTypeInstance.get(targetAI);
                            // Replaces the target value when the two differ. A null source with a
                            // non-null target passes the identity check and the null test, so the
                            // target is set to null. Two equal non-null values are left alone.
                            if (valueSource != valueTarget && (valueSource == null || !valueSource.equals(valueTarget))) {
                                targetTypeInstance.purge(targetAI);
                                targetTypeInstance.put(targetAI, valueSource);
                                targetTypeInstance.setState(targetAI, State.NEW);
                            } else {
                                // An equal value still in DEFAULT state is marked NEW, giving it
                                // the same state as a replaced value.
                                if (((TypeInstance) targeTypeInstances.get(i)).getState(targetAI).equals(State.DEFAULT)) {
                                    ((TypeInstance) targeTypeInstances.get(i)).setState(targetAI, State.NEW);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param sourceTIs
     * @param targeTypeInstances
     * @param referenceTIs
     * @param mappedAssociationsList
     * @param data
     * @throws WTException
     */
    private void processAllAssociations(TypeInstance[] sourceTIs, TypeInstance[] targeTypeInstances, TypeInstance[] referenceTIs, ArrayList<AssociationTypeIdentifier[]> mappedAssociationsList, CopyOverHelper.CopyOverData data) throws WTException {

        //Build the source array of TypeInstanceIdentifiers
        TypeInstanceIdentifier[] sourceIds = new TypeInstanceIdentifier[sourceTIs.length];
        //Build the target array of TypeInstanceIdentifiers
        TypeInstanceIdentifier[] targetIds = new TypeInstanceIdentifier[sourceTIs.length];
        // Builds both identifier arrays from sourceTIs.length, so targets beyond the source count
        // are ignored.
        for(int i=0; i< sourceTIs.length; i++){
            sourceIds[i] = (TypeInstanceIdentifier) sourceTIs[i].getIdentifier();
            targetIds[i] = (TypeInstanceIdentifier) targeTypeInstances[i].getIdentifier();
        }

        //Refresh the source and target objects
        Persistable[] sourcePersistables = ServerCommandDelegateUtility.refresh(sourceIds);
        // Refreshed in one batch; entries correspond to targetIds, which follow source order.
        Persistable[] targetPersistables = ServerCommandDelegateUtility.refresh(targetIds);

        // Maps each association tail type to its loaded link class. Both processing passes read it
        // to navigate.
        HashMap<WCTypeIdentifier, Class<?>> destClasses = new HashMap<WCTypeIdentifier, Class<?>>();
        for (int i = 0; i < sourceTIs.length; ++i) {
            // A source that refresh could not return contributes no classes here, and both passes
            // skip it as well.
            if (sourcePersistables[i] == null) {
                continue;
            }
            // The index is safe because copyOver adds one array per source, empty or not.
            AssociationTypeIdentifier[] associationTypes = mappedAssociationsList.get(i);
            for (int p = 0; p < associationTypes.length; p++) {
                TypeIdentifier tailTypeIdentifier = associationTypes[p].getTail();
                Class<?> destClass = null;
                try {
                    // Only WCTypeIdentifier tails are loaded. Later passes check the same
                    // condition before reading the map, so lookups for other tails never happen.
                    if (tailTypeIdentifier instanceof WCTypeIdentifier) {
                        destClass = Class.forName(((WCTypeIdentifier) tailTypeIdentifier).getClassnameFromTypename());
                        destClasses.put((WCTypeIdentifier) tailTypeIdentifier, destClass);
                    }
                } catch (ClassNotFoundException e) {
                    throw new WTException(e);
                }
            }
        }
        
        // Generic link copying runs first. Build-rule links of parts and subclass-specific classes
        // are skipped there and left to processSpecificAssociations.
        processAssociations(sourceTIs, targeTypeInstances, referenceTIs, sourcePersistables, targetPersistables, mappedAssociationsList, destClasses);
        // Receives the same data so that subclasses overriding it can read the copy context.
        processSpecificAssociations(sourceTIs, targeTypeInstances, referenceTIs, sourcePersistables, targetPersistables, mappedAssociationsList, destClasses, data);
    }

    /**
     * Subclasses override this to return true for association classes they copy themselves
     * in processSpecificAssociations.
     * @param associationClass Class of the associaiton class
     * @return true if subclass implements specific copy behavior for this associationClass, false otherwise
     */
    protected boolean isSpecificAssociaiton(Class<?> associationClass){
        // The default claims no classes, so processAssociations copies every association except
        // build rules from WTPart sources.
        return false;
    }
    
    /**
     * Copies each source's mapped link associations onto the target at the same index. It handles
     * describe links, option links and CAD document links in their own ways, and all other links
     * through CopyFactory.copyRelationship.
     */
    protected void processAssociations(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, TypeInstance[] rtti, Persistable[] sourcePersistables, Persistable[] targetPersistables, ArrayList<AssociationTypeIdentifier[]> associations, HashMap<WCTypeIdentifier, Class<?>> destClasses) throws WTException {
        // Access checks are turned off for the whole copy and restored in the finally block, even
        // when copying throws.
        boolean oldEnforcement = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            // Shared across every source and association in this call, so each CAD document is
            // linked to only the first target that reaches it.
            HashSet<Persistable> copiedDocuments = new HashSet<>();
            for (int i = 0; i < sourceTIs.length; ++i) {
                AssociationTypeIdentifier[] associationTypes = associations.get(i);
                Persistable sourceObject = sourcePersistables[i];
                Persistable targetObject = targetPersistables[i];
                
                // Sources that could not be refreshed are skipped, along with all their
                // associations.
                if (sourceObject == null) {
                    continue;
                }
                
                for (int p = 0; p < associationTypes.length; p++) {
                    AssociationTypeIdentifier associationId = associationTypes[p];
                    TypeIdentifier tailTypeIdentifier = associationId.getTail();
                    String role = associationId.getRole();
                    if (tailTypeIdentifier instanceof WCTypeIdentifier) {
                        Class<?> destClass = destClasses.get(tailTypeIdentifier);
                        
                        // Subclass-claimed link classes are left to processSpecificAssociations.
                        if(isSpecificAssociaiton(destClass)){
                            //skip the association that need specific copy, it will be handled in processSpecificAssociations()
                            continue;
                        }   //EPMBuildRule of a WTPart source is handled in processSpecificAssociations()
                        // isAssignableFrom is true when destClass is EPMBuildRule or one of its
                        // supertypes. Those links of part sources are turned into describe links
                        // in processSpecificAssociations instead.
                        if ((sourceObject instanceof WTPart) && destClass.isAssignableFrom(EPMBuildRule.class)) 
                            continue ;
                        
                        // Navigates to link objects (the false argument) rather than other-side
                        // objects, so each element can be cast to a link.
                        QueryResult qr = PersistenceHelper.manager.navigate(sourceObject, role, destClass, false);
                        if (qr != null) {
                            WTSet cadDocs = null;
                            // For describe links, it collects the master references of the
                            // source's described documents so matching target links can be found
                            // below.
                            if (qr != null && destClass.isAssignableFrom(WTPartDescribeLink.class)) {
                                //Not done for WCPDM
                                if (!PartDocHelper.isWcPDMMethod()) {
                                    cadDocs = new WTHashSet();
                                    while(qr.hasMoreElements()) {
                                        WTPartDescribeLink describeLink = (WTPartDescribeLink) qr.nextElement();
                                        WTDocument document = (WTDocument) describeLink.getRoleBObject();
                                        cadDocs.add(document.getMasterReference());
                                    }
                                    // Rewinds the result after the scan so the copy loop below
                                    // sees every link again.
                                    qr.reset();
                                }
                            }

                            // Maps each role-B object already linked to the target to its link. It
                            // is used to skip duplicates.
                            HashMap<Object, BinaryLink> destRoleMap = new HashMap<Object, BinaryLink>();
                            // Uses the same role and link class on the target, which gives the
                            // target's existing links of this kind.
                            QueryResult qrDestn = PersistenceHelper.manager.navigate(targetObject, role, destClass, false);
                            // Collect the target's describe links to documents that the source
                            // is also described by; they are removed after copying
                            WTSet staleDescribeLinks = null;
                            // Runs only when the source scan above ran, since cadDocs is null
                            // otherwise.
                            if (destClass.isAssignableFrom(WTPartDescribeLink.class) && cadDocs != null) {
                                //Not done for WCPDM
                                if (!PartDocHelper.isWcPDMMethod()) {
                                    staleDescribeLinks = new WTHashSet();
                                    if (qrDestn != null) {
                                        while(qrDestn.hasMoreElements()) {
                                            WTPartDescribeLink describeLink = (WTPartDescribeLink) qrDestn.nextElement();

                                            WTDocument document = (WTDocument) describeLink.getRoleBObject();
                                            // A target link to a document whose master the source
                                            // also describes is marked for removal once the
                                            // source's links have been copied.
                                            if (cadDocs.contains(document.getMasterReference()))
                                                staleDescribeLinks.add(describeLink);
                                        }
                                        // Rewound so the destRoleMap loop below can read the same
                                        // result from the start.
                                        qrDestn.reset();
                                    }
                                }
                            }
                            // Option links of part sources go through the BOM option helper
                            // instead of being copied link by link.
                            if (sourceObject instanceof WTPart && destClass.isAssignableFrom(ChoiceMappableChoiceLink.class)) {
                                Vector<Object> oldOptions = qr.getObjectVectorIfc().getVector();
                                Vector<Object> newOptions = null;
                                // With reference instances, the reference object's options are
                                // loaded so removed options can be deleted from the target.
                                if (rtti != null) {
                                    TypeInstanceIdentifier rttiId = (TypeInstanceIdentifier)rtti[i].getIdentifier();
                                    Persistable rttiPersistable = ServerCommandDelegateUtility.refresh(rttiId);

                                    QueryResult options = PersistenceHelper.manager.navigate(rttiPersistable, role, destClass, false);
                                    // If the reference has no options, newOptions stays null and
                                    // only the source's choices are written.
                                    if (options.hasMoreElements()) {
                                        newOptions = options.getObjectVectorIfc().getVector();
                                    }
                                }
                                // Casts the target to ChoiceMappable, so the target object must
                                // implement it.
                                copyOverOptionsFromSourceToTarget(oldOptions, newOptions, (ChoiceMappable) targetObject);
                            } else {
                                // A null target leaves destRoleMap empty, so no link counts as
                                // already present.
                                if (targetObject != null) {
                                    while (qrDestn.hasMoreElements()) {
                                        BinaryLink b = (BinaryLink) qrDestn.nextElement();
                                        destRoleMap.put(b.getRoleBObject(), b);
                                    }
                                }
                                // Holds whether the last link that reached the copy step was a
                                // describe link; it decides whether stale links are deleted.
                                boolean isDescribeLink = false;
                                while (qr.hasMoreElements()) {
                                    BinaryLink link = (BinaryLink) qr.nextElement();
                                    Persistable roleB = link.getRoleBObject();
                                    // CAD documents on role B are copied at most once per call and
                                    // never when the target already links to them.
                                    if (roleB instanceof EPMDocument) {
                                        // Either check skips the document. For example, two
                                        // sources sharing one document link it only to the first
                                        // target processed.
                                        if (destRoleMap.keySet().contains(roleB) || copiedDocuments.contains(roleB))
                                            continue;
                                        
                                        // Uses the five-argument copyRelationship form, passing
                                        // the document as both the original and the copy together
                                        // with the target and the link.
                                        CopyFactory.copyRelationship((WTObject) roleB, (WTObject) roleB, (WTObject) targetObject, link, role);
                                        copiedDocuments.add(roleB);
                                        continue;
                                    }
                                    // Reassigned for each non-CAD link, so the final value
                                    // reflects the last such link in the result.
                                    isDescribeLink = link instanceof WTPartDescribeLink;
                                    // An existing target link is skipped only when isWcPDMMethod
                                    // is true. Otherwise the link is copied again, and matching
                                    // describe links are deleted afterwards.
                                    if (destRoleMap.keySet().contains(roleB)) {
                                        //Already linked objects are not copied again for WCPDM
                                        if (PartDocHelper.isWcPDMMethod()) {
                                            continue;
                                        }
                                    }
                                    // Copies the source's link onto the target for the same role.
                                    CopyFactory.copyRelationship((WTObject) sourceObject, (WTObject) targetObject, link, role);
                                    
                                }
                                // Remove the collected describe links of the target
                                if (isDescribeLink && staleDescribeLinks != null && !staleDescribeLinks.isEmpty()) {
                                    //Not done for WCPDM
                                    if (!PartDocHelper.isWcPDMMethod()) {
                                        // Deletes in one batch, after all copies, so the target
                                        // ends up with the newly copied links.
                                        PersistenceHelper.manager.delete(staleDescribeLinks);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // Restores the access enforcement state that was in effect before this method ran.
            SessionServerHelper.manager.setAccessEnforced(oldEnforcement);
        }
    }
    
    /**
     * For source parts with EPMBuildRule associations, links the associated CAD documents to the
     * target parts with EPMDescribeLinks and copies the source's representation to the target.
     */
    protected void processSpecificAssociations(TypeInstance[] sourceTIs, TypeInstance[] targetTIs, TypeInstance[] rtti, Persistable[] sourcePersistables, Persistable[] targetPersistables, ArrayList<AssociationTypeIdentifier[]> associations, HashMap<WCTypeIdentifier, Class<?>> destClasses, CopyOverHelper.CopyOverData data) throws WTException {
        // As in processAssociations, access checks are off for the whole pass and restored in the
        // finally block.
        boolean oldEnforcement = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            // First pass: collects the part sources that have a mapped build-rule association, so
            // CAD documents can be fetched in one batched call.
            HashSet<Persistable> partSet = new HashSet<>();
            for (int i = 0; i < sourceTIs.length; ++i) {

                Persistable sourceObject = sourcePersistables[i];
                if (sourceObject == null) {
                    continue;
                }
                AssociationTypeIdentifier[] associationTypes = associations.get(i);
                    for (int p = 0; p < associationTypes.length; p++) {
                        AssociationTypeIdentifier associationId = associationTypes[p];
                        TypeIdentifier tailTypeIdentifier = associationId.getTail();
                        if (tailTypeIdentifier instanceof WCTypeIdentifier) {
                            Class<?> destClass = destClasses.get(tailTypeIdentifier);

                            if (sourceObject instanceof WTPart && destClass.isAssignableFrom(EPMBuildRule.class)) {
                                partSet.add(sourceObject);
                            }
                        }
                    } 
            }

            // Stays null when no source qualifies, and the second pass then does nothing.
            WTKeyedMap cadMap = null;
            if (!partSet.isEmpty()) {
                WTArrayList arrayList = new WTArrayList(partSet);
                // Returns the associated CAD documents keyed by part. The second pass reads the
                // entry for each source part.
                cadMap = PartDocHelper.service.getAssociatedCADDocuments(arrayList);
            }

            // Shared across all sources, so each CAD document gets a describe link to only the
            // first target that reaches it.
            HashSet<EPMDocument> copiedCadDocSet = new HashSet<>();
            for (int i = 0; i < sourceTIs.length; ++i) {
                AssociationTypeIdentifier[] associationTypes = associations.get(i);
                Persistable sourceObject = sourcePersistables[i];
                Persistable targetObject = targetPersistables[i];
                if (sourceObject == null) {
                    continue;
                }
                
                for (int p = 0; p < associationTypes.length; p++) {
                    AssociationTypeIdentifier associationId = associationTypes[p];
                    TypeIdentifier tailTypeIdentifier = associationId.getTail();
                    String role = associationId.getRole();
                    if (tailTypeIdentifier instanceof WCTypeIdentifier) {
                        Class<?> destClass = destClasses.get(tailTypeIdentifier);
                        QueryResult qr = PersistenceHelper.manager.navigate(sourceObject, role, destClass, false);
                        if (qr != null) {

                            // Repeats the first pass's test, so only part sources with a
                            // build-rule association are linked.
                            if (sourceObject instanceof WTPart && destClass.isAssignableFrom(EPMBuildRule.class)) {
                                if (cadMap != null && !cadMap.isEmpty()) {
                                    WTHashSet describeLinkSet = new WTHashSet();
                                    Object obj = null;
                                    Persistable ve = sourceObject;
                                    // Reads the CAD documents for this source. Every part in
                                    // partSet was passed to the batched call above.
                                    Iterator it = ((WTCollection) cadMap.get(ve)).persistableIterator();
                                    while (it.hasNext()) {
                                        obj = it.next();
                                        if (obj instanceof EPMDocument) {
                                            // Documents already linked to an earlier target in
                                            // this call are skipped.
                                            if (copiedCadDocSet.contains(obj))
                                                continue;

                                            // Links the target part to the source's CAD document.
                                            // The cast requires the target to be a WTPart.
                                            EPMDescribeLink link = EPMDescribeLink.newEPMDescribeLink((WTPart) targetObject, (EPMDocument) obj);

                                            describeLinkSet.add(link);
                                            copiedCadDocSet.add((EPMDocument) obj);
                                        }
                                    }
                                    if (!describeLinkSet.isEmpty()) {
                                        // Saves all of this source's new describe links in one
                                        // call before the representation is copied.
                                        PersistenceHelper.manager.save(describeLinkSet);
                                        Representable sourcePartPublishedTo = null;
                                        // The source's representation is read only after new links
                                        // were saved.
                                        Representation representation = PublishUtils.getRepresentation(sourceObject);
                                        // With no representation on the source, the loop moves to
                                        // the next association and no image is copied.
                                        if (representation == null)
                                            continue;
                                        sourcePartPublishedTo = (Representable) targetObject;
                                        DerivedImage derivedImage = (DerivedImage) representation;
                                        // Copies the source's representation onto the target. The
                                        // three false flags are passed exactly as shown.
                                        RepUpdateUtils.copyDerivedImage(derivedImage, sourcePartPublishedTo, false, false, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // Restores the caller's access enforcement state.
            SessionServerHelper.manager.setAccessEnforced(oldEnforcement);
        }
    }

    /**
     * Copy over options from a source ChoiceMappable to a target ChoiceMappable. If reference
     * options are given, they are first compared with the source options and options are deleted
     * from the target ChoiceMappable. Then the option choices of the source are written to the
     * target ChoiceMappable.
     * 
     * @param oldOptions
     *            source options
     * @param newOptions
     *            reference options, may be null
     * @param downstreamChoiceMappable
     *            the choice mappable to which options and choices need to be copied over
     * @throws WTException
     */
    protected void copyOverOptionsFromSourceToTarget(Vector<Object> oldOptions, Vector<Object> newOptions, ChoiceMappable downstreamChoiceMappable) throws WTException {
        // Deletion against the reference happens first, so the overwrite below works on the
        // reduced target.
        if (newOptions != null) {
            BOMOptionHelper.compareUpstreamsAndDeleteOptionsFromDownstreamChoiceMappable(newOptions, oldOptions, downstreamChoiceMappable);
        }

        // Converts the source options to option-to-choices maps and overwrites the target's
        // choices; the true flag is passed through to the helper.
        BOMOptionHelper.overwriteNewOptionChoicesToDownstreamChoiceMappable(BOMOptionHelper.getOptionToChoicesMaps(oldOptions), downstreamChoiceMappable, true);
    }

    /**
     * Process all classifications for copying over. This method will use the SCA: ALL_CLASSIFICATION_IBAS on the target to decide what IBAs 
     * need to be removed and than will copy all classification IBAs from source to the target
     * @param sourceTI
     * @param targetTI
     * @throws WTException
     */
    private void processAllClassifications(TypeInstance[] sourceTI, TypeInstance[] targetTI) throws WTException {
        // Loops over sourceTI.length, so targetTI must be at least as long.
        for (int j = 0; j < sourceTI.length; j++) {
            TypeIdentifier tiType = (TypeIdentifier) ((TypeInstanceIdentifier) targetTI[j].getIdentifier()).getDefinitionIdentifier();
            // Uses the target's own type, so the classification attributes removed are those
            // defined for the target type.
            AttributeTypeIdentifier tiDisabledClassAtt = (AttributeTypeIdentifier) MetaDataHelper.buildIdentifierFromString("SCA|ALL_CLASSIFICATION_IBAS", tiType);
            AttributeIdentifier[] ids = targetTI[j].getAttributeIdentifiers(tiDisabledClassAtt);

            // Each value is a set of classification attribute types, and every target value of
            // those types is marked DELETED.
            for (AttributeIdentifier id : ids) {
                Object value = targetTI[j].get(id);
                if (value != null && (value instanceof AttributeTypeIdentifierSet)) {
                    Iterator<?> iter = ((AttributeTypeIdentifierSet) value).iterator();
                    while (iter.hasNext()) {
                        Object o = iter.next();
                        if (o != null && (o instanceof AttributeTypeIdentifier)) {
                            AttributeIdentifier[] aIds = targetTI[j].getAttributeIdentifiers((AttributeTypeIdentifier) o);
                            for (AttributeIdentifier a : aIds) {
                                // Values are only marked DELETED, not removed; they are deleted
                                // when the target instance is saved.
                                targetTI[j].setState(a, State.DELETED);
                            }
                        }
                    }
                }
            }

            // The second half reads the source's classification attribute set through the source's
            // own type.
            TypeIdentifier tiType1 = (TypeIdentifier) ((TypeInstanceIdentifier) sourceTI[j].getIdentifier()).getDefinitionIdentifier();
            AttributeTypeIdentifier tiDisabledClassAtt1 = (AttributeTypeIdentifier) MetaDataHelper.buildIdentifierFromString("SCA|ALL_CLASSIFICATION_IBAS", tiType1);
            AttributeIdentifier[] ids1 = sourceTI[j].getAttributeIdentifiers(tiDisabledClassAtt1);

            for (AttributeIdentifier id : ids1) {
                Object value = sourceTI[j].get(id);
                if (value != null && (value instanceof AttributeTypeIdentifierSet)) {
                    Iterator<?> iter = ((AttributeTypeIdentifierSet) value).iterator();
                    while (iter.hasNext()) {
                        Object o = iter.next();
                        if (o != null && (o instanceof AttributeTypeIdentifier)) {
                            AttributeIdentifier[] aIds = sourceTI[j].getAttributeIdentifiers((AttributeTypeIdentifier) o);
                            for (AttributeIdentifier a : aIds) {
                                // Each copied value gets a new identifier on the target and is
                                // marked NEW. For example, two source values of one type give two
                                // NEW target entries.
                                TypeInstanceIdentifier tii = (TypeInstanceIdentifier) targetTI[j].getIdentifier();
                                // Built from the source's attribute type, so a target whose type
                                // lacks that attribute still receives it here.
                                AttributeIdentifier newAtti = ((AttributeTypeIdentifier) o).newAttributeIdentifier(tii);
                                targetTI[j].put(newAtti, sourceTI[j].get(a));
                                targetTI[j].setState(newAtti, State.NEW);

                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the copy over property value for the type, looking first for a container specific
     * property, then for a type specific one, and then for the supertypes.
     * @param identifier
     * the source {@link TypeIdentifier}
     * @param context
     * the form value 
     * @param containerClassName
     *            the simple class name of the container, with a leading dot
     * @param containerName
     *            the name of the container
     * @param prefixCopyOverProerty
     *            the property prefix
     * @param properties
     *            the properties to look up
     * @return the property value, or null if none is found
     */
    protected String getCopyOverProperties(TypeIdentifier identifier, String context, String containerClassName, String containerName, String prefixCopyOverProerty, Properties properties) {

        // Any exception during lookup or supertype resolution is printed and turned into a null
        // result.
        try {
            if (identifier == null) {
                return null;
            }
            // The identifier's string form must contain "|"; otherwise indexOf returns -1,
            // substring throws, and the method returns null.
            String s = identifier.toString();
            // Keeps the part from the first "|" and turns every "|" into ".". For example,
            // "X|a.b.C|d" becomes ".a.b.C.d", which supplies the dot after the context.
            String newS = s.substring(s.indexOf("|"), s.length()).replace("|", ".");
            // The most specific key, for example prefix + "revise" + ".a.b.C" + ".Lib" + "." +
            // "Main" when the container class is ".Lib" and the container name is "Main".
            String propName = prefixCopyOverProerty + context + newS + containerClassName + "." + containerName;
            String value = properties.getProperty(propName);
            // An empty or missing container-specific value falls back to the key without the
            // container.
            if (value == null || value.length() == 0) {
                propName = prefixCopyOverProerty + context + newS;
                value = properties.getProperty(propName);
            }
            // An empty type-level value is returned as is, not passed to the supertype, and the
            // caller then copies nothing for that source.
            if (value != null) {
                return value;
            }

            // Recurses up the type hierarchy. A null supertype ends it through the null check at
            // the top and returns null.
            TypeIdentifier supertype = TypedUtility.getSupertype(identifier);
            return getCopyOverProperties(supertype, context, containerClassName, containerName, prefixCopyOverProerty, properties);

        } catch (Exception e) {
            // The exception is printed, and null is returned so the caller skips copying for this
            // source.
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // Only the version number is written. The delegate keeps no other state to serialize.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Reads back exactly one long and accepts only the current version.
        long stream_uid = input.readLong();
        if (stream_uid == EXTERNALIZATION_VERSION_UID) {
            return;
        }
        // Any other value is rejected, with the stream's and local versions shown in the message.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + stream_uid + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
    
    /**
     * Scans all constraints on the attribute, and a later matching constraint overwrites an
     * earlier one's result. Returns null when none matches.
     */
    private String getClassificationConstraintRuleData(AttributeDefinitionReadView attrView){
        String ruleData = null;
        // Casts through the raw Collection type to read the constraints as
        // ConstraintDefinitionReadView.
        Collection<ConstraintDefinitionReadView> constraints = (Collection<ConstraintDefinitionReadView>) (Collection) attrView.getAllConstraints();
        for(ConstraintDefinitionReadView constraint : constraints) {
            // Only basic constraints are examined; other constraint classes are ignored.
            if(constraint.getDefClassname().equals(LWCBasicConstraint.class.getName())){
                Serializable cRuleData = constraint.getRuleData();
                // The rule must be a classification rule whose data is a DiscreteSet. The null
                // check is covered by instanceof as well.
                if(EnumerationConstraintsHelper.isClassificationRule(constraint.getRule()) && cRuleData != null && cRuleData instanceof DiscreteSet){
                    DiscreteSet cDs = (DiscreteSet)cRuleData;
                    Object[] elements = cDs.getElements();
                    if(elements != null && elements.length > 0){
                        // Only the first element is used, and only when it is a String; other
                        // element types leave the result unchanged.
                        Object o = elements[0];
                        if(o instanceof String ){
                            ruleData = (String) o;
                        }
                    }
                }
            }
        }
        return ruleData;
    }
}
