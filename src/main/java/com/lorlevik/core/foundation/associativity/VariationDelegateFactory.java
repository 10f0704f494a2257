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
import wt.vc.views.ViewManageable;

/**
 * A Delegate Factory that looks up the variation delegates for a
 * view-manageable object through the application context services.
 */
public class VariationDelegateFactory implements ApplicationContextChild,Externalizable {
	
	private static final String CLASSNAME = VariationDelegateFactory.class.getName();

	/** @exclude */ static final long serialVersionUID = 1L;

	/** @exclude */ public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;

	/**
	 * Writes the externalization version and the application context.
	 * @param stream The stream to store into
	 * @throws IOException issues with the stream
	 */

	public void writeExternal ( ObjectOutput stream ) throws IOException 
	{
		stream.writeLong ( EXTERNALIZATION_VERSION_UID );
		stream.writeObject ( applicationContext );
	}

	/**
	 * Reads the application context after checking the externalization version.
	 * @param stream The stream to retrieve from
	 * @throws IOException issues with the stream, or an incompatible externalization version
	 * @throws ClassNotFoundException the class of the stored application context was not found 
	 */

	public void readExternal ( ObjectInput stream ) throws IOException,ClassNotFoundException
	{
		// writeExternal puts the version long first, so any change to EXTERNALIZATION_VERSION_UID
		// makes streams written before it fail here with InvalidClassException.
		long localVersion = stream.readLong();
		if (localVersion == EXTERNALIZATION_VERSION_UID){
		  applicationContext = ( ApplicationContext ) stream.readObject ();
		} else {
		  throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + localVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
	}

	/**
	 Returns the delegate service registered for the given object.
	 */
	
	public Variation1Delegate getVariation1Delegate (ViewManageable viewManageable) {
		// The service is looked up by the interface's fully qualified name as a string, so
		// renaming or moving Variation1Delegate needs this string changed too. The result is cast,
		// so a registered service of another type throws ClassCastException.
		return (Variation1Delegate) ((ApplicationContextServices) getApplicationContext()).getService
		(this, viewManageable, "com.lorlevik.core.foundation.associativity.Variation1Delegate", null);
	}


	public Variation2Delegate getVariation2Delegate (ViewManageable viewManageable) {
		// This uses the same lookup as above, keyed by the Variation2Delegate name.
		return (Variation2Delegate) ((ApplicationContextServices) getApplicationContext()).getService
		(this, viewManageable, "com.lorlevik.core.foundation.associativity.Variation2Delegate", null);
	}

	   /**
	    * The lookups cast this context to ApplicationContextServices, so a context set through
	    * setApplicationContext must also implement it.
	    */
	   private ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
	   public ApplicationContext getApplicationContext(){
		      return applicationContext;
		   }
		   public void setApplicationContext(ApplicationContext context) throws WTPropertyVetoException {
		      applicationContext = context;
		   }


}
