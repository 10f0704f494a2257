/*
 * Holds arrays of type instances, strings, Boolean flags, navigation criteria, identifiers,
 * persistables and object references, plus one map and one boolean flag, as state of a command
 * bean that extends AbstractIterationEntityCommand. Each instance field has a getter and setter
 * pair that stores or returns the reference itself, so callers share arrays and maps with the
 * command. Serialization goes through Externalizable. writeExternal writes a fixed version long,
 * then the superclass state, then every field. readExternal checks that long before reading
 * anything else, then reads the fields back in the same sequence.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.vc.AbstractIterationEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;
import java.util.Set;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.vc.views.Variation2;

/**
 * Because the class is Externalizable, deserialization creates an instance through the public
 * no-argument constructor and then calls readExternal. Field initializers therefore run first, and
 * the stream values then replace them.
 */
public class NewBranchCommand extends AbstractIterationEntityCommand implements Externalizable {

    /**
     * Passed as the class name to InvalidClassException when the version long read from a stream
     * does not match.
     */
    private static final String CLASSNAME = NewBranchCommand.class.getName();

    private TypeInstance[] sourceTIs;
    private String[] viewStringValues;
    private String[] variation1StringValues;
    private String[] variation2StringValues;
    /**
     * Maps each identifier to a set of Variation2 values. In the stream it comes after all the
     * array fields and just before the trailing boolean.
     */
    Map<TypeInstanceIdentifier, Set<Variation2>> validAlternatesForNewBranch;
    private String[] folderStringValues;
    /**
     * The Boolean wrapper arrays below can hold null elements, which a primitive boolean[] cannot.
     */
    private Boolean[] duplicateStructures;
    private Boolean[] duplicateEquivalences;
    private Boolean[] processChildrenForDuplicateEquivalences;
    private NavigationCriteriaHolder downstreamNavigationCriteriaHolder;
    private NavigationCriteriaHolder[] upstreamNavigationCriteriaHolders;
    private TypeInstanceIdentifier[] containerReferenceTIIs;
    private TypeInstance[] resultTIs;
    private Persistable[] sources;
    private Persistable[] results;
    private ObjectReference[] newContainerRefs;
    /**
     * Starts as true on a newly constructed command. After readExternal it holds whatever boolean
     * was streamed.
     */
    protected boolean copyClassificationIBAs = true;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // This class checks this marker itself, apart from Java's serialVersionUID. readExternal
        // compares against its own copy of the same literal, so the two values must stay equal.
        long externalizationVersionUID = -2556678993397333920L;
        output.writeLong(externalizationVersionUID);
        // Superclass state sits between the marker and this class's fields, so readExternal must
        // call super.readExternal at the same point.
        super.writeExternal(output);
        // The stream layout follows the order of these writes, not the declaration order; folders,
        // for example, come before the variations. readExternal must read in the same sequence.
        output.writeObject(sourceTIs);
        output.writeObject(viewStringValues);
        output.writeObject(folderStringValues);
        output.writeObject(variation1StringValues);
        output.writeObject(variation2StringValues);
        output.writeObject(duplicateStructures);
        output.writeObject(duplicateEquivalences);
        output.writeObject(processChildrenForDuplicateEquivalences);
        output.writeObject(downstreamNavigationCriteriaHolder);
        output.writeObject(upstreamNavigationCriteriaHolders);
        output.writeObject(containerReferenceTIIs);
        output.writeObject(resultTIs);
        output.writeObject(sources);
        output.writeObject(results);
        output.writeObject(newContainerRefs);
        // Written as a single object, so every key and every Variation2 in its sets must be
        // serializable, or writeObject throws.
        output.writeObject(validAlternatesForNewBranch); 
        // Written as a primitive boolean, so it has to be read with readBoolean in the last
        // position.
        output.writeBoolean(copyClassificationIBAs);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long externalizationVersionUID = -2556678993397333920L;
        // The marker is read before anything else, so on a mismatch nothing from the superclass or
        // this class has been consumed when the exception is thrown.
        long incomingSUID = input.readLong();
        if(incomingSUID != externalizationVersionUID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + incomingSUID + " local class externalizationVersionUID=" + externalizationVersionUID);
        } else {
            super.readExternal(input);
            // Each cast expects the object type written at the same position by writeExternal. A
            // reordered stream fails here with ClassCastException.
            this.sourceTIs = (TypeInstance[]) input.readObject();
            this.viewStringValues = (String[]) input.readObject();
            this.folderStringValues = (String[]) input.readObject();
            this.variation1StringValues = (String[]) input.readObject();
            this.variation2StringValues = (String[]) input.readObject();
            this.duplicateStructures = (Boolean[]) input.readObject();
            this.duplicateEquivalences = (Boolean[]) input.readObject();
            this.processChildrenForDuplicateEquivalences = (Boolean[]) input.readObject();
            this.downstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) input.readObject();
            this.upstreamNavigationCriteriaHolders = (NavigationCriteriaHolder[]) input.readObject();
            this.containerReferenceTIIs = (TypeInstanceIdentifier[]) input.readObject();
            this.resultTIs = (TypeInstance[]) input.readObject();
            this.sources = (Persistable[]) input.readObject();
            this.results = (Persistable[]) input.readObject();
            this.newContainerRefs = (ObjectReference[]) input.readObject();
            // The cast is unchecked because of generic erasure. A map with other key or value
            // types passes here and only fails when its entries are used.
            this.validAlternatesForNewBranch = (Map<TypeInstanceIdentifier, Set<Variation2>>) input.readObject();
            this.copyClassificationIBAs = input.readBoolean();
        }
    }

    /**
     * Externalizable needs this public no-argument constructor. It leaves every field null except
     * copyClassificationIBAs, which is true.
     */
    public NewBranchCommand() {
    }

    /**
     * Returns the stored array itself, not a copy. Changes made by the caller appear in the
     * command and in any later writeExternal.
     */
    public TypeInstance[] getSourceTIs() {
        return this.sourceTIs;
    }

    /**
     * Stores the caller's array reference. Null is accepted, written to the stream as null, and
     * read back as null.
     */
    public void setSourceTIs(TypeInstance[] sourceTIs) {
        this.sourceTIs = sourceTIs;
    }

    public TypeInstance[] getResultTIs() {
        return this.resultTIs;
    }

    public void setResultTIs(TypeInstance[] resultTIs) {
        this.resultTIs = resultTIs;
    }

    public TypeInstanceIdentifier[] getContainerReferenceTIIs() {
        return this.containerReferenceTIIs;
    }

    public void setContainerReferenceTIIs(TypeInstanceIdentifier[] containerReferenceTIIs) {
        this.containerReferenceTIIs = containerReferenceTIIs;
    }

    public String[] getViewStringValues() {
        return this.viewStringValues;
    }

    /**
     * Returns the array set through setFolderStringValues.
     */
    public String[] getFolderStingValues() {
        return this.folderStringValues;
    }

    public String[] getVariation1StringValues() {
        return this.variation1StringValues;
    }

    public String[] getVariation2StringValues() {
        return this.variation2StringValues;
    }

    /**
     * Elements may be null because the array holds Boolean objects. Callers that unbox them must
     * handle that case.
     */
    public Boolean[] getDuplicateStructures() {
        return this.duplicateStructures;
    }

    public Boolean[] getDuplicateEquivalences() {
        return this.duplicateEquivalences;
    }

    public NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder() {
        return this.downstreamNavigationCriteriaHolder;
    }

    public NavigationCriteriaHolder[] getUpstreamNavigationCriteriaHolders() {
        return this.upstreamNavigationCriteriaHolders;
    }

    public void setViewStringValues(String[] viewStringValues) {
        this.viewStringValues = viewStringValues;
    }

    public void setFolderStringValues(String[] folderStringValues) {
        this.folderStringValues = folderStringValues;
    }

    public void setVariation1StringValues(String[] variation1StringValues) {
        this.variation1StringValues = variation1StringValues;
    }

    public void setVariation2StringValues(String[] variation2StringValues) {
        this.variation2StringValues = variation2StringValues;
    }

    public void setDuplicateStructures(Boolean[] duplicateStructures) {
        this.duplicateStructures = duplicateStructures;
    }

    public void setDuplicateEquivalences(Boolean[] duplicateEquivalences) {
        this.duplicateEquivalences = duplicateEquivalences;
    }

    public void setDownstreamNavigationCriteriaHolder(NavigationCriteriaHolder downstreamNavigationCriteriaHolder) {
        this.downstreamNavigationCriteriaHolder = downstreamNavigationCriteriaHolder;
    }

    public void setUpstreamNavigationCriteriaHolders(NavigationCriteriaHolder[] upstreamNavigationCriteriaHolders) {
        this.upstreamNavigationCriteriaHolders = upstreamNavigationCriteriaHolders;
    }

    public Persistable[] getSources() {
        return this.sources;
    }

    public void setSources(Persistable[] sources) {
        this.sources = sources;
    }

    public Persistable[] getResults() {
        return this.results;
    }

    public void setResults(Persistable[] results) {
        this.results = results;
    }

    public ObjectReference[] getNewContainerRefs() {
        return this.newContainerRefs;
    }

    public void setNewContainerRefs(ObjectReference[] newContainerRefs) {
        this.newContainerRefs = newContainerRefs;
    }

    /**
     * Pairs with setProcessChildrenForDuplicateEquivalences. Like the other Boolean arrays, it is
     * stored and returned by reference.
     */
    public Boolean[] getProcessChildrenForDuplicateEquivalences() {
        return this.processChildrenForDuplicateEquivalences;
    }

    public void setProcessChildrenForDuplicateEquivalences(Boolean[] processChildrenForDuplicateEquivalences) {
        this.processChildrenForDuplicateEquivalences = processChildrenForDuplicateEquivalences;
    }

    /**
     * Returns the live map that setvalidAlternatesForNewBranch stored. Edits to it are serialized
     * with the command.
     */
    public Map<TypeInstanceIdentifier, Set<Variation2>> getvalidAlternatesForNewBranch() {
        return this.validAlternatesForNewBranch;
    }

    public void setvalidAlternatesForNewBranch(Map<TypeInstanceIdentifier, Set<Variation2>> validAlternatesForNewBranch) {
        this.validAlternatesForNewBranch = validAlternatesForNewBranch;
    }

    public boolean isCopyClassificationIBAs() {
        return this.copyClassificationIBAs;
    }

    /**
     * Setting false before writeExternal carries false across serialization. Otherwise the default
     * is true.
     */
    public void setCopyClassificationIBAs(boolean copyClassificationIBAs) {
        this.copyClassificationIBAs = copyClassificationIBAs;
    }
}
