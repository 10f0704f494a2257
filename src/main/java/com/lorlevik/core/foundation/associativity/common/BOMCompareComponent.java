package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.part.QuantityUnit;

/** uses hierarchical tree structure to save BOM info 

 This object is the node of the tree and has two lists:

    allocations - this is a list of BOMCompareComponents allocated to this node
    children    - this is a list of BOMCompareComponents that this node refers to

 **/
@SuppressWarnings(
	{ "nls", "cast",
			// For Serializable class
			"serial" })
public class BOMCompareComponent implements Serializable
{

	private static final Logger logger = LogR.getLogger(BOMCompareComponent.class.getName());

	//member variables
	/** BOM object OID */
	public String object_id = null;
	/** usage OID */
	public String usage_id = null;
	/** is this object a root of the tree ?*/
	public boolean is_root = false;
	public double quantity = 0;
	public QuantityUnit unit_of_measure = null;
	public QuantityUnit default_unit = null;
	//if this object has allocations
	public BOMCompareList allocations = null;

	//if this object has children
	public BOMCompareList children = null;
	public TypeInstanceIdentifier tii = null;
	private AssociationIdentifier full_ai_from_given_context = null;
	public ArrayList<AssociationIdentifier>  child_ai_list = null;
	/** AI path and the component is there for more than one occurrence **/
	public ArrayList<AssociationIdentifier> child_ais_for_multiple_instances = null;
	/** component display identifier **/
	private String component_display_identifier = null;
	/** component is phantom? **/
	private boolean is_component_phantom = false;
	
	/** component hide in structure? **/
	private boolean is_component_hideInStructure = false;

	//
	//constructors

	/** constructor */
	public BOMCompareComponent(String object_id) throws Exception
	{
		this.object_id = object_id;
	}

	/** constructor val 2*/
	public BOMCompareComponent(String object_id, double quantity, QuantityUnit measure, QuantityUnit default_unit) throws Exception
	{
		this.object_id = object_id;
		this.quantity = quantity;
		this.unit_of_measure = measure;
		this.default_unit = default_unit;
	}

	/** constructor val 3*/
	public BOMCompareComponent(String object_id, double quantity, QuantityUnit measure, QuantityUnit default_unit, TypeInstanceIdentifier tii)
			throws Exception
	{
		this(object_id, quantity, measure, default_unit);
		this.tii = tii;
	}

	/** constructor val 3*/
	public BOMCompareComponent(String usage_id, String object_id, double quantity, QuantityUnit measure, QuantityUnit default_unit)
			throws Exception
	{
		this(object_id, quantity, measure, default_unit);
		this.usage_id = usage_id;
	}

	/** constructor val 3*/
	public BOMCompareComponent(String object_id, double quantity, QuantityUnit measure, QuantityUnit default_unit, BOMCompareList children)
			throws Exception
	{
		this(object_id, quantity, measure, default_unit);
		this.children = children;
	}

	/** constructor val 4*/
	public BOMCompareComponent(String usage_id, String object_id, double quantity, QuantityUnit measure, QuantityUnit default_unit,
			BOMCompareList children) throws Exception
	{
		this(usage_id, object_id, quantity, measure, default_unit);
		this.children = children;
	}

	/** constructor val 5*/
	public BOMCompareComponent(String usage_id, String object_id, double quantity, QuantityUnit measure, QuantityUnit default_unit,
			BOMCompareList children, BOMCompareList allocations) throws Exception
	{
		this(usage_id, object_id, quantity, measure, default_unit, children);
		this.allocations = allocations;
	}

	public BOMCompareComponent(String usage_id, String object_id, double quantity, QuantityUnit measure, QuantityUnit default_unit,
			BOMCompareList children, BOMCompareList allocations, TypeInstanceIdentifier tii) throws Exception
	{
		this(usage_id, object_id, quantity, measure, default_unit, children, allocations);
		this.tii = tii;
	}
	
	/**
	 * set full_ai_from_given_context
	 * 
	 **/
	public void setFullAIFromGivenContext(AssociationIdentifier p_full_ai_from_given_context) throws Exception
	{
		this.full_ai_from_given_context = p_full_ai_from_given_context;
	}

	/**
	 * get full_ai_from_given_context
	 * 
	 **/
	public AssociationIdentifier getFullAIFromGivenContext() throws Exception
	{
		return this.full_ai_from_given_context;
	}
	
	/** set component display identifier */
	public void setComponentDisplayIdentifier(String p_component_display_identifier)
	{
		this.component_display_identifier = p_component_display_identifier;
	}

	/** get component display identifier */
	public String getComponentDisplayIdentifier()
	{
		return this.component_display_identifier;
	}
	
	/** set is component phantom */
	public void setIsComponentPhantom(boolean p_is_component_phantom)
	{
		this.is_component_phantom = p_is_component_phantom;
	}

	/** get true if component phantom */
	public boolean getIsComponentPhantom()
	{
		return this.is_component_phantom;
	}
	
	/** set is component hideInStructure */
	public void setIsComponentHideInStructure(boolean p_is_component_hideInStructure)
	{
		this.is_component_hideInStructure = p_is_component_hideInStructure;
	}

	/** get true if component hideInStructure */
	public boolean getIsComponentHideInStructure()
	{
		return this.is_component_hideInStructure;
	}
	

	public BOMCompareComponent clone()
	{
		BOMCompareComponent clone_copy = null;
		try
		{
			// Children and allocations are passed as null here and rebuilt below by deep copy, so
			// changing the copy's tree never changes this one.
			clone_copy = new BOMCompareComponent(this.usage_id, this.object_id, this.quantity, this.unit_of_measure, this.default_unit, null, null, this.tii);
			clone_copy.setFullAIFromGivenContext(this.full_ai_from_given_context);
			// child_ai_list is shared, not copied, so an add through either object shows in both.
			// child_ais_for_multiple_instances is not carried over and starts as null in the copy.
			clone_copy.child_ai_list = this.child_ai_list;
			clone_copy.setComponentDisplayIdentifier(this.getComponentDisplayIdentifier());
			clone_copy.setIsComponentPhantom(this.getIsComponentPhantom());
			clone_copy.setIsComponentHideInStructure(this.getIsComponentHideInStructure());
			clone_copy.setRoot(this.isRoot());
			if (this.hasChildren())
			{
				BOMCompareList clone_list = new BOMCompareList();
				for (int x = 0; x < this.children.size(); x++)
				{
					clone_list.add(this.children.get(x).clone());
				}
				clone_copy.setChildren(clone_list);
			}

			if (this.hasAllocations())
			{
				BOMCompareList clone_list = new BOMCompareList();
				for (int x = 0; x < this.allocations.size(); x++)
				{
					clone_list.add(this.allocations.get(x).clone());
				}
				clone_copy.setAllocations(clone_list);
			}

		}
		catch (Exception e)
		{
		}
		// Any exception while copying is swallowed. The result is null if construction failed, or
		// partly filled if a later step failed.
		return clone_copy;
	}

	//
	//methods to set the members
	public void setChildren(BOMCompareList children) throws Exception
	{
		this.children = children;
	}

	public void setAllocations(BOMCompareList allocations) throws Exception
	{
		this.allocations = allocations;
	}

	public void setObjectID(String object_id) throws Exception
	{
		this.object_id = object_id;
	}

	public void setUsageID(String usage_id) throws Exception
	{
		this.usage_id = usage_id;
	}

	/** marks this component as a root of the tree */
	public void setRoot(boolean is_root) throws Exception
	{
		this.is_root = is_root;
	}

	/** stores the quantity rounded to at most 10 fraction digits */
	public void setQty(double qty) throws Exception
	{
		// Locale.ENGLISH fixes '.' as the decimal separator, and turning grouping off drops
		// thousands commas, so the text always parses back through Double. For example, 0.1 + 0.2
		// = 0.30000000000000004 is stored as 0.3. Infinity formats as a symbol that Double cannot
		// parse, so it throws NumberFormatException.
		NumberFormat num_format_plain_text = NumberFormat.getInstance(Locale.ENGLISH);
		num_format_plain_text.setGroupingUsed(false);
		num_format_plain_text.setMaximumFractionDigits(10);
		String data = num_format_plain_text.format(qty);
		this.quantity = new Double(data).doubleValue();
	}

	public void setUnit(QuantityUnit unit) throws Exception
	{
		this.unit_of_measure = unit;
	}

	public void setDefaultUnit(QuantityUnit default_unit) throws Exception
	{
		this.default_unit = default_unit;
	}

	public void setTypeInstanceIdentifier(TypeInstanceIdentifier tii) throws Exception
	{
		this.tii = tii;
	}

	//
	//methods to get objects info
	public BOMCompareList getChildren() throws Exception
	{
		return children;
	}

	public String getObjectID() throws Exception
	{
		return this.object_id;
	}

	public String getUsageID() throws Exception
	{
		return this.usage_id;
	}

	public boolean isRoot() throws Exception
	{
		return this.is_root;
	}

	public double getQty() throws Exception
	{
		return this.quantity;
	}

	public QuantityUnit getUnit() throws Exception
	{
		return unit_of_measure;
	}

	public QuantityUnit getDefaultUnit() throws Exception
	{
		return this.default_unit;
	}

	public BOMCompareList getAllocations() throws Exception
	{
		return this.allocations;
	}

	public TypeInstanceIdentifier getTypeInstanceIdentifier() throws Exception
	{
		return this.tii;
	}

	//
	// methods to get
	// true or false information

	public boolean hasChildren() throws Exception
	{
		// An empty list still counts as having children; only null means none.
		if (this.children != null)
			return true;
		else
			return false;
	}

	public boolean hasAllocations() throws Exception
	{
		if (this.allocations != null)
			return true;
		else
			return false;
	}

	public void addChildren(BOMCompareList children) throws Exception
	{
		// Children must already be set, because a null list throws NullPointerException here. The
		// same holds for allocations in addAllocations.
		this.children.addAll(children);
	}

	public void addAllocations(BOMCompareList allocations) throws Exception
	{
		this.allocations.addAll(allocations);
	}

	public boolean isEqual(String otherOID) throws Exception
	{
		// object_id must not be null. A null argument simply gives false.
		if (object_id.equals(otherOID))
			return true;
		else
			return false;
	}

	public boolean isUsageEqual(String otherusageoid) throws Exception
	{
		// A null usage_id never matches, not even a null argument.
		if (this.usage_id != null && this.usage_id.equals(otherusageoid))
			return true;
		else
			return false;
	}

	/**
	 * Adds the quantity of the given component to this one. If either quantity is negative, the result is -1.
	 */
	public void sumQty(BOMCompareComponent z) throws Exception
	{
		sumQty(z.getQty());
	}

	public void sumQty(double qty) throws Exception
	{
		// Any negative operand makes the result -1, and -1 then sticks through later sums. For
		// example, 2 + 3 gives 5, but 2 + (-1) gives -1.
		if (this.quantity >= 0 && qty >= 0)
			this.setQty(this.quantity + qty);
		else
			this.setQty(-1);
	}

	
	public void addChildPath(ArrayList<AssociationIdentifier> p_child_ai_list)
	{
		// A null or empty list leaves the field as it was, which is null if it was never set.
		// Duplicates are skipped by equals, and first-seen order is kept.
		if(p_child_ai_list != null && p_child_ai_list.size() > 0)
		{
			for(AssociationIdentifier ai: p_child_ai_list)
			{
				if(this.child_ais_for_multiple_instances == null)
				{
					this.child_ais_for_multiple_instances = new ArrayList<AssociationIdentifier>();
				}
				
				if(!this.child_ais_for_multiple_instances.contains(ai))
				{
					this.child_ais_for_multiple_instances.add(ai);
				}
			}
		}
	}
	/**
	 * Compares the unit of the given component with this one. If this unit is null, the given unit is taken over.
	 * Returns false only when both units are set and differ; otherwise true.
	 */
	public boolean sumUnit(BOMCompareComponent z) throws Exception
	{
		QuantityUnit zunit = z.getUnit();
		QuantityUnit omUnit = this.unit_of_measure;
		// Units are compared by their string value, not by reference. A null unit on z never
		// causes a mismatch.
		if (omUnit == null && zunit != null)
			this.setUnit(zunit);
		else if (omUnit != null && zunit != null && !omUnit.getStringValue().equals(zunit.getStringValue()))
			return false;
		return true;
	}

	public void display() throws Exception
	{
		logger.debug("BOMCompareComponent - oid: " + this.object_id + "  usage: " + this.usage_id);
		if (unit_of_measure != null)
			logger.debug("    qty : " + this.quantity + " unit: " + unit_of_measure.toString());
		else
			logger.debug("    qty : " + this.quantity);
		logger.debug("    hasChildren? " + this.hasChildren() + "  hasAllocations: " + this.hasAllocations());
		if (this.hasAllocations())
		{
			BOMCompareList allocations = getAllocations();
			String aoids = "";
			for (int i = 0; i < allocations.size(); i++)
			{
				BOMCompareComponent al = (BOMCompareComponent) allocations.get(i);
				aoids += al.getObjectID() + " ";
			}
			logger.debug("    Allocations -- " + aoids);
		}
		if (this.hasChildren())
		{
			BOMCompareList children = getChildren();
			String coids = "";
			for (int i = 0; i < children.size(); i++)
			{
				BOMCompareComponent val = (BOMCompareComponent) children.get(i);
				coids += val.getObjectID() + " ";
			}
			logger.debug("    Children -- " + coids);
		}
	}
}
