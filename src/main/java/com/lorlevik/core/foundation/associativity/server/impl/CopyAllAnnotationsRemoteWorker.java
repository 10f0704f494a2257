/*
 * Copies all markups from one representation to another, given both identifiers in a parameter
 * map. When both belong to the same representable and the source is the default, the default flag
 * moves to the target. When asked, a source with the same representable and name is deleted.
 * doWork returns null in every case, including when an identifier is missing or an object is not
 * Viewable.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.wvs.server.util.RepUpdateUtils;

import java.util.HashMap;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.representation.Representation;
import wt.viewmarkup.DerivedImage;
import wt.viewmarkup.ViewMarkUpHelper;
import wt.viewmarkup.Viewable;

/**
 * No fields; everything needed comes in through the doWork parameter map.
 */
public class CopyAllAnnotationsRemoteWorker 
					extends RemoteWorker{
	
	
	/* (non-Javadoc)
	 * @see com.lorlevik.core.meta.common.RemoteWorker#doWork(java.lang.Object)
	 */
	public Object doWork(Object params) throws Exception {
		// The parameters must be a HashMap; a missing key gives null and ends the work early
		// below.
		TypeInstanceIdentifier sourceRepresentationTII = (TypeInstanceIdentifier)((HashMap)params)
																	.get("SOURCE_REPRESENTATION_TII");
		TypeInstanceIdentifier targetRepresentationTII = (TypeInstanceIdentifier)((HashMap)params)
																	.get("TARGET_REPRESENTATION_TII");
		// Defaults to false. Boolean's String constructor yields true only for "true" in any case,
		// gives false for null, and a non-String value throws a ClassCastException that is
		// swallowed, leaving false.
		Boolean deleteSource = new Boolean(false);
		try{
			deleteSource = new Boolean((String)((HashMap)params)
							.get("DELETE_SOURCE_REPRESENTATION"));
		}catch(Exception e){}
		
		// With either identifier missing, nothing is copied.
		if(sourceRepresentationTII == null || targetRepresentationTII == null)
			return 	null;
		
		Persistable sourceRepObj = ServerCommandDelegateUtility.refresh(sourceRepresentationTII);
		// instanceof is false for null, so this test alone also turns away a missing object.
		if(sourceRepObj == null || !(sourceRepObj instanceof Viewable))
			return null;
		
		Viewable sourceRepresentation = (Viewable)sourceRepObj;
		
		Persistable targetRepObj = ServerCommandDelegateUtility.refresh(targetRepresentationTII);
		if(targetRepObj == null || !(targetRepObj instanceof Viewable))
			return null;
		
		Viewable targetRepresentation = (Viewable)targetRepObj;
		
		RepUpdateUtils.copyAllMarkups(sourceRepresentation, targetRepresentation, true, false);
		// The default flag moves only when both belong to the same representable and the source is
		// currently the default.
		if(((Representation)sourceRepresentation).getRepresentable().equals(((Representation)targetRepresentation).getRepresentable()) && ((Representation)sourceRepresentation).getDefaultRepresentation())
		{
			((Representation)sourceRepresentation).setDefaultRepresentation(new Boolean(false));
			// The saved objects replace the locals, so the later checks and the delete use the
			// persisted versions.
			sourceRepresentation = (Viewable)PersistenceHelper.manager.save((Persistable)sourceRepresentation);
			((Representation)targetRepresentation).setDefaultRepresentation(new Boolean(true));
			targetRepresentation = (Viewable)PersistenceHelper.manager.save((Persistable)targetRepresentation);
		}
		
		// Deletes only when requested and when source and target share both representable and
		// name; the source must also be a DerivedImage for the cast.
		if(deleteSource && ((Representation)sourceRepresentation).getRepresentable().equals(((Representation)targetRepresentation).getRepresentable()) && ((Representation)sourceRepresentation).getName().equals(((Representation)targetRepresentation).getName()))
			ViewMarkUpHelper.service.deleteDerivedImage((DerivedImage)sourceRepresentation);
		return null;
	}

}
