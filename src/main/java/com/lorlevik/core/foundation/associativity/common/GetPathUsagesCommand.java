/*
 * Carries a path-usages request and its result as a serializable command: assembly and assembly
 * master identifiers, component ID path strings, navigation criteria, an attribute-retrieval flag,
 * an occurrence-mode flag and a raw HashMap result. The setters and getters only store and return
 * references, except that setNavigationCriteriaHolder also publishes the holder on the command
 * context. writeExternal and readExternal share a fixed order that opens with a version literal
 * and closes with the parent's locale.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Locale;

import wt.util.WTPropertyVetoException;

public class GetPathUsagesCommand extends AbstractEntityCommand implements Externalizable {
	/**
	 * Used by default serialization only; the externalized stream is checked against the separate
	 * literal in readExternal.
	 */
	private static final long serialVersionUID = -6138233442088667192L;
	private static final String CLASSNAME = GetPathUsagesCommand.class.getName();

    private TypeInstanceIdentifier[] assembly_tiis = null;
    private TypeInstanceIdentifier[] assembly_mstr_tiis = null;
    private NavigationCriteriaHolder navigationCriteriaHolder = null;
    private boolean bRetrieveAttr = false;
    /**
     * A raw HashMap with no key or value types declared; it is written as one object, so its
     * contents must be serializable.
     */
    private HashMap resultMap = null;
    private String[] cmp_id_paths = null;
    private boolean isOccurrenceMode = false;
    
	public GetPathUsagesCommand() {
    }
    
	// Externalizable methods
    public void writeExternal (ObjectOutput out) throws IOException {
    	// This literal must equal the one in readExternal, where it appears twice more, so
    	// changing it means changing every occurrence.
    	out.writeLong(3681630436501449194L);
        super.writeExternal(out);
        out.writeObject(assembly_tiis);
        out.writeObject(assembly_mstr_tiis);
        out.writeObject(navigationCriteriaHolder);
        out.writeBoolean(bRetrieveAttr);
        out.writeObject(resultMap);
        out.writeObject(cmp_id_paths);
        out.writeBoolean(isOccurrenceMode);
        // The locale is written after this class's fields and restored through setLocale, so the
        // parent keeps ownership of it.
        out.writeObject(getLocale());
    }
    
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	// check version UID
    	long version = in.readLong();
    	if (version != 3681630436501449194L) {
    		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" +
    				version + " local class externalizationVersionUID=" + 3681630436501449194L);
    	}
        super.readExternal(in);
        assembly_tiis = (TypeInstanceIdentifier[])in.readObject();
        assembly_mstr_tiis = (TypeInstanceIdentifier[])in.readObject();
        navigationCriteriaHolder = (NavigationCriteriaHolder)in.readObject();
        bRetrieveAttr = in.readBoolean();
        resultMap =(HashMap) in.readObject();
        cmp_id_paths = (String[])in.readObject();
        isOccurrenceMode = in.readBoolean();
        // If setLocale vetoes the value, the exception is printed and readExternal still returns
        // normally.
        try {
			setLocale((Locale)in.readObject());
		} catch (WTPropertyVetoException e) {
			e.printStackTrace();
		}
    }
	
    public void setComponentIDPaths (String[] in_paths) {
        cmp_id_paths = in_paths;
    }
    
    public String[] getComponentIDPaths () {
        return cmp_id_paths;
    }
    
    public void setAssemblyTIIs (TypeInstanceIdentifier[] in_list) {
        assembly_tiis = in_list;
    }

    public TypeInstanceIdentifier[] getAssemblyTIIs () {
        return assembly_tiis;
    }

    public void setAssemblyMasterTIIs (TypeInstanceIdentifier[] in_list) {
        assembly_mstr_tiis = in_list;
    }

    public TypeInstanceIdentifier[] getAssemblyMasterTIIs () {
        return assembly_mstr_tiis;
    }

    public void setResultMap (HashMap in_map) {
        resultMap = in_map;
    }

    public HashMap getResultMap () {
        return resultMap;
    }

    /**
     * Also passes the same holder, null included, to putOnCommandContext under
     * ACTIVE_NAVIGATION_CRITERIA_HOLDER.
     */
    public void setNavigationCriteriaHolder (NavigationCriteriaHolder nch) {
        navigationCriteriaHolder = nch;
        putOnCommandContext ("ACTIVE_NAVIGATION_CRITERIA_HOLDER", navigationCriteriaHolder);
    }

    public NavigationCriteriaHolder getNavigationCriteriaHolder () {
        return navigationCriteriaHolder;
    }

    /**
     * Always returns null, because the outcome is exchanged through resultMap.
     */
    public TypeInstance[] getResultList () {
        return null;
    }
    
    /**
     * getRetrieveAttributes reads this flag back, and nothing in this class acts on it.
     */
    public void setRetrieveAttributes (boolean b) {
        bRetrieveAttr = b;
    }

    public boolean getRetrieveAttributes () {
        return bRetrieveAttr;
    }

    /**
     * Defaults to false and is externalized right after cmp_id_paths.
     */
    public boolean isOccurrenceMode() {
    	return isOccurrenceMode;
    }
    
    public void setOccurrenceMode (boolean bOcc) {
    	isOccurrenceMode = bOcc;
    }
}
