/*
 * Carries the inputs and results of a data-collection and validation step between upstream parts
 * and a downstream parent part. It holds arrays of upstream part identifiers, association paths
 * and navigation criteria, each with a single downstream counterpart, plus option flags, a paste
 * mode, an equivalence-link table filter, the current validation step and a map of results keyed
 * by validation name. The getters and setters store and return values as given, with no checks.
 * writeExternal writes a fixed version number, then the superclass state, then every field in a
 * set order. readExternal checks that number first and reads the fields back in exactly that
 * order, so the two methods must always be changed together.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.associativity.common.BTADataCollectionAndValidationHelper.BTAValdiationResult;
import com.lorlevik.core.foundation.associativity.common.BTADataCollectionAndValidationHelper.BTAValidationName;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

import wt.util.WTPropertyVetoException;

public class BTADataCollectionAndValidationCommand extends AbstractEntityCommand implements Externalizable
{

	/**
	 * Class name reported in the InvalidClassException when a stream's version number does not
	 * match.
	 */
	private static final String CLASSNAME = BTADataCollectionAndValidationCommand.class.getName();
	/**
	 * Upstream values are arrays and downstream values are single objects; nothing in this class
	 * checks that the upstream arrays have equal lengths or line up by index.
	 */
	private TypeInstanceIdentifier[] upstreamPartTIIs;
	private TypeInstanceIdentifier downstreamParentPartTII;
	private AssociationIdentifier[] upstreamPathsAIs;
	private AssociationIdentifier downstreamParentPathAI;
	private NavigationCriteriaHolder[] upstreamNavigationCriteriaHolders;
	private NavigationCriteriaHolder downstreamNavigationCriteriaHolder;	
	/**
	 * Flags are Boolean objects rather than primitives, so null stays distinct from false and
	 * survives writeObject and readObject unchanged.
	 */
	private Boolean createConsumptionLink;
	private Boolean skipConsumptionLinkValidations;
	private Boolean doValidationForLossOfOptionInfo;
	private Integer pasteAs;
	private AttributeContainerSpec equivalenceLinkTableFilter;
	/**
	 * The map is stored and serialized as whatever instance the caller supplies; this class never
	 * fills or reads it.
	 */
	private Map<BTAValidationName, BTAValdiationResult> validationResultMap;
	private BTAValidationName validationStep;


	@Override
	public void writeExternal( ObjectOutput oo ) throws IOException {

		// The version number goes first so that readExternal can reject a stream from an
		// incompatible layout before it reads any other data.
		oo.writeLong(3681630436501449194L);

		// Superclass state precedes this class's fields, and readExternal calls super.readExternal
		// at the same point in the stream.
		super.writeExternal(oo);
		oo.writeObject(upstreamPartTIIs);
		oo.writeObject(downstreamParentPartTII);
		oo.writeObject(upstreamPathsAIs);
		oo.writeObject(downstreamParentPathAI);
		oo.writeObject(upstreamNavigationCriteriaHolders);
		oo.writeObject(downstreamNavigationCriteriaHolder);
		oo.writeObject(createConsumptionLink);
		oo.writeObject(skipConsumptionLinkValidations);
		oo.writeObject(doValidationForLossOfOptionInfo);
		oo.writeObject(pasteAs);
		oo.writeObject(equivalenceLinkTableFilter);
		oo.writeObject(validationStep);
		oo.writeObject(validationResultMap);

	}


	@Override
	public void readExternal( ObjectInput oi ) throws IOException, ClassNotFoundException {

        // Must be the first read because writeExternal writes the version number before anything
        // else.
        long streamVersionUID = oi.readLong();

        // For example, a stream written with any other constant fails here, and none of this
        // object's fields are assigned.
        if (streamVersionUID != 3681630436501449194L)
        {
            throw new InvalidClassException(
                CLASSNAME,
                "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + streamVersionUID +
                " local class externalizationVersionUID=" + 3681630436501449194L
                );
        }
        else
        {
        	super.readExternal(oi);
    		// Each cast must match the type written by the writeObject call at the same position;
    		// reordering either side would raise ClassCastException or put values into the wrong
    		// fields.
    		upstreamPartTIIs = (TypeInstanceIdentifier[])oi.readObject();
    		downstreamParentPartTII =(TypeInstanceIdentifier)oi.readObject();
    		upstreamPathsAIs=(AssociationIdentifier[])oi.readObject();
    		downstreamParentPathAI=(AssociationIdentifier)oi.readObject();
    		upstreamNavigationCriteriaHolders=(NavigationCriteriaHolder[])oi.readObject();
    		downstreamNavigationCriteriaHolder=(NavigationCriteriaHolder)oi.readObject();
    		createConsumptionLink=(Boolean)oi.readObject();
    		skipConsumptionLinkValidations=(Boolean)oi.readObject();
    		doValidationForLossOfOptionInfo=(Boolean)oi.readObject();
    		pasteAs=(Integer)oi.readObject();
    		equivalenceLinkTableFilter=(AttributeContainerSpec)oi.readObject();
    		validationStep=(BTAValidationName)oi.readObject();
    		// readObject returns Object, so this cast is unchecked, and the map's key and value
    		// types are not verified at runtime.
    		validationResultMap=(Map<BTAValidationName,BTAValdiationResult>)oi.readObject();

        }

	}


	public TypeInstanceIdentifier[] getUpstreamPartTIIs() {
		return upstreamPartTIIs;
	}


	/**
	 * The array reference itself is stored, so later changes the caller makes to its elements are
	 * visible through this command.
	 */
	public void setUpstreamPartTIIs(TypeInstanceIdentifier[] upstreamPartTIIs) {
		this.upstreamPartTIIs = upstreamPartTIIs;
	}


	public TypeInstance[] getResultList() {
		return null;
	}

	public AssociationIdentifier[] getUpstreamPathsAIs() {
		return upstreamPathsAIs;
	}


	/**
	 * Declares WTPropertyVetoException although the body only assigns the field, so callers must
	 * still catch or declare it.
	 */
	public void setUpstreamPathsAIs(AssociationIdentifier[] upstreamPathsAIs) throws WTPropertyVetoException {
		this.upstreamPathsAIs = upstreamPathsAIs;
	}


	public NavigationCriteriaHolder[] getUpstreamNavigationCriteriaHolders() {
		return upstreamNavigationCriteriaHolders;
	}


	public void setUpstreamNavigationCriteriaHolders(NavigationCriteriaHolder[] upstreamNavigationCriteriaHolders) throws WTPropertyVetoException {
		this.upstreamNavigationCriteriaHolders = upstreamNavigationCriteriaHolders;
	}


	public AssociationIdentifier getDownstreamParentPathAI() {
		return downstreamParentPathAI;
	}


	public void setDownstreamParentPathAI(AssociationIdentifier downstreamParentPathAI) throws WTPropertyVetoException {
		this.downstreamParentPathAI = downstreamParentPathAI;
	}


	public TypeInstanceIdentifier getDownstreamParentPartTII() {
		return downstreamParentPartTII;
	}


	public void setDownstreamParentPartTII(TypeInstanceIdentifier downstreamParentPartTII) throws WTPropertyVetoException {
		this.downstreamParentPartTII = downstreamParentPartTII;
	}


	public NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder() {
		return downstreamNavigationCriteriaHolder;
	}


	public void setDownstreamNavigationCriteriaHolder(NavigationCriteriaHolder downstreamNavigationCriteriaHolder) throws WTPropertyVetoException {
		this.downstreamNavigationCriteriaHolder = downstreamNavigationCriteriaHolder;
	}


	public Map<BTAValidationName, BTAValdiationResult> getValidationResultMap() {
		return validationResultMap;
	}


	/**
	 * The map reference is kept as is, and the same instance is what writeExternal serializes.
	 */
	public void setValidationResultMap(Map<BTAValidationName, BTAValdiationResult> validationResultMap) {
		this.validationResultMap = validationResultMap;
	}


	public BTAValidationName getValidationStep() {
		return validationStep;
	}


	public void setValidationStep(BTAValidationName validationStep) {
		this.validationStep = validationStep;
	}

	public Boolean getCreateConsumptionLink() {
		return createConsumptionLink;
	}


	public void setCreateConsumptionLink(Boolean createConsumptionLink) {
		this.createConsumptionLink = createConsumptionLink;
	}
	
	public Boolean getSkipConsumptionLinkValidations() {
		return skipConsumptionLinkValidations;
	}


	public void setSkipConsumptionLinkValidations(Boolean skipConsumptionLinkValidations) {
		this.skipConsumptionLinkValidations = skipConsumptionLinkValidations;
	}

	
	public Boolean getDoValidationForLossOfOptionInfo() {
		return doValidationForLossOfOptionInfo;
	}
	public void setDoValidationForLossOfOptionInfo(Boolean doValidationForLossOfOptionInfo) {
		this.doValidationForLossOfOptionInfo = doValidationForLossOfOptionInfo;
	}


	public Integer getPasteAs() {
		return pasteAs;
	}


	/**
	 * Stored as an Integer that may be null; no range of values is checked here.
	 */
	public void setPasteAs(Integer pasteAs) {
		this.pasteAs = pasteAs;
	}


	public AttributeContainerSpec getEquivalenceLinkTableFilter() {
		return equivalenceLinkTableFilter;
	}


	public void setEquivalenceLinkTableFilter(AttributeContainerSpec equivalenceLinkTableFilter) {
		this.equivalenceLinkTableFilter = equivalenceLinkTableFilter;
	}

}
