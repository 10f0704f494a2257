/*
 * Carries the inputs for adding an equivalence link between two trees: an upstream and a
 * downstream path of type instance identifiers, navigation criteria for each side, and a success
 * flag. Callers fill it through the setters and read it back through the getters. writeExternal
 * and readExternal move the same fields in one fixed order, led by a version number that
 * readExternal checks before reading anything else.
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
import java.util.List;

public class AddEquivalenceLinkForDualTreeCommand extends AbstractEntityCommand implements Externalizable
{
	private static final String CLASSNAME = AddEquivalenceLinkForDualTreeCommand.class.getName();
			
	private List<TypeInstanceIdentifier> m_upstreamPathTIIs = null;
	private List<TypeInstanceIdentifier> m_downstreamPathTIIs = null;
	private NavigationCriteriaHolder m_upstreamNavigationCriteriaHolder = null;
	private NavigationCriteriaHolder m_downstreamNavigationCriteriaHolder = null;
	/**
	 * Backs isSuccessful and setSuccessful; it goes on the stream as a boxed Boolean object, not
	 * as a primitive.
	 */
	private boolean flag;

	/**
	 * Written as the first long of every stream; readExternal rejects any stream whose leading
	 * long differs from this value.
	 */
	private static final long EXTERNALIZATION_VERSION_UID = 3681630436501449194L;

	@SuppressWarnings(
		{ "unchecked", "cast" })
	
	public AddEquivalenceLinkForDualTreeCommand()
	{
		super();
	} 

	@Override
	public void writeExternal(ObjectOutput output) throws IOException
	{
		// The version must come before the superclass data so that readExternal can check it
		// before parsing anything else.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(m_upstreamPathTIIs);
		output.writeObject(m_downstreamPathTIIs);
		output.writeObject(m_upstreamNavigationCriteriaHolder);
		output.writeObject(m_downstreamNavigationCriteriaHolder);
		// Autoboxed to Boolean here and unboxed again in readExternal, so both sides must keep
		// this field last and keep it as an object.
		output.writeObject(flag);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
	{
		long streamVersionUID = input.readLong();

		// On a mismatch only the version long has been consumed, and the method throws
		// InvalidClassException naming both versions.
		if (streamVersionUID == EXTERNALIZATION_VERSION_UID)
		{
			super.readExternal(input);
			// The casts are unchecked, so the element types of the list are not verified here.
			m_upstreamPathTIIs = (List)input.readObject();
			m_downstreamPathTIIs = (List)input.readObject();
			m_upstreamNavigationCriteriaHolder = (NavigationCriteriaHolder)input.readObject();
			m_downstreamNavigationCriteriaHolder = (NavigationCriteriaHolder)input.readObject();
			flag = (boolean)((Boolean)input.readObject());
			return;
		}

		throw new InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID="
				+ streamVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
	
	

	public void setUpstreamPathTIIs(List<TypeInstanceIdentifier> p_upstreamPathTIIs)
	{
		m_upstreamPathTIIs = p_upstreamPathTIIs;
	}

	
	public List<TypeInstanceIdentifier> getUpstreamPathTIIs()
	{
		return m_upstreamPathTIIs;
	}

	public void setDownstreamPathTIIs(List<TypeInstanceIdentifier> p_downstreamPathTIIs)
	{
		m_downstreamPathTIIs = p_downstreamPathTIIs;
	}

	public List<TypeInstanceIdentifier> getDownstreamPathTIIs()
	{
		return m_downstreamPathTIIs;
	}

	public void setUpstreamNavigationCriteriaHolder(NavigationCriteriaHolder p_upstreamNavigationCriteriaHolder)
	{
		m_upstreamNavigationCriteriaHolder = p_upstreamNavigationCriteriaHolder;
	}

	public NavigationCriteriaHolder getUpstreamNavigationCriteriaHolder()
	{
		return m_upstreamNavigationCriteriaHolder;
	}

	public void setDownstreamNavigationCriteriaHolder(NavigationCriteriaHolder p_downstreamNavigationCriteriaHolder)
	{
		m_downstreamNavigationCriteriaHolder = p_downstreamNavigationCriteriaHolder;
	}

	public NavigationCriteriaHolder getDownstreamNavigationCriteriaHolder()
	{
		return m_downstreamNavigationCriteriaHolder;
	}

	public void setSuccessful(boolean p_flag)
	{
		flag = p_flag;
	}

	public boolean isSuccessful()
	{
		return flag;
	}

	
	/**
	 * Always returns null, whatever state the command holds.
	 */
	public TypeInstance[] getResultList()
	{
		return null;
	}
}
