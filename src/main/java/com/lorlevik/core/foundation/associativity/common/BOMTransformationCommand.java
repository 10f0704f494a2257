/*
 * Holds the parameters and results of an entity command as plain fields, each behind a getter and
 * setter that store or return the reference without checks. writeExternal writes a long version
 * marker, then the superclass state, then all 22 of this class's instance fields in a fixed order.
 * readExternal reads them back in that same order, but only when the marker matches; otherwise it
 * throws before reading anything else. getCommandCopy assigns each of the same 22 fields into
 * another instance by reference. Because the write order, the read order and the copy list must
 * stay aligned, a new field has to be added in all three places.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.command.common.bean.entity.AbstractEntityCommand;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Externalizable means the object's state comes only from writeExternal and readExternal, so any
 * field left out of those methods is lost when the object is sent or stored.
 */
public class BOMTransformationCommand extends AbstractEntityCommand implements Externalizable
{
	/**
	 * Passed as the class name to InvalidClassException when readExternal rejects a stream.
	 */
	private static final String CLASSNAME = BOMTransformationCommand.class.getName();

	/**
	 * Still part of the serialized class descriptor under Externalizable, but it is separate from
	 * the marker that readExternal checks below.
	 */
	static final long serialVersionUID = 1L;
	/**
	 * Written as the first long of the external form and compared for exact equality on read, so
	 * changing this value makes every stream written before the change unreadable.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -5140246448996224947L;

	// results
	private TypeInstance[] resultTIList;
	/**
	 * Serialized second and copied by reference, so a caller that changes the list after setting
	 * it also changes what is written and copied.
	 */
	private List<String> alreadyExistingDownstreamPartsNameList;
	private List<TypeInstanceIdentifier> alreadyCopiedOverWTPartUsageLinksList;

	/**
	 * Declared as HashMap rather than Map, so its setter and getter only take or return HashMap
	 * instances.
	 */
	private HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allDownstreamOccurrenceReplacementsMap;
	private HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> allUpstreamOccurrenceReplacementsMap;

	// commandline params
	private boolean doCreateOccurrenceLinks;
	private NavigationCriteriaHolder downstreamNavigationCriteriaHolder;
	private TypeInstanceIdentifier downstreamParentPartTII;
	private AssociationIdentifier downstreamParentPathAI;
	/**
	 * Each value is a list of Integer, and the same list object is shared with any command filled
	 * by getCommandCopy.
	 */
	private HashMap<TypeInstanceIdentifier, ArrayList<Integer>> downstreamPartToUpstreamSelectionMap;
	private AttributeContainerSpec equivalenceLinkFilter;
	/**
	 * Meant to hold one of the three constants below, but the setter accepts any int; a new
	 * instance starts at 0, which equals DO_NOT_REUSE_UPSTREAM_USAGE.
	 */
	private int reuseUpstreamUsageMode;
	private NavigationCriteriaHolder[] upstreamNavigationCriteriaHolderList;
	private HashMap<TypeInstanceIdentifier, TypeInstance[]> upstreamPartToLinkReuseMap;
	private AssociationIdentifier[] upstreamPathsAIList;
	private TypeInstance[] userInputTIList;
	private String copyOverServiceName;

	/**
	 * The explicit null matches the default, so a fresh command and one read from a stream written
	 * with a null map look the same.
	 */
	private Map<TypeInstanceIdentifier, AssociationIdentifier[]> upstreamUsagesToKeepInDownstreamMap = null;
	private Map<String, String> partToInconsistentOptionsMap;
	private HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>> upstreamUsageLinkToDownstreamsInfoMap;
	private String partNamesLosingUsageOptionInfo = null;
	private AssociationIdentifier[] pathForReplaceAIList;

	/**
	 * Values for reuseUpstreamUsageMode; they travel as a plain int through writeInt and readInt,
	 * so their numbers must not change once streams exist.
	 */
	public static final int DO_NOT_REUSE_UPSTREAM_USAGE = 0;
	public static final int REUSE_UPSTREAM_USAGE_MOVE = 1;
	public static final int REUSE_UPSTREAM_USAGE_REPLACE = 2;

	/**
	 * Deserialization calls this public no-argument constructor first and then readExternal fills
	 * the fields, so it must stay public and free of required arguments.
	 */
	public BOMTransformationCommand()
	{
	}

	/**
	 * Stores the caller's array itself, not a copy, so getResult and getResultList reflect later
	 * edits to that array.
	 */
	public void setResultList(TypeInstance[] resultTIList)
	{
		this.resultTIList = resultTIList;
	}

	/**
	 * Returns the last element: for an array of length 3 it returns index 2. A null or zero-length
	 * array gives null instead of an exception.
	 */
	public TypeInstance getResult()
	{
		if (this.resultTIList != null && this.resultTIList.length > 0)
			return this.resultTIList[this.resultTIList.length - 1];
		return null;
	}
	
	/**
	 * Returns the internal array directly, so changes made through it alter this command's
	 * results.
	 */
	public TypeInstance[] getResultList()
	{
		return this.resultTIList;
	}

	public void setAlreadyExistingDownstreamPartsNameList(List<String> list)
	{
		this.alreadyExistingDownstreamPartsNameList = list;
	}

	public List<String> getAlreadyExistingDownstreamPartsNameList()
	{
		return this.alreadyExistingDownstreamPartsNameList;
	}

	public void setAllDownstreamOccurrenceReplacementsMap(HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> downstreamPartToLinkReuseMap)
	{
		this.allDownstreamOccurrenceReplacementsMap = downstreamPartToLinkReuseMap;
	}

	public HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> getAllDownstreamOccurrenceReplacementsMap()
	{
		return this.allDownstreamOccurrenceReplacementsMap;
	}

	public void setAllUpstreamOccurrenceReplacementsMap(HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> occurrenceReplacementsMap)
	{
		this.allUpstreamOccurrenceReplacementsMap = occurrenceReplacementsMap;
	}

	public HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> getAllUpstreamOccurrenceReplacementsMap()
	{
		return this.allUpstreamOccurrenceReplacementsMap;
	}

	public void setDoCreateOccurrenceLinks(boolean doCreateOccurrenceLinks)
	{
		this.doCreateOccurrenceLinks = doCreateOccurrenceLinks;
	}

	public boolean doCreateOccurrenceLinks()
	{
		return this.doCreateOccurrenceLinks;
	}

	public void setDownstreamNavigationCriteriaHolder(NavigationCriteriaHolder downstreamNavigationCriteriaHolder)
	{
		this.downstreamNavigationCriteriaHolder = downstreamNavigationCriteriaHolder;
	}

	public NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder()
	{
		return this.downstreamNavigationCriteriaHolder;
	}

	public void setDownstreamParentPartTII(TypeInstanceIdentifier downstreamParentPartTII)
	{
		this.downstreamParentPartTII = downstreamParentPartTII;
	}

	public TypeInstanceIdentifier getDownstreamParentPartTII()
	{
		return this.downstreamParentPartTII;
	}

	public void setDownstreamParentPathAI(AssociationIdentifier downstreamParentPathAI)
	{
		this.downstreamParentPathAI = downstreamParentPathAI;
	}

	public AssociationIdentifier getDownstreamParentPathAI()
	{
		return this.downstreamParentPathAI;
	}

	public void setDownstreamPartToUpstreamSelectionMap(HashMap<TypeInstanceIdentifier, ArrayList<Integer>> downstreamPartToUpstreamSelectionMap)
	{
		this.downstreamPartToUpstreamSelectionMap = downstreamPartToUpstreamSelectionMap;
	}

	public HashMap<TypeInstanceIdentifier, ArrayList<Integer>> getDownstreamPartToUpstreamSelectionMap()
	{
		return this.downstreamPartToUpstreamSelectionMap;
	}

	public void setEquivalenceLinkFilter(AttributeContainerSpec equivalenceLinkFilter)
	{
		this.equivalenceLinkFilter = equivalenceLinkFilter;
	}

	public AttributeContainerSpec getEquivalenceLinkFilter()
	{
		return this.equivalenceLinkFilter;
	}

	/**
	 * No range check is made here, so a value outside 0 to 2 is kept and also written out by
	 * writeExternal.
	 */
	public void setReuseUpstreamUsageMode(int reuseUpstreamUsage)
	{
		this.reuseUpstreamUsageMode = reuseUpstreamUsage;
	}

	public int getReuseUpstreamUsageMode()
	{
		return this.reuseUpstreamUsageMode;
	}

	public void setUpstreamNavigationCriteriaHolders(NavigationCriteriaHolder[] navigationCriteriaHolderList)
	{
		this.upstreamNavigationCriteriaHolderList = navigationCriteriaHolderList;
	}

	public NavigationCriteriaHolder[] getUpstreamNavigationCriteriaHolderList()
	{
		return this.upstreamNavigationCriteriaHolderList;
	}

	public void setUpstreamPartToLinkReuseMap(HashMap<TypeInstanceIdentifier, TypeInstance[]> upstreamPartToLinkReuseMap)
	{
		this.upstreamPartToLinkReuseMap = upstreamPartToLinkReuseMap;
	}

	public HashMap<TypeInstanceIdentifier, TypeInstance[]> getUpstreamPartToLinkReuseMap()
	{
		return this.upstreamPartToLinkReuseMap;
	}

	public void setUpstreamPathsAIList(AssociationIdentifier[] upstreamPathsAIList)
	{
		this.upstreamPathsAIList = upstreamPathsAIList;
	}

	public AssociationIdentifier[] getUpstreamPathsAIList()
	{
		return this.upstreamPathsAIList;
	}

	public void setUserInputTIList(TypeInstance[] userInputTIList)
	{
		this.userInputTIList = userInputTIList;
	}

	public TypeInstance[] getUserInputTIList()
	{
		return this.userInputTIList;
	}

	/**
	 * Unlike most map setters here, this one takes any Map. writeObject later fails with
	 * NotSerializableException if the runtime map class, or anything it holds, is not
	 * serializable.
	 */
	public void setUpstreamUsagesToKeepInDownstreamMap(Map<TypeInstanceIdentifier, AssociationIdentifier[]> upstreamUsagesToKeepInDownstreamMap)
	{
		this.upstreamUsagesToKeepInDownstreamMap = upstreamUsagesToKeepInDownstreamMap;
	}

	public Map<TypeInstanceIdentifier, AssociationIdentifier[]> getUpstreamUsagesToKeepInDownstreamMap()
	{
		return this.upstreamUsagesToKeepInDownstreamMap;
	}

	public void setPartToInconsistentOptionsMap(Map<String, String> partToInconsistentOptionsMap)
	{
		this.partToInconsistentOptionsMap = partToInconsistentOptionsMap;
	}

	public Map<String, String> getPartToInconsistentOptionsMap()
	{
		return this.partToInconsistentOptionsMap;
	}

	public void setUpstreamUsageLinkToDownstreamsInfoMap(HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>> upstreamUsageLinkToDownstreamsInfoMap)
	{
		this.upstreamUsageLinkToDownstreamsInfoMap = upstreamUsageLinkToDownstreamsInfoMap;
	}

	public HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>> getUpstreamUsageLinkToDownstreamsInfoMap()
	{
		return this.upstreamUsageLinkToDownstreamsInfoMap;
	}

	/**
	 * May stay null; writeObject writes a null and readExternal restores it as null.
	 */
	public void setPartNamesLosingUsageOptionInfo(String partNamesLosingUsageOptionInfo)
	{
		this.partNamesLosingUsageOptionInfo = partNamesLosingUsageOptionInfo;
	}

	public String getPartNamesLosingUsageOptionInfo()
	{
		return this.partNamesLosingUsageOptionInfo;
	}

	public void setPathForReplaceAIs(AssociationIdentifier[] pathForReplaceAIList)
	{
		this.pathForReplaceAIList = pathForReplaceAIList;
	}

	public AssociationIdentifier[] getPathForReplaceAIList()
	{
		return this.pathForReplaceAIList;
	}

	public String getCopyOverServiceName()
	{
		return this.copyOverServiceName;
	}

	public void setCopyOverServiceName(String copyOverServiceName)
	{
		this.copyOverServiceName = copyOverServiceName;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Serializable enhancements START
	///////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// externalization version UID marker
		out.writeLong(EXTERNALIZATION_VERSION_UID);

		// Call supertype write external
		super.writeExternal(out);

		// After the marker and superclass state, fields go out in this exact sequence, which
		// readExternal mirrors line for line; null references are written as nulls and come back
		// as null.
		out.writeObject(this.resultTIList);
		out.writeObject(this.alreadyExistingDownstreamPartsNameList);
		out.writeObject(this.alreadyCopiedOverWTPartUsageLinksList);
		out.writeObject(this.allDownstreamOccurrenceReplacementsMap);
		out.writeObject(this.allUpstreamOccurrenceReplacementsMap);
		// Written as a raw boolean, so readExternal must call readBoolean at this same position or
		// every later field is misread.
		out.writeBoolean(this.doCreateOccurrenceLinks);
		out.writeObject(this.downstreamNavigationCriteriaHolder);
		out.writeObject(this.downstreamParentPartTII);
		out.writeObject(this.downstreamParentPathAI);
		out.writeObject(this.downstreamPartToUpstreamSelectionMap);
		out.writeObject(this.equivalenceLinkFilter);
		// Written as a raw int at this position to pair with readInt in readExternal.
		out.writeInt(this.reuseUpstreamUsageMode);
		out.writeObject(this.upstreamNavigationCriteriaHolderList);
		out.writeObject(this.upstreamPartToLinkReuseMap);
		out.writeObject(this.upstreamPathsAIList);
		out.writeObject(this.userInputTIList);
		out.writeObject(this.upstreamUsagesToKeepInDownstreamMap);
		out.writeObject(this.partToInconsistentOptionsMap);
		out.writeObject(this.upstreamUsageLinkToDownstreamsInfoMap);
		out.writeObject(this.partNamesLosingUsageOptionInfo);
		out.writeObject(this.pathForReplaceAIList);
		// Last field written; a new field should be appended here and read at the matching place
		// in readExternal.
		out.writeObject(this.copyOverServiceName);
	}


	/**
	 * The generic casts below cannot be checked at run time, which is why this warning is
	 * suppressed; a map or list holding the wrong element types only fails later, when an element
	 * is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// The marker is read before the superclass state, so a mismatched stream is rejected with
		// none of this object's fields changed from their current values.
		long externalizationVersionUID = in.readLong();
		// For example, a stream that starts with -5140246448996224947 takes this branch; any other
		// first long goes to the else branch.
		if (externalizationVersionUID == EXTERNALIZATION_VERSION_UID)
		{
			// Call supertype readexternal
			super.readExternal(in);

			// Array and plain-class casts are checked, so a stream whose objects are out of order
			// throws ClassCastException here rather than storing a wrong type.
			this.resultTIList = (TypeInstance[])in.readObject();
			this.alreadyExistingDownstreamPartsNameList = (List<String>)in.readObject();
			this.alreadyCopiedOverWTPartUsageLinksList = (List<TypeInstanceIdentifier>)in.readObject();
			this.allDownstreamOccurrenceReplacementsMap = (HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>)in.readObject();
			this.allUpstreamOccurrenceReplacementsMap = (HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>)in.readObject();
			// Reads the raw boolean written by writeBoolean; it must sit between the two objects
			// that surround it on the write side.
			this.doCreateOccurrenceLinks = in.readBoolean();
			this.downstreamNavigationCriteriaHolder = (NavigationCriteriaHolder)in.readObject();
			this.downstreamParentPartTII = (TypeInstanceIdentifier)in.readObject();
			this.downstreamParentPathAI = (AssociationIdentifier)in.readObject();
			this.downstreamPartToUpstreamSelectionMap = (HashMap<TypeInstanceIdentifier, ArrayList<Integer>>)in.readObject();
			this.equivalenceLinkFilter = (AttributeContainerSpec)in.readObject();
			// Reads the raw int written by writeInt for the reuse mode, at the same position as on
			// the write side.
			this.reuseUpstreamUsageMode = in.readInt();
			this.upstreamNavigationCriteriaHolderList = (NavigationCriteriaHolder[])in.readObject();
			this.upstreamPartToLinkReuseMap = (HashMap<TypeInstanceIdentifier, TypeInstance[]>)in.readObject();
			this.upstreamPathsAIList = (AssociationIdentifier[])in.readObject();
			this.userInputTIList = (TypeInstance[])in.readObject();
			this.upstreamUsagesToKeepInDownstreamMap = (Map<TypeInstanceIdentifier, AssociationIdentifier[]>)in.readObject();
			this.partToInconsistentOptionsMap = (Map<String, String>)in.readObject();
			this.upstreamUsageLinkToDownstreamsInfoMap = (HashMap<TypeInstanceIdentifier, ArrayList<TypeInstanceIdentifier[]>>)in.readObject();
			this.partNamesLosingUsageOptionInfo = (String) in.readObject();
			this.pathForReplaceAIList = (AssociationIdentifier[])in.readObject();
			// Matches the final writeObject; anything past this point in the stream is left for
			// the caller.
			this.copyOverServiceName = (String) in.readObject();
		}
		else
		{
			// Puts both the marker found in the stream and the local marker into the message, so a
			// mismatch shows which side differs.
			String msg = "Local class not compatible: stream classdesc "
				+ "externalizationVersionUID="
				+ externalizationVersionUID + " local class externalizationVersionUID="
				+ EXTERNALIZATION_VERSION_UID;

			// InvalidClassException is an IOException, so callers that only catch IOException also
			// receive this rejection.
			throw new InvalidClassException(CLASSNAME, msg);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Serializable enhancements END
	///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Copies this command's settings into the given command.
	 *
	 * @return the given command
	 */
	public BOMTransformationCommand getCommandCopy(BOMTransformationCommand copyCmd)
	{
		// Plain assignments copy references only, so both commands then share the same arrays,
		// lists and maps. Superclass state is not copied here, and a null copyCmd throws
		// NullPointerException on this first assignment.
		copyCmd.resultTIList = this.resultTIList;
		copyCmd.alreadyExistingDownstreamPartsNameList = this.alreadyExistingDownstreamPartsNameList;
		copyCmd.alreadyCopiedOverWTPartUsageLinksList = this.alreadyCopiedOverWTPartUsageLinksList;
		copyCmd.allDownstreamOccurrenceReplacementsMap = this.allDownstreamOccurrenceReplacementsMap;
		copyCmd.allUpstreamOccurrenceReplacementsMap = this.allUpstreamOccurrenceReplacementsMap;
		copyCmd.doCreateOccurrenceLinks = this.doCreateOccurrenceLinks;
		copyCmd.downstreamNavigationCriteriaHolder = this.downstreamNavigationCriteriaHolder;
		copyCmd.downstreamParentPartTII = this.downstreamParentPartTII;
		copyCmd.downstreamParentPathAI = this.downstreamParentPathAI;
		copyCmd.downstreamPartToUpstreamSelectionMap = this.downstreamPartToUpstreamSelectionMap;
		copyCmd.equivalenceLinkFilter = this.equivalenceLinkFilter;
		// Copied as a primitive, so the two commands hold independent values for this field alone,
		// together with doCreateOccurrenceLinks.
		copyCmd.reuseUpstreamUsageMode = this.reuseUpstreamUsageMode;
		copyCmd.upstreamNavigationCriteriaHolderList = this.upstreamNavigationCriteriaHolderList;
		copyCmd.upstreamPartToLinkReuseMap = this.upstreamPartToLinkReuseMap;
		copyCmd.upstreamPathsAIList = this.upstreamPathsAIList;
		copyCmd.userInputTIList = this.userInputTIList;
		copyCmd.upstreamUsagesToKeepInDownstreamMap = this.upstreamUsagesToKeepInDownstreamMap;
		copyCmd.partToInconsistentOptionsMap = this.partToInconsistentOptionsMap;
		copyCmd.upstreamUsageLinkToDownstreamsInfoMap = this.upstreamUsageLinkToDownstreamsInfoMap;
		copyCmd.partNamesLosingUsageOptionInfo = this.partNamesLosingUsageOptionInfo;
		copyCmd.pathForReplaceAIList = this.pathForReplaceAIList;
		copyCmd.copyOverServiceName = this.copyOverServiceName;
		
		// Returning the argument lets a caller write getCommandCopy(new
		// BOMTransformationCommand()) and use the result directly.
		return copyCmd;
	}

	/**
	 * This field is serialized third and copied by getCommandCopy, even though its accessors sit
	 * after the other methods.
	 */
	public List<TypeInstanceIdentifier> getAlreadyCopiedOverWTPartUsageLinksList()
	{
		return this.alreadyCopiedOverWTPartUsageLinksList;
	}

	public void setAlreadyCopiedOverWTPartUsageLinksList(List<TypeInstanceIdentifier> alreadyCopiedOverWTPartUsageLinksList)
	{
		// Stores the caller's list reference, so later changes to that list are visible through
		// the getter and in serialized output.
		this.alreadyCopiedOverWTPartUsageLinksList = alreadyCopiedOverWTPartUsageLinksList;
	}
}
