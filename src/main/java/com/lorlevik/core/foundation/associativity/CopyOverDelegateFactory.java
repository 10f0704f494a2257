/*
 * Looks up the copy-over delegate through the application context's service mechanism.
 * getCopyOverDelegate asks the context for a service under the configured name, or the default
 * CopyOverDelegate class name when none is set, and casts the result. Externalization writes a
 * version number followed by the context, and reading rejects a stream whose number differs.
 */
package com.lorlevik.core.foundation.associativity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTPropertyVetoException;

public class CopyOverDelegateFactory implements ApplicationContextChild, Externalizable {
	private final static String CLASSNAME = CopyOverDelegateFactory.class.getName();
	private ApplicationContext applicationContext;

	static final long serialVersionUID = 1;

	public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// The version goes first so that readExternal can check it before reading the context.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		output.writeObject(applicationContext);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long localExternalizationVersionUID = input.readLong();
		// On a mismatch, InvalidClassException is thrown before the context is read, so the field
		// keeps the context set by the no-arg constructor.
		if (localExternalizationVersionUID != EXTERNALIZATION_VERSION_UID) {
			throw new InvalidClassException(CLASSNAME,
					"Local class not compatible: " + "stream classdesc externalizationVersionUID=" + localExternalizationVersionUID
							+ " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
		applicationContext = (ApplicationContext) input.readObject();
	}

	/**
	 * Not externalized, so after readExternal this is null and lookups use defaultService until it
	 * is set again.
	 */
	private String serviceName;
	private String defaultService = "com.lorlevik.core.foundation.associativity.CopyOverDelegate";

	public CopyOverDelegate getCopyOverDelegate(Object serviceDomain, String hint) {
		// A ClassCastException follows if the context does not implement
		// ApplicationContextServices or the returned service is not a CopyOverDelegate.
		Object service = ((ApplicationContextServices) getApplicationContext()).getService(this, serviceDomain, getCopyOverServiceName(), hint);
		return (CopyOverDelegate) service;
	}

	public void setServiceCopyOverServiceName(String name) {
		serviceName = name;
	}

	private String getCopyOverServiceName() {
		// Falls back to the default name when no name has been set.
		if (serviceName != null) {
			return serviceName;
		}
		return defaultService;
	}

	@Override
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws WTPropertyVetoException {
		this.applicationContext = applicationContext;
	}

	public CopyOverDelegateFactory() {
		// The public no-arg constructor is also what externalization calls before readExternal
		// replaces this context.
		applicationContext = ApplicationContextFactory.getTypedApplicationContextServices();
	}
}
