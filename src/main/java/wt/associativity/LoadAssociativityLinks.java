/*
 * Loads associativity links from load-file rows: equivalence links between two part iterations,
 * and consumption links between two part path occurrences. Each public entry point takes the row's
 * data, extras and errors and returns true or false, printing any exception instead of throwing
 * it. An equivalence link is inserted and then kept in the load cache under one fixed key, so that
 * a later end call can apply soft attributes to that same object. A consumption link resolves each
 * path from number/view/reference-designator triples into occurrence ids, needs an equivalence
 * link with matching contexts, and is then inserted.
 */
package wt.associativity;

import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.windchill.baseserver.util.TypeFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.iba.value.service.LoadValue;
import wt.load.LoadServerHelper;
import wt.part.LoadPart;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartStandardConfigSpec;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ViewConfigSpec;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewReference;

public class LoadAssociativityLinks
{
	public static final boolean VERBOSE;
	
	private static final String EQUIVALENCELINK_CACHE_KEY = "EQUIVALENCELINK_CACHE_KEY:";
	
    private static final TypeIdentifier EQUIVALENCE_LINK_TI;
    private static final String TYPEDEF = "typedef";
    
    /**
     * Leaf part found by the most recent getPathId call. It is static, so it is shared by every
     * call, and it must be read right after the getPathId call that set it.
     */
    private static WTPart leafPart=null;
    
    static {
        // Any failure here becomes an ExceptionInInitializerError, so the class does not
        // initialize and none of its loader methods can run.
        try { 
        	VERBOSE = wt.util.WTProperties.getLocalProperties().getProperty("wt.associativity.load.verbose", false);
            
            // Resolved reflectively from the link class name. It becomes the default typedef and
            // the parent that a "WCTYPE|" typedef must descend from.
            EQUIVALENCE_LINK_TI = (TypeIdentifier) wt.introspection.ReflectionHelper.dynamicInvoke("com.lorlevik.core.foundation.type.server.impl.TypeHelper",
            		"getTypeIdentifier", new Class[] {String.class}, new Object[] {EquivalenceLink.class.getName()});
        } catch(Throwable t) {
            System.err.println("Error initializing "+LoadAssociativityLinks.class.getName());
            t.printStackTrace(System.err);
            throw new ExceptionInInitializerError(t);
        }
    }
    
	public static boolean createEquivalenceLink(Hashtable data, Hashtable extras, Vector errors)
    {
    	// The && short-circuits, so the soft-attribute update runs only when creation succeeded
    	// and left the new link in the cache.
    	return (createEquivalenceLinkObject(data, extras, errors) && updateEquivalenceLinkObject(data, extras, errors));
    }
	
	/**
	 * Paired with endEquivalenceLink. Between the two calls the cache key holds the inserted link,
	 * and the end call reads it from there.
	 */
	public static boolean beginEquivalenceLink(Hashtable data, Hashtable extras, Vector errors)
	{
		return createEquivalenceLinkObject(data, extras, errors);
	}
	
	public static boolean endEquivalenceLink(Hashtable data, Hashtable extras, Vector errors)
	{
		return updateEquivalenceLinkObject(data, extras, errors);
	}
    
    protected static boolean createEquivalenceLinkObject(Hashtable data, Hashtable extras, Vector errors)
    {
        try
        {
            // May rewrite the "typedef" entry in data, which setType later reads inside
            // constructEquivalenceLink to type the new link.
            checkTypedef(EQUIVALENCE_LINK_TI, EquivalenceLink.class.getName(), data);
        }
        catch(WTException ex)
        {
            LoadServerHelper.printMessage("Typedef check failed");
            ex.printStackTrace();
            return false;
        }
                
        try
        {
                // The link is already inserted by constructEquivalenceLink. Caching it is what
                // lets updateEquivalenceLinkObject find it later.
                EquivalenceLink link = (EquivalenceLink) cacheLinkObject(constructEquivalenceLink(data, extras), EQUIVALENCELINK_CACHE_KEY);
                return true;
        }
        catch(WTException e)
        {
            LoadServerHelper.printMessage("\nCreate EquivalenceLink Failed (): " + e.getLocalizedMessage());            
            e.printStackTrace();
        }
        catch(Exception e)
        {
            LoadServerHelper.printMessage("\nCreate EquivalenceLink Failed (): " + e.getMessage());            
            e.printStackTrace();
        }
        return false;
    }
    
    protected static boolean updateEquivalenceLinkObject(Hashtable data, Hashtable extras, Vector errors)
    {
        try
        {
        	 // Takes the cached link, applies soft attributes from the load context and caches the
        	 // result again. A null result would remove the cache entry, because cacheLinkObject
        	 // treats null as a removal.
        	 EquivalenceLink link = (EquivalenceLink) cacheLinkObject((EquivalenceLink) LoadValue.applySoftAttributes((EquivalenceLink) getCachedLinkObject(EQUIVALENCELINK_CACHE_KEY)), EQUIVALENCELINK_CACHE_KEY);
            
            return true;
        }
        catch(WTException e)
        {
            LoadServerHelper.printMessage("\nUpdate EquivalenceLink Failed: " + e.getLocalizedMessage());            
            e.printStackTrace();
        }
        catch(Exception e)
        {
            LoadServerHelper.printMessage("\nUpdate EquivalenceLink Failed: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
    
	/**
	 * Every field is optional at read time, but both part lookups must succeed or a WTException
	 * names the missing number. Only a non-blank description, context or consumable value is set
	 * on the link.
	 */
	protected static EquivalenceLink constructEquivalenceLink(Hashtable data, Hashtable extras) throws WTException, WTPropertyVetoException
	{
		String parentNumber 		= getValue("parentNumber", data, extras, false);
		String parentVersion 		= getValue("parentVersion", data, extras, false);
		String parentIteration 		= getValue("parentIteration", data, extras, false);
		String parentView 			= getValue("parentView", data, extras, false);				//requires view be installed
		
		String childNumber 			= getValue("childNumber", data, extras, false);
		String childVersion 		= getValue("childVersion", data, extras, false);
		String childIteration 		= getValue("childIteration", data, extras, false);
		String childView 			= getValue("childView", data, extras, false);				//requires view be installed
		
		String description 			= getValue("description", data, extras, false);
		String upstreamContext 		= getValue("upstreamContext", data, extras, false);			//requires view be installed
		String downstreamContext	= getValue("downstreamContext", data, extras, false);
		String consumable 			= getValue("consumable", data, extras, false);
		
		WTPart parentPart = LoadPart.getPart(parentNumber, parentVersion, parentIteration, parentView);
		if ( parentPart == null )
		{
			throw new WTException( "No part found with [number=\"" + parentNumber + "\"]");
		}
		
		WTPart childPart = LoadPart.getPart(childNumber, childVersion, childIteration, childView);
		if ( childPart == null )
		{
			throw new WTException( "No part found with [number=\"" + childNumber + "\"]");
		}
        
        // The factory takes the child part first and the parent part second. setType may return a
        // typed replacement when a typedef is present.
        EquivalenceLink link = (EquivalenceLink) setType(data, extras, EquivalenceLink.newEquivalenceLink(childPart, parentPart));	
		
		//set optional values if present
        if (description != null && description.trim().length() > 0)
		{
        	link.setDescription(description);
		}
		if (upstreamContext != null && upstreamContext.trim().length() > 0)
		{
			// The view name is looked up through ViewHelper, so the named view must already exist.
			link.setUpstreamContext(ViewHelper.service.getView(upstreamContext)); 
		}
		if (downstreamContext != null && downstreamContext.trim().length() > 0)
		{
			link.setDownstreamContext(ViewHelper.service.getView(downstreamContext));
		}
		if (consumable != null && consumable.trim().length() > 0)
		{
            // Boolean parsing yields true only for "true" in any case. Values such as "yes" or "1"
            // give false.
            link.setIsConsumable(new Boolean(consumable).booleanValue());
		}
		
		// The link is inserted here, before any soft attributes are applied, so the object that
		// gets cached is already persistent.
		PersistenceServerHelper.manager.insert(link);
		
		return link;
	}
    
	protected static String getValue(String name, Hashtable data, Hashtable extras, boolean required)
    throws WTException
    {
        // The required flag is passed to LoadServerHelper as 0 when required and 1 when optional.
        String theValue = LoadServerHelper.getValue(name, data, extras, (required ? 0 : 1));
        if(theValue != null)
        {
            theValue = theValue.trim();
            // Values that are blank or only whitespace become null, so callers get either null or
            // a trimmed, non-empty string.
            if(theValue.equals(""))
                theValue = null;
        }
        return theValue;
    }
    
    public static Object getCachedLinkObject(String cacheKey)
            throws WTException
        {
            return LoadServerHelper.getCacheValue(cacheKey);
        }

        /**
         * A null object removes the key instead of caching null. The argument is returned so the
         * call can wrap an expression.
         */
        public static Object cacheLinkObject(Object linkObject, String cacheKey)
            throws WTException
        {
            if(linkObject == null)
                LoadServerHelper.removeCacheValue(cacheKey);
            else
                LoadServerHelper.setCacheValue(cacheKey, linkObject);
            return linkObject;
        }

        /**
         * Normalises data's "typedef" in four cases. A missing or blank value becomes the parent's
         * external form. A value starting with nsName gets the prefix "WCTYPE|". A value already
         * starting with "WCTYPE|" is resolved and must descend from the parent. Any other value is
         * prefixed with the parent's external form and '|'.
         */
        public static void checkTypedef(TypeIdentifier typeIdentifier, String nsName, Hashtable data)
            throws WTException
        {
            String _typedef = (String)data.get("typedef");
            if(_typedef == null || _typedef.trim().equals(""))
            {
                data.put("typedef", typeIdentifier.toExternalForm());
                return;
            }
            // For example, a value equal to nsName followed by a subtype suffix becomes "WCTYPE|"
            // plus that value, and no descent check is made in this branch.
            if(_typedef.startsWith(nsName))
            {
                _typedef = "WCTYPE|" + _typedef;
            } else
            if(_typedef.startsWith("WCTYPE|"))
            {
                TypeIdentifier typedefTi;
                try
                {
                    typedefTi =(TypeIdentifier) wt.introspection.ReflectionHelper.dynamicInvoke("com.lorlevik.core.foundation.type.server.impl.TypeHelper",
                    		"getTypeIdentifier", new Class[] {String.class}, new Object[] {_typedef});
                }
                catch(Exception e)
                {
                    throw new WTException("Could not find TypeIdentifier for typedef: " + _typedef);
                }

                // Only this branch checks descent. A typedef that resolves but is not under the
                // required parent fails the row.
                if(!typedefTi.isDescendedFrom(typeIdentifier))
                    throw new WTException("Typedef does not descend from required parent. Child: " + typedefTi + " Parent: " + typeIdentifier);
            } else
            {
                // For example, "MySub" becomes the parent's external form followed by "|MySub".
                _typedef = typeIdentifier.toExternalForm() + '|' + _typedef;
            }
            data.put("typedef", _typedef);
        }
    
        public static boolean createConsumptionLink(Hashtable data, Hashtable extras, Vector errors)
        {
        	return (createConsumptionObject(data, extras, errors));
        }
    	
        /**
         * Returns true only when constructConsumptionLink completed, which includes the insert.
         * Any exception is printed and gives false.
         */
        protected static boolean createConsumptionObject(Hashtable data, Hashtable extras, Vector errors)
        {
            try
            {
                    constructConsumptionLink(data, extras);
                    return true;
            }
            catch(WTException e)
            {
                LoadServerHelper.printMessage("\nCreate ConsumptionLink Failed (): " + e.getLocalizedMessage());            
                e.printStackTrace();
            }
            catch(Exception e)
            {
                LoadServerHelper.printMessage("\nCreate ConsumptionLink Failed (): " + e.getMessage());            
                e.printStackTrace();
            }
            
            return false;
        }
	
  /**
   * Resolves both root parts and both occurrence paths, and checks that the downstream leaf has
   * the upstream leaf as an upstream equivalent. It then builds and saves both path occurrences,
   * finds an equivalence link between the two roots whose view contexts match, and inserts a
   * consumption link that carries that link's equivalence identifier.
   */
  protected static ConsumptionLink constructConsumptionLink(Hashtable data, Hashtable extras ) throws WTException, WTPropertyVetoException
	{
	  	String downStreamRootPartNumber 	= getValue("downStreamRootPartNumber", data, extras, false);
		String upStreamRootPartNumber 		= getValue("upStreamRootPartNumber", data, extras, false);
		// Path values are flat triples of number, view and reference designator. Index 1 is the
		// first triple's view, which is used below for the root part lookup and for both config
		// specs.
		String upStreamPathNumbers[] 		= getValues("upStreamPath", data, extras, false);
		String downStreamPathNumbers[] 		= getValues("downStreamPath", data, extras, false);		
		String upStreamLeafPartView			= getValue("upStreamLeafPartView", data, extras, false);
		String downStreamLeafPartView		= getValue("downStreamLeafPartView", data, extras, false);
		
			
		// Get the upstream and downstream master
		WTPart upStreamPart 		= LoadPart.getPart(upStreamRootPartNumber, null, null, upStreamPathNumbers[1]);
		if ( upStreamPart == null )
		{
			throw new WTException( "No part found with [number=\"" + upStreamRootPartNumber + "\"]");
		}
		
		WTPart downStreamPart 		= LoadPart.getPart(downStreamRootPartNumber, null, null, downStreamPathNumbers[1]);
		if ( downStreamPart == null )
		{
			throw new WTException( "No part found with [number=\"" + downStreamRootPartNumber + "\"]");
		}
		
		WTPartMaster upStreamMaster = (WTPartMaster) upStreamPart.getMaster();
		WTPartMaster downStreamMaster = (WTPartMaster) downStreamPart.getMaster();
		
		PartPathOccurrence upStreamPathOccurrence 	= null;
		PartPathOccurrence downStreamPathOccurrence = null;
		ConsumptionLink 	consumptionLink = null;
		
		// Three values make one path element. For example, 6 values give 2 occurrence ids, and any
		// leftover values past a multiple of 3 are ignored.
		int 	upStreamPathIdsLength 	= upStreamPathNumbers.length / 3;
		int 	downStreamPathIdsLength = downStreamPathNumbers.length / 3;
		long 	upStreamPathIds[] 		= new long[upStreamPathIdsLength];
		long 	downStreamPathIds[] 	= new long[downStreamPathIdsLength];
		
		// Building the upstream and downstream paths
		upStreamPathIds = getPathId (upStreamPathIdsLength, upStreamPathNumbers, upStreamLeafPartView, true);
		// Read immediately, because the downstream getPathId call below overwrites the shared
		// static leaf part.
		WTPart upStreamLeaf = getLeafPart();
		downStreamPathIds = getPathId (downStreamPathIdsLength, downStreamPathNumbers, downStreamLeafPartView, false);
		WTPart downStreamLeaf = getLeafPart();
			  
		
		// Get the list of equivalent link for the downstream leaf and check to see if the upstream leaf part  
		// is one of the equivalent part. Different upstream and downstream path should have at least 
		// one Equivalent link associated to each other
		
		boolean isFound = false;
		// The upstream leaf must appear among the downstream leaf's upstream equivalents, or the
		// row fails before anything is saved.
		QueryResult allEqui = WTAssociativityHelper.service.findUpstreamEquivalent(downStreamLeaf);
		while ( allEqui.hasMoreElements() )
		{
			wt.part.WTPart part =  (wt.part.WTPart) allEqui.nextElement();
			if ( part.equals (upStreamLeaf) )
			{  
				isFound = true;
				break;
			}
		}
		if (!isFound )
			throw new WTException("No equivalence link to support that occurence link " 
					+ downStreamLeaf.getNumber() + " -> " + upStreamLeaf.getNumber() + ". "
						+ "Therefore it can not be created.");
		else 
		{
			 		 
			// Reversing the Path, now it goes from Root to Leaf.
			reversePath(upStreamPathIds);
			// reversePath works in place, so each id array ends up in the reverse of its input
			// order before the path occurrences are built from it.
			reversePath(downStreamPathIds);
			
			// Creating NCServerHolder with UpstreamPart View
			WTPartStandardConfigSpec filter = (WTPartStandardConfigSpec) WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
			// The view name comes from the first upstream triple.
			filter.setView(ViewHelper.service.getView(upStreamPathNumbers[1]));
			// The upstream holder is made while the filter still carries the upstream view.
			NCServerHolder upStreamHolder = NCServerHolder.makeForConfigSpec(filter);
			
			// constructing the upstream pathoccurence based on the Path found by using the context uppart view  
			upStreamPathOccurrence = (PartPathOccurrence) WTAssociativityHelper.buildPathOccurrenceFromId(PartPathOccurrence.class, PartUsesOccurrence.class
										, upStreamPathIds, upStreamMaster, upStreamHolder);
			
			if ( upStreamPathOccurrence == null)
		    {
		      throw new WTException("Could not build Upstream path correctly : PartPathOccurrence for Upstream path is null");
		    }
			
			// Creating NCServerHolder with DownstreamPart View
			filter.setView(ViewHelper.service.getView(downStreamPathNumbers[1]));
			// The same filter object has just been switched to the downstream first-triple view
			// before this holder is made.
			NCServerHolder downStreamHolder = NCServerHolder.makeForConfigSpec(filter);
							
			// constructing the downstream pathoccurence based on the Path found by using the context downpart view  
			downStreamPathOccurrence = (PartPathOccurrence) WTAssociativityHelper.buildPathOccurrenceFromId(PartPathOccurrence.class, PartUsesOccurrence.class
					, downStreamPathIds, downStreamMaster, downStreamHolder);
			
			if ( downStreamPathOccurrence == null)
			    {
			      throw new WTException("Could not build Downstream path correctly : PartPathOccurrence for Downstream path is null");
			    }
			
			// Saving the path occurence recursively 
			upStreamPathOccurrence = (PartPathOccurrence) WTAssociativityHelper.savePathOccurrenceRecursively(upStreamPathOccurrence, true);
			// Both path occurrences are saved before the context check below, so they are already
			// stored if that check later throws.
			downStreamPathOccurrence = (PartPathOccurrence) WTAssociativityHelper.savePathOccurrenceRecursively(downStreamPathOccurrence, true);		
			
			// Check to see if the upstream path and downstream path has a similar context. 
			
			WTPart part = downStreamPart;

			// Second check: an equivalence link between exactly the two root iterations, whose
			// upstream and downstream contexts each admit some iteration of the matching master.
			boolean isEquiFound = false;
			try
	           {
	            
	            NCServerHolder iteraHolder	= NCServerHolder.makeForLatestConfigSpec();
	            
				QueryResult qr 				= null;
				QueryResult qr2 			= null;
				QueryResult result[] 		= null;
			    ObjectReference objReference[] 	= {
			    		ObjectReference.newObjectReference(part)
					};
			    WTCollection wtcollection = new WTArrayList();
			    
			    // Queries the downstream root under the latest config spec, with no view filters
			    // and a WTPart type filter. Only result[0] is read, because a single reference is
			    // passed in.
			    result = WTAssociativityHelper.convertObjectReferenceToPersistableQueryResult (WTAssociativityHelper.service.findAndFilterEquivalent 
			    		( objReference,  iteraHolder , (ViewReference [][]) null, (ViewReference [][]) null
			    				, false, 0, false, false, TypeFilter.includeAll(new Class[] {
			    			WTPart.class
			    		})));
	            if(result != null && result.length > 0 && result[0].hasMoreElements())
	                wtcollection.addAll(result[0]);	
	                        	
				EquivalenceLink matchedLink = null;
					for ( Iterator  iterator = wtcollection.persistableIterator(); ( iterator.hasNext() ); )
					{					
						// Each element is cast to EquivalenceLink, so the collection is expected
						// to hold only links.
						EquivalenceLink equiLink = ( EquivalenceLink ) iterator.next();	                 	
					 
					// Matches on the exact root iterations resolved at the start of this method,
					// not on their masters.
					if (upStreamPart.equals(equiLink.getUpstream())					
						&& downStreamPart.equals(equiLink.getDownstream()))
					{
							boolean isEqui = false;
						
						
						QueryResult qcontext1 	= VersionControlHelper.service.allIterationsOf(upStreamMaster);
						// The parent views of the link's upstream context are included, so an
						// iteration in a parent view also counts as a match.
						ViewConfigSpec vc       = ViewConfigSpec.newViewConfigSpec(equiLink.getUpstreamContext());
						
						vc.setParentIncluded(true);
						
						qcontext1 	= vc.process(qcontext1);
						
						if ( qcontext1.size() > 0 )
						{
								isEqui = true;
						}
											
						if ( isEqui )
						{
													
							// The first link whose upstream and downstream contexts both admit an
							// iteration is used, and the loop stops there.
							QueryResult qcontext2 	= VersionControlHelper.service.allIterationsOf(downStreamMaster);
							vc       = ViewConfigSpec.newViewConfigSpec(equiLink.getDownstreamContext());
							vc.setParentIncluded(true);
							
							qcontext2 	= vc.process(qcontext2);
							if ( qcontext2.size() > 0 )
							{
								isEquiFound = true;	
								matchedLink = equiLink;
								break;
							}	
										
												
						}
											
					}
						
				}
				
					// The consumption link connects the two saved path occurrences and is inserted
					// only after both checks pass.
					if(isEquiFound)
					{
						// create consumption link pointing the consumption link to the root of the path
						consumptionLink = ConsumptionLink.newConsumptionLink(upStreamPathOccurrence, downStreamPathOccurrence);
						
						// Getting the Equivalence identifier from the Equivalence Link
						if ( matchedLink != null)
							consumptionLink.setEquivalenceIdentifier(matchedLink.getEquivalenceIdentifier());
						
						// inserting the consumption link into the database
						PersistenceServerHelper.manager.insert( consumptionLink );
						return consumptionLink;
					}	            
				else 
				{
					// Reached when no link matched both roots or neither link passed both context
					// checks.
					throw new WTException("Paths " + upStreamMaster.getNumber() + " and "
								 + downStreamMaster.getNumber() + " do not have equivalent context.");
				}
			}
			catch (WTPropertyVetoException e) 
			{				
				// A property veto is printed and passed on to the caller.
				e.printStackTrace();
				// The veto goes on to the caller unchanged; createConsumptionObject catches it as
				// a general Exception.
				throw e;
			}
		}
	}
   
  /**
   * For each triple, finds the part by number and view, then the occurrence whose context is that
   * part and whose name equals the reference designator, and records that occurrence's map key.
   * All triples must match, or every unmatched triple is listed in the exception. Finally it sets
   * the static leaf part to the last master's iteration under leafPartView.
   */
  private static long[] getPathId(int pathIdLength, String masterIds[], String leafPartView, boolean isUpStream) 
  	throws WTException, WTPropertyVetoException
  {	
	Persistable associatable = null;
	int k = 0;
	WTPart part = null;
	WTPart leafPart = null;
	WTPartMaster previousmaster = null;
	long pathId[] = new long[pathIdLength];
	
	
	String occPathMessage = isUpStream?"Upstream Occurenced Path":"Downstream Occurenced Path";
	
	ArrayList incorrectRDPaths = new ArrayList();
	// i walks the flat array three values at a time: i is the number, i+1 the view and i+2 the
	// reference designator.
	for(int i = 0; i < pathIdLength * 3; i += 3)
    {
		// If it is an Associatable 
		// get the Map of Occurrencable Links with key as Long and value as Associatable
		// and then search these occurence (Object[1]) and check which one is valid
        String paritView = masterIds[i + 1];
        part = LoadPart.getPart(masterIds[i], null, null,paritView);
        if ( part == null)
			throw new WTException( "No part found with [number=\"" + masterIds[i] + "\", view=\"" + paritView + "\" ] for " + occPathMessage);
                   
        boolean containsRE = false;
        HashMap occurencable = null;
        // Map key is a Long id, and the value is an Object[] whose element 1 holds the occurrence.
        occurencable = WTAssociativityHelper.getOccurrencableLinkFromPersistable(associatable = (Persistable) part);
        PartUsesOccurrence occurence = null;
        
        String incorrectRDPath = "[number=" + masterIds[i] + ", view=" + paritView + ", reference designator=" + masterIds[i + 2] + "]"; 
        
        // There should be one occurence link that matches the Properties. 
        // if not we need to print the incorrect path...
        outer: for(Iterator j = occurencable.keySet().iterator(); j.hasNext();)
        {            
            Long s = (Long)j.next();
            occurence = (PartUsesOccurrence)((Object [])(Object [])occurencable.get(s))[1];
            if(occurence != null)
            {
                // This is set for every non-null occurrence examined, before the match test. After
                // the final triple it is the child master of the match, and that master supplies
                // the leaf part.
                previousmaster = ((WTPartMaster)((WTPartUsageLink)occurence.getLink()).getRoleBObject());
                if(occurence.getContext().equals(part) 
                		&& occurence.getName() != null 
                		&& occurence.getName().equals(masterIds[i + 2]))
                { 
                	// k rises at most once per triple because of the labelled break, so k equals
                	// pathIdLength only when every triple matched.
                	pathId[k++] = ((Long) s).longValue();
                    containsRE = true;
                    break outer;
                }
            }
        }
        if(!containsRE) {
        	incorrectRDPaths.add(incorrectRDPath);
        }
        
 
    }
	// For example, with two triples where only the first matched, k is 1 against a length of 2,
	// and the message lists the second triple.
	if(k != pathIdLength)
	{
		String message = "Specified Reference Designator did not match the " + occPathMessage + " for";
		
		for(Iterator i = incorrectRDPaths.iterator(); i.hasNext(); )
		{
			message += " " + (String)i.next();
		}
		
		throw new WTException(message);
	}
	
	//Find the Leaf Part based on the view specified in the input file
	   WTPartStandardConfigSpec filter = (WTPartStandardConfigSpec) WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
	   filter.setView(ViewHelper.service.getView(leafPartView));
	   NCServerHolder holder = NCServerHolder.makeForConfigSpec(filter);
	   // Takes the first iteration of the last child master that passes the view filter.
	   leafPart = (WTPart) ConfigHelper.service.filteredIterationsOf(previousmaster, holder.getNavigationCriteria().getConfigSpecs()).nextElement();
	   // setLeafPart ignores null, so a null here would leave the previous leaf part in place.
	   setLeafPart(leafPart);
    	    
	return pathId;      
  }

private static WTPart getLeafPart() {
	return leafPart;
}

/**
 * Null is ignored, keeping the earlier leaf part.
 */
private static void setLeafPart(WTPart leafPart) {
	if (leafPart != null)
	{
		LoadAssociativityLinks.leafPart = leafPart;		
	}
	
}

/**
 * Splits a value on single '/' characters. For example, "A/B//C/D" gives ["A","B/C","D"], and "A/"
 * gives ["A"]. A missing optional value returns null.
 */
protected static String[] getValues(String name, Hashtable data, Hashtable extras, boolean required)
    throws WTException
{
    String valueStr = LoadServerHelper.getValue(name, data, extras, required ? 0 : 1);
    if(required && valueStr == null)
        throw new WTException("Required value for " + name + " not provided in input file.");
    if(valueStr == null)
        return null;
    ArrayList alValues = new ArrayList();
    StringBuffer sbTemp 				= new StringBuffer(valueStr.length());
    int i 								= 0;
    int j 								= 0;
    // A single '/' separates values; a doubled "//" stands for a literal '/'
   for(i = 0; i < valueStr.length();){

        char c = valueStr.charAt(i);
        // j is the parser state: 0 means inside a segment, and 1 means a '/' was just read.
        switch(j)
        {
        case 0:
            if(c == '/')
            {
                j = 1;
            } else
            {
                sbTemp.append(c);
            }
            break;

        case 1:
            // A second '/' appends a literal '/' and returns to state 0. Any other character
            // closes the current segment and starts the next one with that character.
            if(c != '/')
            {
                alValues.add(sbTemp.toString());
                sbTemp.setLength(0);
                sbTemp.append(c);
                j = 0;
            }else
            {
				j = 0;
				sbTemp.append('/');
            }
            break;
        }
       ++i;
    }

	// Adds the last segment, which may be empty, so a non-null input always gives at least one
	// value.
	alValues.add(sbTemp.toString());

	if(alValues.size() == 0)
		return null;
	
	return (String[])alValues.toArray(new String[alValues.size()]);
}

/**
 * Applies the typedef from data or extras to the object through the reflective type helper. With
 * no typedef, the object is returned unchanged.
 */
public static Persistable setType(Hashtable data, Hashtable extras, Persistable child) throws WTException
{
	// Reads the "typedef" key that checkTypedef writes.
	String value = getValue(TYPEDEF, data, extras, false);
	if(value != null && value.trim().length() > 0)
	{
		TypeIdentifier typeDef = (TypeIdentifier) wt.introspection.ReflectionHelper.dynamicInvoke("com.lorlevik.core.foundation.type.server.impl.TypeHelper",
				"getTypeIdentifier", new Class[] {String.class}, new Object[] {value});
		
		child = (Persistable) wt.introspection.ReflectionHelper.dynamicInvoke("com.lorlevik.core.foundation.type.server.impl.TypeHelper",
				"setType", new Class[] {Persistable.class, TypeIdentifier.class}, new Object[] {child, typeDef});
	}
	return child;
}

/**
 * Swaps from both ends toward the middle. For example, [a,b,c] becomes [c,b,a] after one swap, and
 * an empty or one-element array is left as it is.
 */
private static void reversePath(long pathId[])
{
    int i = pathId.length - 1;
    for(int j = 0; j < i; j++)
    {
        long temp = pathId[j];
        pathId[j] = pathId[i];
        pathId[i--] = temp;
    }

    return;
}
}
