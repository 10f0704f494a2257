package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.foundation.associativity.Variation2Delegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.pds.StatementSpec;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

/**
 * Default implementation of Variation2Delegate.
 * @see Variation2Delegate
 */
public class DefaultVariation2Delegate implements Variation2Delegate
{
	/**
	 * Provides a default implementation of Variation2Delegate.getAllNextVariation2.
	 * @see Variation2Delegate
	 */	
	public HashMap getAllNextVariation2(ViewManageable viewManageable, View[] views) throws WTException
    {
	    // The result maps each requested view name to a map from variation1 name (null included)
	    // to the next variation2 name; views with no versions of this master get no entry.
	    HashMap variation2Info;
		Class clazz = viewManageable.getClass();
		Mastered obid = viewManageable.getMaster();
	    variation2Info = getAllVariationsMap(clazz, obid);
	    HashMap returnMap = new HashMap(views.length);
	    // Must be sorted by Variation2 order, since getNextVariation2 binary-searches it.
	    Object[] orderedVariations = GetBranchDataRemoteWorker.getOrderedVariations(Variation2.class);
		for (int i = 0; i < views.length; i++)
		{
		   	String vName = views[i].getName();
		    Object map1 = variation2Info.get(vName);
		    if (map1 != null)
		    {
		   		// Null-checked below, yet its length is read here first, so a null set would fail
		   		// at this line.
		   		Variation1 [] v1Set =  Variation1.getVariation1Set();
		   	    HashMap nextVariationsMap = new HashMap(v1Set.length);
		   	    ArrayList vlist = new ArrayList();
		    	if (v1Set != null)
		    	{
		    		vlist.addAll(Arrays.asList(v1Set));
		    	}
		    	// Need to find the next variation2 for a null variation1
		    	vlist.add(null);
		    	Variation1[] v1arr = (Variation1[])vlist.toArray(new Variation1[vlist.size()]);
		    	for (int k = 0; k < v1arr.length; k++)
		    	{
		    		String v1name = null;
		    		if (v1arr[k] != null)
		    		{
		    			v1name = v1arr[k].toString();
		    		}
		    		Object honoredVariations = ((HashMap)map1).get(v1name);
		    		if (honoredVariations != null) 
		    		{
		    		    String nextvariation2 = getNextVariation2(orderedVariations, (HashSet)honoredVariations);
		    		    nextVariationsMap.put(v1name, nextvariation2);
		    		}
		    		else
		    		{
		    			// A variation1 with no versions still gets a key, with a null value, so
		    			// callers can tell it apart from an unknown one.
		    			nextVariationsMap.put(v1name, null);
		    		}
		    	}
		    	returnMap.put(vName, nextVariationsMap);
		    }
	    }
	   return returnMap;
    }

	/**
	 * Picks the highest-order variation2 in use and returns the one after it in orderedVariations.
	 * Example: used orders {1, 3} give the element after order 3. With none used (or only order 0
	 * or lower), the search is skipped and the first element is returned. At the end of the list
	 * the last element is repeated.
	 */
	private String getNextVariation2(Object [] orderedVariations, HashSet symlinks)
	{
		Object [] vname = symlinks.toArray();
		int maxOrder = 0;
		Variation2 v2 = null;
		for (int i = 0; i < vname.length; i++)
		{
		    // Names that do not resolve to a Variation2, including null, are ignored.
		    Variation2 tmpv2 = Variation2.toVariation2((String)vname[i]);
		    if (tmpv2 != null)
			{
		        int order = tmpv2.getOrder();
			    if (order > maxOrder)
			    {
			    	maxOrder = order;
			        v2 = tmpv2;
			    }
			}
		}
		int index = -1;
		if (v2 != null)
		{
			index = Arrays.binarySearch(orderedVariations, v2);
			// a value no longer offered: continue from the offered one before it
			if (index < 0) index = -index - 2;
		}
		// If index == -1 then just return the front 
		index++;
		if (index < orderedVariations.length)
		{
			// Return the next
			return orderedVariations[index].toString();
		}
		// Throws if orderedVariations is empty.
		return  orderedVariations[orderedVariations.length-1].toString();
	}
	
    /**
     * Retrieves a map that keys view name to a nested hash map.  The nested
     * hashmap accesses a HashSet of variation2 names from variation1 name.  We need all of the data so that we
     * can calc the honored state for each variation1 in the variation1 set.  We will use this one query rather
     * than a query per each variation1 view combo.
     * 
     * @param clazz the class of the versions to query
     * @param master the master whose versions are queried
     * @return the map of view name to the nested map
     * @throws WTException
     */
    @SuppressWarnings("unchecked")
    private HashMap getAllVariationsMap(Class clazz, Mastered master) throws WTException
    {
    	// One query over every version of the master, instead of one per view and variation1 pair.
    	long obid = PersistenceHelper.getObjectIdentifier(master).getId();
    	ClassAttribute viewKeyIdCA = new ClassAttribute(clazz, "view.key.id");
    	ClassAttribute variation1CA = new ClassAttribute(clazz, "variation1");
    	ClassAttribute variation2CA = new ClassAttribute(clazz, "variation2");
    	QuerySpec qs = new QuerySpec();
    	int cnt = qs.appendClassList(clazz, false);
    	qs.appendSelect(viewKeyIdCA, new int[] { cnt }, false);
    	qs.appendSelect(variation1CA, new int[] { cnt }, false);
    	qs.appendSelect(variation2CA, new int[] { cnt }, false);
    	qs.appendWhere(new SearchCondition(clazz, "masterReference.key.id", "=", obid), new int[] { cnt });
    	QueryResult qr = PersistenceServerHelper.manager.query((StatementSpec) qs);
    	HashMap variation1TonNestedMap = new HashMap();
    	while (qr.hasMoreElements())
    	{
    		Object[] ar = (Object[]) qr.nextElement();
    		// Versions with no view are grouped under the empty view name.
    		String v1viewId = "";
    		String v1viewName = "";
    		if (ar[0] != null)
    		{
    			v1viewId = ((Number) ar[0]).longValue() + "";
    			// Each row with a view makes a service call to get the view name; duplicate view
    			// ids are looked up again.
    			ObjectIdentifier viewOid = ObjectIdentifier.newObjectIdentifier(View.class, Long.parseLong(v1viewId));
    			v1viewName = ViewHelper.service.getView(viewOid).getName();
    		}
    	    String v1 = (String) ar[1];
    	    String v2 = (String) ar[2];
    	    // Get the nested hash
    	    HashMap map1 = (HashMap)variation1TonNestedMap.get(v1viewName);
    	    if (map1 == null)
    	    {
    	    	map1 = new HashMap();
    	    	variation1TonNestedMap.put(v1viewName, map1);
    	    }
    	    HashSet symLinks = (HashSet)map1.get(v1);
    	    if (symLinks == null)
    	    {
    	    	symLinks = new HashSet();
    	    	map1.put(v1, symLinks);
    	    } 
    	    // Duplicate variation2 values collapse in the set.
    	    symLinks.add(v2);
    	}
    	return variation1TonNestedMap;
    }
}
