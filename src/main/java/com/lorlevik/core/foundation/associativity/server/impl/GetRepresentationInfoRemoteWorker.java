/*
 * Gathers display and download details for the representations of one object and hands them to a
 * remote client as a list of maps. doWork reads the object identifier and the locale from the
 * input map, reloads the object, and builds one info map per representation through populateMap. A
 * representation passed directly yields a single map. A representable yields maps for its own
 * representations, followed by maps for the representations of the EPM documents linked to it as
 * describing documents. Any other object gives an empty list. The representable's identifier is
 * passed to populateMap only in the representable case, and it decides whether the representable
 * key and the viewer configuration URL are filled.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.ge.GetRepresentationInfoRemoteWorkerHelper;
import com.lorlevik.core.meta.common.RemoteWorker;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.wvs.common.ui.Visualizer;
import com.lorlevik.wvs.common.util.WVSProperties;
import com.lorlevik.wvs.server.ui.RepHelper;
import com.lorlevik.wvs.server.util.PublishUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wt.epm.EPMDocument;
import wt.epm.structure.EPMDescribeLink;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTKeyedMap;
import wt.representation.Representable;
import wt.representation.Representation;
import wt.util.WTException;
import wt.vc.struct.StructHelper;
import wt.viewmarkup.Viewable;

public class GetRepresentationInfoRemoteWorker extends RemoteWorker implements GetRepresentationInfoRemoteWorkerHelper
{

	/**
	 * Accepts Map of TypeInstanceIdentifier & Locale parameters.
	 * Returns List of maps with representation info.
	 **/
	@Override
	public Object doWork(Object input) throws Exception
	{
		Map map = (Map) input;
		List resultList = new ArrayList();

		// check input for null values
		TypeInstanceIdentifier tii = (TypeInstanceIdentifier) map.get("ITEM_TII_PARAMETER_KEY");
		// Both inputs are required. Each missing one raises a WTException instead of returning an
		// empty list.
		if (tii == null)
		{
			throw new WTException("Object is not a representable or a representation");
		}
		
		Locale locale = (Locale) map.get("LOCALE_KEY");
		if (locale == null)
		{
			throw new WTException("Locale is null");
		}
		// process input
		Persistable obj = (Persistable) ServerCommandDelegateUtility.refresh(tii);
		// A directly given representation has no representable identifier, so null is passed on.
		if (obj instanceof Representation)
		{
			Representation rep = (Representation) obj;
			resultList.add(populateMap(rep, null, locale));
		}
		else if (obj instanceof Representable)
		{
			// get representations from the representable
			QueryResult result = PublishUtils.getRepresentations(obj);
			while (result.hasMoreElements())
			{
				Representation rep = (Representation) result.nextElement();
				
				resultList.add(populateMap(rep, tii, locale));
			}
				
				// populate list with the representations of the documents that describe it.
				WTArrayList objList = new WTArrayList();
				objList.add(obj);
				
				// The result maps each input object to a collection of describing documents. With
				// one input object, the outer loop visits at most that one entry.
				WTKeyedMap objMap = StructHelper.service.navigateDescribedBys(objList, EPMDescribeLink.class, true);
				if (objMap != null && !objMap.isEmpty())
				{
					Iterator itr1 = objMap.entrySet().iterator();
					while (itr1.hasNext())
					{
						Map.Entry me = (Map.Entry) itr1.next();
						WTArrayList descList = (WTArrayList) me.getValue();
						Iterator itr2 = descList.persistableIterator();
						while (itr2.hasNext())
						{
							EPMDocument doc = (EPMDocument) itr2.next();
							QueryResult elements = PublishUtils.getRepresentations(doc);
							while (elements.hasMoreElements())
							{
								Representation rep = (Representation) elements.nextElement();
								// add the document name and number to the display name to tell the entries apart
								rep.setName(rep.getName()+" ["+doc.getName()+" "+doc.getNumber()+"]");
								resultList.add(populateMap(rep, tii, locale));
							}
						}
					}
				}
		}
		return resultList;
	}

	private HashMap<String, Object> populateMap(Representation rep, TypeInstanceIdentifier tii, Locale locale)
	{
		HashMap<String, Object> data = new HashMap<String, Object>();
		String objId = rep.getPersistInfo().getObjectIdentifier().toString();
		
		// add oid to the map
		data.put("IDENTIFIER_KEY", objId);
		
		// tii is null only for a representation passed directly, so this key is absent in that
		// case.
		if (tii != null)
		{
			data.put("REPRESENTABLE_TII_KEY", tii);
		}
		data.put("REPRESENTATION_TII_KEY", TypeIdentifierUtility.getTypeInstanceIdentifier(rep));
		data.put("NAME_KEY", rep.getName());
		
		// add description
		if(rep.getDescription() == null)
		{
			// A null description is stored as an empty string, so the key is always present.
			data.put("DESCRIPTION_KEY", "");
		}
		else
		{
			data.put("DESCRIPTION_KEY", rep.getDescription());
		}

		// Put the update stamp in the map if its not null, otherwise don't
		if (rep.getPersistInfo() != null && rep.getPersistInfo().getUpdateStamp() != null) {
			data.put("REPRESENTATION_UPDATE_STAMP_KEY", rep.getPersistInfo().getUpdateStamp());
		}

		// add isDefaultRep
		data.put("IS_DEFAULT_KEY", rep.getDefaultRepresentation());
		
		// add isOutOfDate
		data.put("IS_OUT_OF_DATE_KEY", rep.isOutOfDate());
		
		// add ed File Download url
		if (RepHelper.getEDFileDownloadURL(objId) != null)
		{
			data.put("ED_URL_KEY", RepHelper.getEDFileDownloadURL(objId).toString());
		}
		
		// add edm File Download url
		if (RepHelper.getEDMFileDownloadURL(objId) != null)
		{
			data.put("EDM_URL_KEY", RepHelper.getEDMFileDownloadURL(objId).toString());
		}
		
		// add edt File Download url
		if (RepHelper.getDownloadURLTemplate() != null)
		{
			data.put("EDT_URL_KEY", RepHelper.getDownloadURLTemplate().toString());
		}
		
		// add pv config
		if (tii != null)
		{
			try
			{
					// The viewer URL is built from the reference string of the representation
					// itself. A null URL is still stored under its key, and the
					// "&file=uiconfig.xml" suffix is appended only to a non-null one.
					String pvURL = Visualizer.getPVConfigURL(new ReferenceFactory().getReferenceString(ObjectReference.newObjectReference(rep.getPersistInfo().getObjectIdentifier())).toString(), null, false, locale);
					if (pvURL != null)
					{
						pvURL = pvURL + "&file=uiconfig.xml";
					}
	
					data.put("PV_CONFIG_KEY", pvURL);
			}
			// failures while getting the pv config are ignored
			catch (Exception e)
			{
				
			}
		}
		
		// add viewable stuff
		if (rep instanceof Viewable)
		{
			// viewable oid
			Viewable viewable = (Viewable) rep;
			// If building the reference string fails, VIEWABLE_KEY is left out, but the markup URL
			// below is still added.
			try
			{
				data.put("VIEWABLE_KEY", new ReferenceFactory().getReferenceString(ObjectReference.newObjectReference(viewable.getPersistInfo().getObjectIdentifier())).toString());
			}
			catch (Exception e)
			{
				
			}

			data.put("MARKUP_URL_KEY", WVSProperties.getFullJspDirectory()+"/mkgetannsetdata.jsp?getfile=1&path=VIEWABLE_OID_KEY&file=MARKUP_FILE_KEY");
		}
		return data;
	}
}
