/*
 * Works out which attributes and associations are copied from a source object to a target, and
 * copies attribute values between type instances. getCopyOverProperties finds a configured
 * property value by building a key from a prefix, a context and the type path, then retrying on
 * supertypes. parseAndMapProperties splits that value into plain attribute identifiers and
 * binary-link association identifiers, and groups the source and target pairs under the value
 * string in an AttributesAndAssociationsToCopyOverMap. copyOverAttrUsingDefaultImpl loads
 * attributes on parallel source and target instances and writes the source values into the
 * targets. getExistingDocuments gathers EPMDocuments that a keyed map links to a part.
 */
package com.lorlevik.core.foundation.associativity;

import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.CreateOperationIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.UpdateOperationIdentifier;
import com.lorlevik.core.meta.common.impl.InstanceBasedAttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.NamedInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import wt.epm.EPMDocument;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.type.TypedUtility;
import wt.util.WTException;

public class CopyOverHelper {
	// Looks up the copy-over property for the type, falling back to its supertypes
	public static String getCopyOverProperties(TypeIdentifier source, String modifyContext, String sourceObType, String targetObType, String copyOverPropertyPrefix, Properties frameworkProperties) {
		// Any exception, including one thrown by a supertype lookup further down the recursion, is
		// printed and turns into a null result. A type string with no "|" makes the substring
		// start at -1, which throws and so also yields null.
		try {
			if (source == null) {
				return null;
			}
			String completeType = source.toString();
			// Keeps the text from the first "|" onward, pipe included, so that after the replace
			// "A|b|c" becomes ".b.c", which already starts with the separator.
			String typeName = completeType.substring(completeType.indexOf("|"), completeType.length());
			typeName = typeName.replace("|", ".");
			StringBuilder attrKey = new StringBuilder();
			// With prefix "p." and context "UPDATE", the type-only key reads "p.UPDATE.b.c".
			attrKey.append(copyOverPropertyPrefix).append(modifyContext).append(typeName);
			if (sourceObType != null && targetObType != null) {
				// The source and target suffix is added only when both are given, e.g.
				// "p.UPDATE.b.c.s.t".
				attrKey.append(DOT).append(sourceObType).append(DOT).append(targetObType);
			}
			// Search first with source target specific key
			String attrValue = frameworkProperties.getProperty(attrKey.toString());
			// An empty value from the specific key counts as missing, but an empty value from the
			// type-only key is returned as is and stops the climb.
			if (attrValue == null || attrValue.length() == 0) {
				// Search with type as key
				attrValue = frameworkProperties.getProperty(copyOverPropertyPrefix + modifyContext + typeName);
			}
			if (attrValue != null) {
				return attrValue;
			}
			// Recursion ends when a supertype yields a value or when there is no supertype left,
			// which returns null at the check at the top.
			return getCopyOverProperties(TypedUtility.getSupertype(source), modifyContext, sourceObType, targetObType, copyOverPropertyPrefix, frameworkProperties);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Compiled lazily by parseAndMapProperties, and tokenizeCopyOverPropertyValue depends on it
	 * already being set.
	 */
	private static Pattern COMMA_DELIMITER = null;
	private static final String DOT = ".";	

	/**
	 * Groups this source and target pair under the raw property string. Pairs with the same string
	 * share one attribute array, and the lists at SOURCEINDEX, TARGETINDEX and the two persistable
	 * indexes grow in step, so position i in each list describes the same pair.
	 */
	public static void parseAndMapProperties(TypeInstance sourceTI, TypeInstance targetTI, Persistable sourcePersistable, Persistable targetPersistable, String copyOverPropVal, AttributesAndAssociationsToCopyOverMap allAttributes) throws IllegalFormatException {
		if (COMMA_DELIMITER == null) {
			COMMA_DELIMITER = Pattern.compile(AssociativityProperties.copyOverDelimeter);
		}
		String[] tokens = CopyOverHelper.tokenizeCopyOverPropertyValue(copyOverPropVal);
		ArrayList<AssociationTypeIdentifier> atis = new ArrayList<AssociationTypeIdentifier>();
		ArrayList<AttributeTypeIdentifier> tempATIs = new ArrayList<AttributeTypeIdentifier>();
		for (String token : tokens) {
			if (token == null || token.trim().length() == 0) {
				continue;
			}
			// Get AttributeTypeIdentifier from the token and add it to the property table.
			AttributeTypeIdentifier ati = (AttributeTypeIdentifier) AssociativityHelper.getIdentifierFactory().get(token);
			if (ati instanceof AssociationTypeIdentifier) {
				AssociationTypeIdentifier linkType = (AssociationTypeIdentifier) ati;
				// Only associations whose tail descends from the binary link type are kept as
				// associations; any other association type is copied like a plain attribute.
				if (linkType.getTail().isDescendedFrom(AssociativityHelper.BINARY_LINK_TYPE_ID)) {
					atis.add(linkType);
				} else {
					tempATIs.add(ati);
				}

			} else {
				tempATIs.add(ati);
			}
		}
		AttributeTypeIdentifier[] atArray = tempATIs.toArray(new AttributeTypeIdentifier[tempATIs.size()]);
		// On a repeated property string the attribute array is not stored again, because it was
		// built from the same tokens the first time.
		if (allAttributes.allAttributesToCopyOver_SourcesAndTargetsAndAttributesMap.containsKey(copyOverPropVal)) {
			ArrayList<ArrayList<Object>> AllAttributes_SourcesAndTargetsAndAttributesList = allAttributes.allAttributesToCopyOver_SourcesAndTargetsAndAttributesMap.get(copyOverPropVal);
			AllAttributes_SourcesAndTargetsAndAttributesList.get(SOURCEINDEX).add(sourceTI);
			AllAttributes_SourcesAndTargetsAndAttributesList.get(TARGETINDEX).add(targetTI);
			AllAttributes_SourcesAndTargetsAndAttributesList.get(SOURCEPERSISTABLE).add(sourcePersistable);
			AllAttributes_SourcesAndTargetsAndAttributesList.get(TARGETPERSISTABLE).add(targetPersistable);
		} else {
			ArrayList<ArrayList<Object>> AllAttributes_SourcesAndTargetsAndAttributesList = new ArrayList<ArrayList<Object>>();
			// Adding by index works only because the five index constants run 0 to 4 and are added
			// in that order; any other order would throw IndexOutOfBoundsException.
			AllAttributes_SourcesAndTargetsAndAttributesList.add(SOURCEINDEX, new ArrayList<Object>());
			AllAttributes_SourcesAndTargetsAndAttributesList.add(TARGETINDEX, new ArrayList<Object>());
			AllAttributes_SourcesAndTargetsAndAttributesList.add(ATIINDEX, new ArrayList<Object>());
			AllAttributes_SourcesAndTargetsAndAttributesList.add(SOURCEPERSISTABLE, new ArrayList<Object>());
			AllAttributes_SourcesAndTargetsAndAttributesList.add(TARGETPERSISTABLE, new ArrayList<Object>());
			AllAttributes_SourcesAndTargetsAndAttributesList.get(SOURCEINDEX).add(sourceTI);
			AllAttributes_SourcesAndTargetsAndAttributesList.get(TARGETINDEX).add(targetTI);
			AllAttributes_SourcesAndTargetsAndAttributesList.get(ATIINDEX).add(atArray);
			AllAttributes_SourcesAndTargetsAndAttributesList.get(SOURCEPERSISTABLE).add(sourcePersistable);
			AllAttributes_SourcesAndTargetsAndAttributesList.get(TARGETPERSISTABLE).add(targetPersistable);
			allAttributes.allAttributesToCopyOver_SourcesAndTargetsAndAttributesMap.put(copyOverPropVal, AllAttributes_SourcesAndTargetsAndAttributesList);
		}
		// One array is appended on every call, even when it is empty, so this list gets exactly
		// one entry per call.
		allAttributes.associationsToCopyOverArrayList.add(atis.toArray(new AssociationTypeIdentifier[atis.size()]));
	}

	protected static final Pattern MAPPING_DELIMITER = Pattern.compile(AssociativityProperties.copyOverSourceTargetAttributeDelimeter);

	/**
	 * Keeps only tokens that the mapping delimiter does not split. With "=" as that delimiter, "a,
	 * b=c" yields ["a"]. Regex split drops trailing empties, so "b=" still counts as one part and
	 * yields "b", while "=b" gives two parts and is dropped.
	 */
	private static String[] tokenizeCopyOverPropertyValue(String copyOverPropVal) {
		List<String> tokenList = new ArrayList<String>();
		String tokens[] = CopyOverHelper.COMMA_DELIMITER.split(copyOverPropVal);
		for (String token : tokens) {
			String parts[] = CopyOverHelper.MAPPING_DELIMITER.split(token);
			if (parts.length == 1) {
				String part1 = parts[0].trim();
				if (!part1.isEmpty()) {
					tokenList.add(part1);
				}
			}
		}
		return tokenList.toArray(new String[tokenList.size()]);
	}

	/**
	 * The loop runs over sourceTIs.length, so targetTIs must be at least that long and paired by
	 * position. The variable named target holds the source instance and newTarget holds the
	 * target.
	 */
	public static void copyOverAttrUsingDefaultImpl(AttributeTypeIdentifier[] atis, TypeInstance[] sourceTIs, TypeInstance[] targetTIs) throws WTException {
		AttributeContainerSpec acs = new AttributeContainerSpec(atis);
		acs.setNextOperation(new UpdateOperationIdentifier());
		// One spec serves both loads: an update operation reads the existing source values, then a
		// create operation prepares the targets.
		TypeInstance[] sourcesInCopy = AssociativityHelper.updateTypeInstance(sourceTIs, acs, null /*variationSpec*/);

		acs.setNextOperation(new CreateOperationIdentifier());
		TypeInstance[] newTargets = AssociativityHelper.updateTypeInstance(targetTIs, acs, null /*variationSpec*/);

		for (int targetCount = 0; targetCount < sourceTIs.length; targetCount++) {
			TypeInstance target = sourceTIs[targetCount];
			TypeInstance newTarget = targetTIs[targetCount];
			// Merging the loaded instances back into the caller's objects lets the later get calls
			// see the loaded values.
			target.merge(sourcesInCopy[targetCount]);
			newTarget.merge(newTargets[targetCount]);
			for (int atiCount = 0; atiCount < atis.length; atiCount++) {
				AttributeIdentifier[] sourceAIsOfATI = target.getAttributeIdentifiers(atis[atiCount]);
				// When the source has no value for an attribute, the target is left as it was.
				if (sourceAIsOfATI == null || sourceAIsOfATI.length == 0) {
					continue;
				}
				if (atis[atiCount] instanceof InstanceBasedAttributeTypeIdentifier) {
					copyIBAsFromUpstream(sourceAIsOfATI, atis[atiCount], target, newTarget);
				} else {
					// upstream's value shall overwrite the downstream
					AttributeIdentifier sourceAI = sourceAIsOfATI[0];
					Object srcValue = target.get(sourceAI);
					AttributeIdentifier destAI = TypeInstanceHelper.acquireSingleAttributeIdentifier(newTarget, atis[atiCount]);
					// An association identifier is re-rooted on the target's context so that it
					// addresses the target rather than the source.
					if (sourceAI instanceof AssociationIdentifier) {
						destAI = ((AssociationIdentifier) sourceAI).getWithNewContext(destAI.getRootContext());
					}
					Object destValue = newTarget.get(destAI);
					// Skips the write when both values are null or equal. Otherwise the old target
					// value is purged and the new one is marked NEW.
					if (srcValue != destValue && !(srcValue != null && srcValue.equals(destValue))) {
						newTarget.purge(destAI);
						newTarget.put(destAI, srcValue);
						newTarget.setState(destAI, State.NEW);
					}
				}
			}
		}
	}

	/**
	 * Replaces rather than merges. If the target holds 2 values and the source holds 3, one of
	 * them under a NamedInstanceIdentifier, the 2 target values are marked DELETED and 2 new ones
	 * are added.
	 */
	public static void copyIBAsFromUpstream(AttributeIdentifier[] sourceAIsOfATI, AttributeTypeIdentifier ati, TypeInstance source, TypeInstance target) throws WTException {

		AttributeIdentifier[] destAIsOfATI = target.getAttributeIdentifiers(ati);

		// start with deleting all existing instance-based attributes on the target.
		for (int count = 0; count < destAIsOfATI.length; count++) {
			target.setState(destAIsOfATI[count], State.DELETED);
		}

		for (int count = 0; count < sourceAIsOfATI.length; count++) {
			// do not copy any instance-based attributes that are in a name space
			if (sourceAIsOfATI[count] != null && sourceAIsOfATI[count].getInstanceIdentifier() != null && sourceAIsOfATI[count].getInstanceIdentifier() instanceof NamedInstanceIdentifier) {
				continue;
			}

			Object sourceValue = source.get(sourceAIsOfATI[count]);
			// Each copied value gets a fresh identifier on the target instead of reusing the
			// source identifier.
			AttributeIdentifier ai = ati.newAttributeIdentifier((TypeInstanceIdentifier) target.getIdentifier());
			target.put(ai, sourceValue);
			target.setState(ai, State.NEW);
		}
	}

	public static final String CREATE = "CREATE";
	public static final String UPDATE = "UPDATE";

	public static final String prefixAssociativityCopyOverProperty = "com.lorlevik.windchill.associativity.copyOver.";

	/**
	 * Keys are raw property strings. Each value is a list of five lists laid out by the index
	 * constants below.
	 */
	public static class AttributesAndAssociationsToCopyOverMap {
		public HashMap<String, ArrayList<ArrayList<Object>>> allAttributesToCopyOver_SourcesAndTargetsAndAttributesMap = new HashMap<String, ArrayList<ArrayList<Object>>>();
		public ArrayList<AssociationTypeIdentifier[]> associationsToCopyOverArrayList = new ArrayList<AssociationTypeIdentifier[]>();
	}

	/**
	 * Every list except the one at ATIINDEX holds one entry per grouped pair; the ATIINDEX list
	 * holds the single shared AttributeTypeIdentifier array.
	 */
	public static final int SOURCEINDEX = 0;
	public static final int TARGETINDEX = 1;
	public static final int ATIINDEX = 2;
	public static final int SOURCEPERSISTABLE = 3;
	public static final int TARGETPERSISTABLE = 4;

	public static class CopyOverData {
		public boolean saveTargetTI = false;
		public boolean copyOverAssociations = false;
		public boolean isEquivalentLinkNew = false;
		public String context = null;

	}

	public static class DefaultCopyOverAttributeData extends CopyOverData {
		/**
		 * Copies only the four inherited fields; ati, sources and targets keep whatever they held.
		 */
		public void initialize(CopyOverData copyOverData) {
			saveTargetTI = copyOverData.saveTargetTI;
			copyOverAssociations = copyOverData.copyOverAssociations;
			isEquivalentLinkNew = copyOverData.isEquivalentLinkNew;
			context = copyOverData.context;
		}

		public AttributeTypeIdentifier ati = null;
		public Persistable[] sources = null;
		public Persistable[] targets = null;
	}

	
	/**
	 * Adds to docsList, creating it only when a document is found, so a null argument with nothing
	 * found comes back as null. Exceptions are printed, and the set built so far is returned.
	 */
	public static HashSet<EPMDocument> getExistingDocuments(Persistable childPart , HashSet<EPMDocument> docsList, WTKeyedMap describedByMap) {
		try {
			if (describedByMap != null && !describedByMap.isEmpty() && describedByMap.containsKey(childPart)) {
				// The map value is cast to WTCollection, and any entry that is not an EPMDocument
				// is ignored.
				WTCollection keys = ((WTCollection) describedByMap.get(childPart));
				Iterator<?> itr = keys.persistableIterator();
				while (itr.hasNext()) {
					Object obj = itr.next();
					if (obj != null && obj instanceof EPMDocument) {
						if (docsList == null) {
							docsList = new HashSet<EPMDocument>();
						}
						docsList.add((EPMDocument) obj);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return docsList;
	}
}
