/*
 * Carries the inputs and results of an equivalence-link lookup between parts as a serializable
 * command. It holds source part identifiers, downstream and upstream context identifiers,
 * navigation criteria for each side, several flags, a process type and a two-dimensional array of
 * equivalent results. Callers fill it through the setters, and setSource and
 * setNavigationCriteriaHolder also update state owned by the parent command: its source and its
 * command context. Single-value getters such as getDownstreamContext and getEquivalentResults
 * return the first element of their backing array, or null when that array is null or empty.
 * writeExternal and readExternal must handle the fields in the same order, behind a leading
 * version number.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.util.WTPropertyVetoException;

public class GetEquivalenceLinkCommand extends AbstractEntityCommand implements Externalizable {
    private static final String CLASSNAME = GetEquivalenceLinkCommand.class.getName();

    /**
     * Defaults to true and is only stored, returned and externalized here.
     */
    private boolean retrieveDownstream = true;
    /**
     * Source identifiers: setSource replaces this with a one-element array, and getSource builds
     * its result from element 0.
     */
    private TypeInstanceIdentifier[] sourcePartTIIs = null;
    /**
     * Set either as a whole array or, through setDownstreamContext, as a one-element array.
     */
    private TypeInstanceIdentifier[] downstreamContexts = null;
    private TypeInstanceIdentifier[] upstreamContexts = null;
    /**
     * The outer index selects a result group, and getEquivalentResults returns only group 0.
     */
    private TypeInstance[][] equivalentResults = null;
    private NavigationCriteriaHolder navigationCriteriaHolder = null;
    /**
     * Opaque to this class: it is stored and externalized as a plain int, with a default of 0.
     */
    private int processType = 0;
    private boolean onlyOtherSide = false;
    private boolean checkPreviousSourceIteration = false;
    /**
     * Kept separately from navigationCriteriaHolder and, unlike it, never placed on the command
     * context.
     */
    private NavigationCriteriaHolder otherSideNavigationCriteriaHolder = null;

    
    static final long serialVersionUID = 1L;
    /**
     * writeExternal writes this value first and readExternal compares against it, so a change to
     * the field layout needs a new value here for older streams to be rejected.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 4823025101752995347L;


    @Override
    public void writeExternal (ObjectOutput out) throws IOException {
    	// The version goes first so that readExternal can reject an incompatible stream before it
    	// reads anything else.
    	out.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(out);
        // ObjectOutput.writeObject ordering.
        out.writeBoolean(checkPreviousSourceIteration);
        // This sequence, not the declaration order, is the wire format, and readExternal reads the
        // same sequence, so any new field goes at the same position in both methods.
        out.writeObject(downstreamContexts);
        out.writeObject(equivalentResults);
        out.writeObject(navigationCriteriaHolder);
        out.writeInt(processType);
        out.writeBoolean(retrieveDownstream);
        out.writeBoolean(onlyOtherSide);
        out.writeObject(upstreamContexts);
        out.writeObject(sourcePartTIIs);
        out.writeObject(otherSideNavigationCriteriaHolder);
    }


    @Override
    public void readExternal (ObjectInput  in) throws IOException, ClassNotFoundException {
        // check version UID
        long version = in.readLong();

        // A mismatch raises InvalidClassException carrying both values before any field is
        // assigned.
        if (version != EXTERNALIZATION_VERSION_UID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" +
                    version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }

        super.readExternal(in);
        // ObjectInput.readObject ordering.
        checkPreviousSourceIteration = in.readBoolean();
        // If the stream holds an object of a different type at this position, the cast fails with
        // ClassCastException.
        downstreamContexts = (TypeInstanceIdentifier[])in.readObject();
        equivalentResults = (TypeInstance[][])in.readObject();
        navigationCriteriaHolder = (NavigationCriteriaHolder)in.readObject();
        processType = in.readInt();
        retrieveDownstream = in.readBoolean();
        onlyOtherSide =  in.readBoolean();
        upstreamContexts = (TypeInstanceIdentifier[])in.readObject();
        sourcePartTIIs = (TypeInstanceIdentifier[])in.readObject();
        otherSideNavigationCriteriaHolder = (NavigationCriteriaHolder)in.readObject();
    }


    public boolean isRetrieveDownstream() {
        return retrieveDownstream;
    }

    public void setRetrieveDownstream (boolean b) throws WTPropertyVetoException {
        retrieveDownstream = b;
    }

    public TypeInstanceIdentifier[] getSourcePartTIIs() {
        return sourcePartTIIs;
    }

    public void setSourcePartTIIs(TypeInstanceIdentifier[] tiis) {
        sourcePartTIIs = tiis;
    }

    /**
     * Returns null when no source identifiers are set. If the parent already holds a source whose
     * identifier equals sourcePartTIIs[0], that full instance is returned; otherwise a new
     * instance is built from the identifier alone, for example after setSourcePartTIIs has changed
     * element 0.
     */
    @Override
    public TypeInstance getSource() throws UnsupportedOperationException {
        // Getting source will always return the source part TII.
        if (sourcePartTIIs == null || sourcePartTIIs.length == 0) {
            return null;
        }
        if (super.getSource() != null && super.getSource().getIdentifier().equals(sourcePartTIIs[0])) {
            return super.getSource();
        }
        else {
            // A fresh instance is built on each call and is not stored back into the parent.
            return TypeInstanceFactory.newTypeInstance(sourcePartTIIs[0]);
        }
    }

    /**
     * ti must be non-null because its identifier is dereferenced and cast to
     * TypeInstanceIdentifier. Afterwards sourcePartTIIs holds exactly that one identifier, so any
     * earlier multi-element array is discarded.
     */
    @Override
    public void setSource (TypeInstance ti) throws UnsupportedOperationException, WTPropertyVetoException {
        // Call the super's implementation so we still have the entire source TypeInstance.
        super.setSource(ti);
        // Setting the source will always set the source part TIIs array to just reference the source.
        setSourcePartTIIs(new TypeInstanceIdentifier[]{(TypeInstanceIdentifier)ti.getIdentifier()});
    }

    public TypeInstanceIdentifier getDownstreamContext() {
        TypeInstanceIdentifier[] tii_arr = downstreamContexts;
        if (tii_arr == null || tii_arr.length == 0) {
            return null;
        }
        else {
            return tii_arr[0];
        }
    }

    public TypeInstanceIdentifier[] getDownstreamContexts () {
        return downstreamContexts;
    }

    /**
     * A null argument is ignored rather than clearing the contexts; setDownstreamContexts(null)
     * clears them.
     */
    public void setDownstreamContext (final TypeInstanceIdentifier ti) throws WTPropertyVetoException {
        if (ti != null) {
            downstreamContexts = new TypeInstanceIdentifier[] { ti };
        }
    }

    public void setDownstreamContexts (final TypeInstanceIdentifier[] tiis) throws WTPropertyVetoException {
        downstreamContexts = tiis;
    }

    public TypeInstanceIdentifier getUpstreamContext() {
        TypeInstanceIdentifier[] tii_arr = upstreamContexts;
        if (tii_arr == null || tii_arr.length == 0) {
            return null;
        }
        else {
            return tii_arr[0];
        }
    }

    public TypeInstanceIdentifier[] getUpstreamContexts() {
        return upstreamContexts;
    }

    /**
     * As with the downstream setter, null leaves the existing upstream contexts unchanged.
     */
    public void setUpstreamContext (final TypeInstanceIdentifier ti) throws WTPropertyVetoException {
        if (ti != null) {
            upstreamContexts = new TypeInstanceIdentifier[] { ti };
        }
    }

    public void setUpstreamContexts (final TypeInstanceIdentifier[] tiis) throws WTPropertyVetoException {
        upstreamContexts = tiis;
    }

    /**
     * Always returns null, because this command keeps its results in equivalentResults.
     */
    public TypeInstance[] getResultList() {
        return null;
    }
    
    /**
     * With results {{a,b},{c}} this returns {a,b}. A null or empty outer array gives null, while
     * an empty first group is returned as it is.
     */
    public TypeInstance[] getEquivalentResults() {
        TypeInstance[][]  results = equivalentResults;
        if (results == null || results.length == 0) {
            return null;
        }
        else {
            // Default is to use the first subarray.
            return results[0];
        }
    }


    public TypeInstance[][] getAllEquivalentResults() {
        return equivalentResults;
    }

    public void setAllEquivalentResults (final TypeInstance[][] equiv_arr) throws WTPropertyVetoException {
        equivalentResults = equiv_arr;
    }

    public NavigationCriteriaHolder getNavigationCriteriaHolder() {
        return navigationCriteriaHolder;
    }

    /**
     * Also passes the same value, null included, to putOnCommandContext under
     * ACTIVE_NAVIGATION_CRITERIA_HOLDER.
     */
    public void setNavigationCriteriaHolder (NavigationCriteriaHolder nch) {
        navigationCriteriaHolder = nch;
        putOnCommandContext("ACTIVE_NAVIGATION_CRITERIA_HOLDER", navigationCriteriaHolder);
    }
    
    public NavigationCriteriaHolder getOtherSideNavigationCriteriaHolder () {
        return otherSideNavigationCriteriaHolder;
    }

    /**
     * Unlike setNavigationCriteriaHolder, this setter leaves the command context untouched.
     */
    public void setOtherSideNavigationCriteriaHolder(NavigationCriteriaHolder onch) {
        otherSideNavigationCriteriaHolder = onch;
    }

    public int getProcessType() {
        return processType;
    }

    public void setProcessType (int pt) {
        processType = pt;
    }


    public boolean isOnlyOtherSide() {
        return onlyOtherSide;
    }

    public void setOnlyOtherSide (boolean bOtherSide) throws WTPropertyVetoException {
        onlyOtherSide = bOtherSide;
    }
    
    public boolean isCheckPreviousSourceIteration () {
        return checkPreviousSourceIteration;
    }
    
    public void setCheckPreviousSourceIteration (boolean bCheckPreviousSourceIteration) throws WTPropertyVetoException {
        checkPreviousSourceIteration = bCheckPreviousSourceIteration;
    }
}
