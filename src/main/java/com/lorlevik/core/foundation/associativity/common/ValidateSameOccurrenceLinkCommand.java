/*
 * Serializable command bean carrying upstream path or paths, a downstream identifier, downstream
 * navigation criteria and a result message between caller and executor. Serialization goes through
 * the Externalizable methods, which write a version number first and reject any other version on
 * read.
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

public class ValidateSameOccurrenceLinkCommand extends
		AbstractEntityCommand implements Externalizable {

	/**
	 * Used only in the InvalidClassException message raised on a version mismatch.
	 */
	private static final String CLASSNAME = ValidateSameOccurrenceLinkCommand.class
			.getName();

	private AssociationIdentifier upstreamPath;
	private AssociationIdentifier[] upstreamPaths;
	private TypeInstanceIdentifier downstreamPath;
	private NavigationCriteriaHolder downStreamNavigationCriteriaHolder;
	
	static final long serialVersionUID = 0x2;
	/**
	 * Written ahead of every other field; a stream carrying a different value is refused by
	 * readExternal.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 7063922772371810759L;
	
	/**
	 * Serialized with the other fields, so a result set on one side arrives on the other.
	 */
	private String resultMessage = null;


	@Override
	public void writeExternal(ObjectOutput stream) throws IOException {
		// Field order here must match readExternal exactly, because fields are read back by
		// position.
		stream.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(stream);
		stream.writeObject(upstreamPath);
		stream.writeObject(upstreamPaths);
		stream.writeObject(downstreamPath);
		stream.writeObject(downStreamNavigationCriteriaHolder);
		stream.writeObject(resultMessage);
	}



	@Override
	public void readExternal(ObjectInput stream) throws IOException,
			ClassNotFoundException {
		long ver = stream.readLong();
		// The superclass state is read only after the version matches, mirroring the write order.
		if (ver == EXTERNALIZATION_VERSION_UID) {
			super.readExternal(stream);
			this.upstreamPath = (AssociationIdentifier) stream.readObject();
			this.upstreamPaths = (AssociationIdentifier[]) stream.readObject();
			this.downstreamPath = (TypeInstanceIdentifier) stream.readObject();
			this.downStreamNavigationCriteriaHolder = (NavigationCriteriaHolder) stream.readObject();
			this.resultMessage = (String) stream.readObject();
		} else
			throw new InvalidClassException(CLASSNAME,
					"Local class not compatible: " + "stream classdesc "
							+ "externalizationVersionUID=" + ver
							+ " local class externalizationVersionUID="
							+ EXTERNALIZATION_VERSION_UID);
	}
	
	public ValidateSameOccurrenceLinkCommand() {
		super();
	}

	public void setUpstreamPath(AssociationIdentifier aiUpstream) {
		this.upstreamPath = aiUpstream;
	}

	public AssociationIdentifier getUpstreamPath() {
		return this.upstreamPath;
	}
	public AssociationIdentifier[] getUpstreamPaths() {
		return this.upstreamPaths;
	}
	public void setUpstreamPaths(AssociationIdentifier[] value) {
		this.upstreamPaths = value;
	}



	public void setDownstreamPath(TypeInstanceIdentifier downstreamPath) {
		this.downstreamPath = downstreamPath;
	}
	
	public TypeInstanceIdentifier getDownstreamPath() {
		return downstreamPath;
	}


	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
	public String getResultMessage() {
		return this.resultMessage;
	}
	/**
	 * Always returns null; results are carried only in resultMessage.
	 */
	public TypeInstance[] getResultList() {
		return null;
	}


	public NavigationCriteriaHolder getDownStreamNavigationCriteriaHolder() {
		return downStreamNavigationCriteriaHolder;
	}

	public void setDownStreamNavigationCriteriaHolder(
			NavigationCriteriaHolder downStreamNavigationCriteriaHolder) {
		this.downStreamNavigationCriteriaHolder = downStreamNavigationCriteriaHolder;
	}

}
