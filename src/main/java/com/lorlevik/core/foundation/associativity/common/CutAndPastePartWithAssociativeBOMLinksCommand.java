/*
 * Carries the data of a command that cuts part paths and pastes them under a destination parent
 * path: the cut paths, the destination, downstream navigation criteria, and collections of link,
 * child, split-usage and old-to-new usage and occurrence identifiers. Fields are set and read
 * through plain accessors and cross process boundaries by externalization. Externalization writes
 * a version number first and rejects a stream written with any other.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wt.util.WTPropertyVetoException;

public class CutAndPastePartWithAssociativeBOMLinksCommand extends AbstractEntityCommand implements Externalizable
{
    private static final String CLASSNAME = CutAndPastePartWithAssociativeBOMLinksCommand.class.getName();
    /**
     * Written first and compared on read; a stream carrying any other value makes readExternal
     * throw InvalidClassException.
     */
    public static final long   EXTERNALIZATION_VERSION_UID = -5140246448996224947l;
    
    private AssociationIdentifier[] cutPartPathsAIs;
    private TypeInstanceIdentifier destinationParentPathTII = null;
    private NavigationCriteriaHolder downstreamNavigationCriteriaHolder;

    private List<AssociationIdentifier> linkAIs = null;
    private List<AssociationIdentifier> childAIs = null;
    private List<SplitUsageDataHolder> splitUsageDataHolderList = null;
    private Map<TypeInstanceIdentifier,TypeInstanceIdentifier> oldUsageToNewUsageTIIMap = null;
    private HashMap<TypeInstanceIdentifier,TypeInstanceIdentifier> allOccurrenceReplacements = null;

    
    /**
     * Always returns null, whatever state the command holds.
     */
    public TypeInstance[] getResultList() {
		return null;
	}
    
    @Override
    public void writeExternal(ObjectOutput oos) throws IOException {
        // The write order is the stream format: version, superclass state, then the eight fields.
        // readExternal must read in exactly this order, so adding or reordering a field means
        // changing both methods.
        oos.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(oos);
        oos.writeObject(cutPartPathsAIs);
        oos.writeObject(destinationParentPathTII);
        oos.writeObject(downstreamNavigationCriteriaHolder);
        oos.writeObject(linkAIs);
        oos.writeObject(childAIs);
        oos.writeObject(splitUsageDataHolderList);
        oos.writeObject(oldUsageToNewUsageTIIMap);
        oos.writeObject(allOccurrenceReplacements);
    }
    
    @Override
    public void readExternal(ObjectInput ois) throws IOException, ClassNotFoundException {
        // The version is checked before any other read, so an incompatible stream fails before any
        // field is assigned.
        long serialVersion = ois.readLong();
        if (serialVersion != EXTERNALIZATION_VERSION_UID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc " + "externalizationVersionUID=" + serialVersion
                    + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        else {
            super.readExternal(ois);
            cutPartPathsAIs = (AssociationIdentifier[]) ois.readObject();
            destinationParentPathTII = (TypeInstanceIdentifier) ois.readObject();
            downstreamNavigationCriteriaHolder = (NavigationCriteriaHolder) ois.readObject();
            // The generic casts are unchecked, so element types of the lists and maps are not
            // verified when read.
            linkAIs = (List<AssociationIdentifier>) ois.readObject();
            childAIs = (List<AssociationIdentifier>) ois.readObject();
            splitUsageDataHolderList = (List<SplitUsageDataHolder>) ois.readObject();
            oldUsageToNewUsageTIIMap = (Map<TypeInstanceIdentifier,TypeInstanceIdentifier>) ois.readObject();
            allOccurrenceReplacements = (HashMap<TypeInstanceIdentifier,TypeInstanceIdentifier>) ois.readObject();
        }
    }
    /**
     * Returns the stored map itself, so changes made by a caller change this command's state.
     */
    public HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> getAllOccurrenceReplacements() {
		return allOccurrenceReplacements;
	}

	public void setAllOccurrenceReplacements(
			HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allOccurrenceReplacements) {
		this.allOccurrenceReplacements = allOccurrenceReplacements;
	}

	public AssociationIdentifier[] getCutPartPathsAIs()
    {
        return cutPartPathsAIs;
    }

    public void setCutPartPathsAIs(AssociationIdentifier[] cutPartPathsAIs) throws WTPropertyVetoException
    {
        this.cutPartPathsAIs = cutPartPathsAIs;
    }

    public TypeInstanceIdentifier getDestinationParentPathTII()
    {
        return destinationParentPathTII;
    }

    public void setDestinationParentPathTII(TypeInstanceIdentifier destinationParentPathTII)
    {
        this.destinationParentPathTII = destinationParentPathTII;
    }

    public NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder()
    {
        return downstreamNavigationCriteriaHolder;
    }

    public void setDownstreamNavigationCriteriaHolder(NavigationCriteriaHolder downstreamNavigationCriteriaHolder) throws WTPropertyVetoException
    {
        this.downstreamNavigationCriteriaHolder = downstreamNavigationCriteriaHolder;
    }

    public List<AssociationIdentifier> getChildAIs()
    {
        return childAIs;
    }

    public void setChildAIs(List<AssociationIdentifier> childAIs)
    {
        this.childAIs = childAIs;
    }

    public List<AssociationIdentifier> getLinkAIs()
    {
        return linkAIs;
    }

    public void setLinkAIs(List<AssociationIdentifier> linkAIs)
    {
        this.linkAIs = linkAIs;
    }

    public List<SplitUsageDataHolder> getSplitUsageDataHolderList()
    {
        return splitUsageDataHolderList;
    }

    public void setSplitUsageDataHolderList(List<SplitUsageDataHolder> splitUsageDataHolderList)
    {
        this.splitUsageDataHolderList = splitUsageDataHolderList;
    }

    public Map<TypeInstanceIdentifier,TypeInstanceIdentifier> getOldUsageToNewUsageTIIMap() 
    {
		return oldUsageToNewUsageTIIMap;
	}

	public void setOldUsageToNewUsageTIIMap(Map<TypeInstanceIdentifier,TypeInstanceIdentifier> oldUsageToNewUsageTIIMap) 
	{
		this.oldUsageToNewUsageTIIMap = oldUsageToNewUsageTIIMap;
	}
}
