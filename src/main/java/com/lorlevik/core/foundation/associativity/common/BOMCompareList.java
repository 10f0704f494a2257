package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/** extends an ArrayList to support advanced tree data
 It is to contain one or more nodes of the BOM trees

 As extracting information is difficult for arrays of trees, these methods are provided to ease
 the work.

 for searching through tree:
 - hashList and find

 for joining tree info together
 - sumList?   - put into hashtable and do work
 - retrieve?  - get set of vals
 **/
@SuppressWarnings(
	{ "nls", "cast",
			// For Serializable class
			"serial" })
public class BOMCompareList extends ArrayList<BOMCompareComponent> implements Serializable
{

	private static final Logger logger = LogR.getLogger(BOMCompareList.class.getName());

	// Every OID anywhere in the tree becomes a key. Each component's children are walked right
	// after it, before its next sibling.
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	private HashMap<String, ArrayList<BOMCompareComponent>> hashList(HashMap<String, ArrayList<BOMCompareComponent>> hash) throws Exception
	{
		//add objects one by one to list
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			String oid = o.getObjectID();
			boolean contains = hash.containsKey(oid);
			if(!contains)
			{
				ArrayList<BOMCompareComponent> bomCompareComponentArrayList= new ArrayList<BOMCompareComponent>();
				bomCompareComponentArrayList.add(o);
				hash.put(oid, bomCompareComponentArrayList);
			}
			else
			{
				ArrayList<BOMCompareComponent> existedAL = hash.get(oid);
				existedAL.add(o);
			}
			if (o.hasChildren())
			{
				hash = o.getChildren().hashList(hash);
			}
		}
		return hash;
	}

	/**
	 * Used to convert a list to a hashtable - if you are doing this to find a particular OID use "this.find(OID)"
	 * instead.
	 */
	public HashMap<String, ArrayList<BOMCompareComponent>> hashList() throws Exception
	{
		return hashList(new HashMap<String, ArrayList<BOMCompareComponent>>());
	}

	/** Return reference to BOMCompareComponent object which description is given by OID
	 The method will search and return the first component (and children) with this given OID.
	 - if it occurs in the parent of a tree and a child, it will only return the parent.
	 **/
	public BOMCompareComponent find(String oid) throws Exception
	{
		return find(oid, false);
	}

	// Depth-first search in pre-order, where a match at a parent wins over its children. With
	// shallow set to true, only this level is searched. Returns null when nothing matches.
	public BOMCompareComponent find(String oid, boolean shallow) throws Exception
	{
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			if (o.isEqual(oid))
				return o;

			else
			{
				if (o.hasChildren() && !shallow)
				{
					BOMCompareComponent result = o.getChildren().find(oid, shallow);
					if (result != null)
						return result;
				}

			}
		}
		return null;
	}

	/** is similar to find, but uses a set and continues searching through a
	 tree rather than stopping **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public HashSet<BOMCompareComponent> retrieve(String oid) throws Exception
	{
		// BOMCompareComponent does not override equals or hashCode, so separate components with
		// the same OID all stay in the set.
		HashSet<BOMCompareComponent> result = new HashSet<BOMCompareComponent>();
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			if (o.isEqual(oid))
				result.add(o);

			if (o.hasChildren())
			{
				HashSet<BOMCompareComponent> subresult = o.getChildren().retrieve(oid);
				if (!subresult.isEmpty())
					result.addAll(subresult);
			}
		}
		return result;
	}

	/** is similar to find, but matches the usage OID, uses a set and continues searching through a
	 tree rather than stopping **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public HashSet<BOMCompareComponent> retrieveUsage(String usageoid) throws Exception
	{
		HashSet<BOMCompareComponent> result = new HashSet<BOMCompareComponent>();
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			if (o.isUsageEqual(usageoid))
				result.add(o);

			if (o.hasChildren())
			{
				HashSet<BOMCompareComponent> subresult = o.getChildren().retrieveUsage(usageoid);
				if (!subresult.isEmpty())
					result.addAll(subresult);
			}
		}
		return result;
	}

	// The same bomcomp instance goes into every matching slot at every depth. The descent into
	// children goes through the component read before it was replaced.
	public BOMCompareList replace(String oid, BOMCompareComponent bomcomp) throws Exception
	{

		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			if (o.isEqual(oid))
				set(i, bomcomp);
			if (o.hasChildren())
				o.setChildren(o.getChildren().replace(oid, bomcomp));
		}
		return this;
	}

	/** finds a list and sums up the quantities based on unique OIDs.
	 This method works recursively...

	 @param list - release list object
	 @param multiplier - the multiplier for the component, everytime it used
	 @param maxLevel - the max level of BOM depth the process will descend
	 @param currLevel - the current level depth the process is working on
	 **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	private BOMCompareList sumList(BOMCompareList list, HashMap<String, BOMCompareComponent> hash, double multiplier, int maxLevel, int currLevel)
			throws Exception
	{
		// A maxLevel of 0 or less means no depth limit. Levels start at 1, so a maxLevel of 1
		// keeps only the top level.
		if (maxLevel > 0 && currLevel > maxLevel)
		{
			return list;
		}
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			BOMCompareComponent d = o.clone();
			// Children are dropped because the result is a flat list with one entry per OID.
			d.setChildren(null);

			double mult;
			// A quantity of -1 anywhere on the path gives -1. Otherwise the quantities multiply
			// down the path: a parent of 2 with a child of 3 gives the child 6.
			if (o.getQty() == -1 || multiplier == -1)
				mult = -1;
			else
				mult = multiplier * o.getQty();

			d.setQty(mult);
			String oid = o.getObjectID();
			AssociationIdentifier ai = o.getFullAIFromGivenContext();
			String cru_usage_id = null;
			if(ai != null) {
				cru_usage_id = o.getUsageID();
			}
			// For a repeated OID, the quantity is added into the entry already in hash, and a copy
			// holding the running total replaces that OID in the output. For example, A used 2
			// times under X and 3 times under Y becomes a single A of 5.
			if (hash.containsKey(oid))
			{
				BOMCompareComponent curr = (BOMCompareComponent) hash.get(oid);
				curr.sumQty(mult);
				hash.put(oid, curr);
				//set quantity
				d.setQty(curr.getQty());
				// d shares the list with curr, so the add below also grows curr's list.
				d.child_ai_list = curr.child_ai_list;
				if(ai != null) {
					d.child_ai_list.add(ai);
				}
				//replace
				list = list.replace(oid, d);
			}
			else
			{
				if(d.child_ai_list == null) {
					d.child_ai_list = new ArrayList<AssociationIdentifier>();
				}
				// A first occurrence records its path only when both the full AI and the usage id
				// are set.
				if(cru_usage_id != null) {
					d.child_ai_list.add(ai);
				}
				list.add(d);
				//add it to hash
				hash.put(oid, d);
			}

			//here we want to go down the tree and add them up as well.
			if (o.hasChildren())
			{
				// The accumulated mult becomes the children's multiplier, and the level goes up by
				// one for the depth check.
				list = o.getChildren().sumList(list, hash, mult, maxLevel, currLevel + 1);
			}
		}
		return list;
	}

	/** This is a wrapper function for the sumList method above.

	 @param maxLevel - the max level of BOM depth the process will descend
	 @return BOMCompareList - a BOMCompareList with all of the quantities summed up.
	 **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public BOMCompareList sumList(int maxLevel) throws Exception
	{
		BOMCompareList newlist = new BOMCompareList();
		HashMap<String, BOMCompareComponent> hash = new HashMap<String, BOMCompareComponent>();
		// The root level starts with a multiplier of 1 at level 1.
		newlist = this.sumList(newlist, hash, 1, maxLevel, 1);
		hash.clear();
		return newlist;
	}

	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public BOMCompareList sumList() throws Exception
	{
		BOMCompareList newlist = new BOMCompareList();
		HashMap<String, BOMCompareComponent> hash = new HashMap<String, BOMCompareComponent>();
		newlist = this.sumList(newlist, hash, 1, -1, 1);
		hash.clear();
		return newlist;
	}

	/** flatten out a list and multiplies the quantities at each level.
	 This method works recursively...

	 @param list - release list object
	 @param multiplier - the multiplier for the component, everytime it used
	 **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	private BOMCompareList sumFlatten(BOMCompareList list, double multiplier) throws Exception
	{

		//add objects one by one to list
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			// Unlike sumList, duplicates are not merged, and the clone keeps its deep-copied
			// subtree. For example, a root of 2 with a child of 3 yields the entries 2 and 6.
			BOMCompareComponent d = o.clone();

			//flatten: multiply qty up to root.
			double mult;
			if (o.getQty() == -1 || multiplier == -1)
				mult = -1;
			else
				mult = multiplier * o.getQty();
			d.setQty(mult);
			//set quantity
			d.setQty(mult);
			list.add(d);

			//here we want to go down the tree and add them up as well.
			if (o.hasChildren())
			{
				list = o.getChildren().sumFlatten(list, mult);
			}
		}
		return list;
	}

	/** This is a wrapper function for the sumFlatten method above.

	 @return BOMCompareList - a flat BOMCompareList with the quantities multiplied up to the root.
	 **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public BOMCompareList sumFlatten() throws Exception
	{
		return this.sumFlatten(new BOMCompareList(), 1);
	}

	/** private method to handle the retrieval */
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	private BOMCompareList sumRetrieve(BOMCompareList list, double multiplier, ArrayList oids) throws Exception
	{
		//add objects one by one to list
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			//flatten: multiply qty up to root.
			double mult;
			if (o.getQty() == -1 || multiplier == -1)
				mult = -1;
			else
				mult = multiplier * o.getQty();
			// The multiplier accumulates through ancestors that do not match as well, so a matched
			// entry gets the product over its full path.
			if (oids.contains(o.getObjectID()))
			{
				BOMCompareComponent d = o.clone();
				d.setQty(mult);
				list.add(d);
			}

			//here we want to go down the tree and add them up as well.
			if (o.hasChildren())
			{
				list = o.getChildren().sumRetrieve(list, mult, oids);
			}
		}
		return list;
	}

	/** private method to handle the retrieval */
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	private BOMCompareList sumRetrieveUsage(BOMCompareList list, double multiplier, ArrayList usageoids) throws Exception
	{
		//add objects one by one to list
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			//flatten: multiply qty up to root.
			double mult;
			if (o.getQty() == -1 || multiplier == -1)
				mult = -1;
			else
				mult = multiplier * o.getQty();
			if (usageoids.contains(o.getUsageID()))
			{
				BOMCompareComponent d = o.clone();
				d.setQty(mult);
				list.add(d);
			}

			//here we want to go down the tree and add them up as well.
			if (o.hasChildren())
			{
				list = o.getChildren().sumRetrieveUsage(list, mult, usageoids);
			}
		}
		return list;
	}

	/** This is a wrapper function for the sumRetrieve method above.
	 The intention of this function is to find and return objects that match the input and to
	 return this in an object thats looks like a list of the tree.

	 @return BOMCompareList - a BOMCompareList with the matching components and their multiplied quantities.
	 **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public BOMCompareList sumRetrieve(String[] oids) throws Exception
	{
		// oids must not be null, and each element is matched with equals against the object ids.
		ArrayList oidlist = new ArrayList();
		for (int i = 0; i < oids.length; i++)
			oidlist.add(oids[i]);

		return this.sumRetrieve(new BOMCompareList(), 1, oidlist);
	}

	/** This is a wrapper function for the sumRetrieve method above.
	 It is for a single oid.

	 @return BOMCompareList - a BOMCompareList with the matching components and their multiplied quantities.
	 **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public BOMCompareList sumRetrieve(String oids) throws Exception
	{
		ArrayList oidlist = new ArrayList();
		oidlist.add(oids);
		return this.sumRetrieve(new BOMCompareList(), 1, oidlist);
	}

	/** This is a wrapper function for the sumRetrieveUsage method above.  The purpose of this function is to find and
	 * return objects that match the input usage OIDs and to return this in an object that looks like a list of the tree.
	 */
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public BOMCompareList sumRetrieveUsage(String[] usageoids) throws Exception
	{
		ArrayList usageoidlist = new ArrayList();
		for (int i = 0; i < usageoids.length; i++)
			usageoidlist.add(usageoids[i]);

		return this.sumRetrieveUsage(new BOMCompareList(), 1, usageoidlist);
	}

	/** This is a wrapper function for the sumRetrieveUsage method above.
	 It is for a single usage oid.

	 @return BOMCompareList - a BOMCompareList with the matching components and their multiplied quantities.
	 **/
	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public BOMCompareList sumRetrieveUsage(String usageoids) throws Exception
	{
		ArrayList usageoidlist = new ArrayList();
		usageoidlist.add(usageoids);
		return this.sumRetrieveUsage(new BOMCompareList(), 1, usageoidlist);
	}

	/** merge two list together **/
	public void mergeList(BOMCompareList nrl) throws Exception
	{
		mergeList(nrl, false);
	}

	// Adds only those components of nrl whose OID is not already found in this list. Once one is
	// added it is found by later lookups, so duplicates within nrl are added once. The added
	// components are shared with nrl, not copied.
	public void mergeList(BOMCompareList nrl, boolean shallow) throws Exception
	{
		for (int i = 0; i < nrl.size(); i++)
		{
			BOMCompareComponent o1 = (BOMCompareComponent) nrl.get(i);
			BOMCompareComponent o2 = this.find(o1.getObjectID(), shallow);
			if (o2 == null)
				this.add(o1);
		}
	}

	/** prints out the list */
	public void display() throws Exception
	{
		for (int i = 0; i < size(); i++)
		{
			BOMCompareComponent o = (BOMCompareComponent) get(i);
			o.display();
			if (o.hasChildren() == true)
			{
				logger.debug("   printing children ....");
				o.getChildren().display();
			}
		}
	}

	/**
	 * return a clone copy of the list
	 * */
	public BOMCompareList clone()
	{
		// A deep copy: each component clones its own children and allocations.
		BOMCompareList clone_list = new BOMCompareList();
		for (int x = 0; x < this.size(); x++)
		{
			clone_list.add(this.get(x).clone());
		}
		return clone_list;
	}
}
