/*
 * Holds navigation criteria, a process type and paired source and result lists for a command, and
 * externalizes them after the parent's state behind a version check. Setting the criteria holder
 * also publishes it on the command context, so it is visible beyond this object.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class IteratedNavigationCriteriaCommand extends AbstractEntityCommand  implements Externalizable 
{   
    private static final String CLASSNAME = IteratedNavigationCriteriaCommand.class.getName();

	private NavigationCriteriaHolder  navigationCriteriaHolder  = null;
	/**
	 * Opaque int with a default of 0, only stored and externalized.
	 */
	private int	 processType = 0;

	/**
	 * Left unset until setResultList is called, so getResultList returns null before then.
	 */
	private TypeInstance[] resultList;
	private TypeInstance[] sourceList;
	
    
    static final long serialVersionUID = 1L;
    /**
     * Written first and compared on read; a different value on the stream aborts with
     * InvalidClassException before any field is read.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -5673532753946425325L;


    @Override
    public void writeExternal (ObjectOutput out) throws IOException {
    	out.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(out);
        
        out.writeObject(navigationCriteriaHolder);
        out.writeInt(processType);        
        // resultList goes before sourceList. Both are TypeInstance[], so swapping the order in
        // only one method would silently exchange the two arrays instead of failing a cast.
        out.writeObject(resultList);
        out.writeObject(sourceList);        
    }

    @Override
    public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException {
        // check version UID
        long version = in.readLong();

        if (version != EXTERNALIZATION_VERSION_UID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" +
                    version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }

        super.readExternal(in);

        navigationCriteriaHolder = (NavigationCriteriaHolder)in.readObject();
        processType = in.readInt();
        resultList = (TypeInstance[])in.readObject();
        sourceList = (TypeInstance[])in.readObject();        
    }

   
	public void setNavigationCriteriaHolder (NavigationCriteriaHolder navigationCriteriaHolder) {
		this.navigationCriteriaHolder = navigationCriteriaHolder;
        // Publishes the parameter, which is the value just stored, under
        // ACTIVE_NAVIGATION_CRITERIA_HOLDER.
        putOnCommandContext("ACTIVE_NAVIGATION_CRITERIA_HOLDER", navigationCriteriaHolder);		
	}
	
	public NavigationCriteriaHolder getNavigationCriteriaHolder() {
    	return navigationCriteriaHolder;
    }
    
    public void setProcessType (int processType) { 
		this.processType = processType;
	}
	
	public int getProcessType () {
		return processType;
	}
	
	public  void setResultList(TypeInstance[] resultList) {
		this.resultList = resultList;
	}
	
	public  TypeInstance[] getResultList() {
		return resultList;
	}
	
	public  void setSourceList (TypeInstance[] sourceList) {
		this.sourceList = sourceList;
	}

	public  TypeInstance[] getSourceList() {
		return sourceList;
	}
}
