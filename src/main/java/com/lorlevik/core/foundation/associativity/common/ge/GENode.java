/*
 * Represents one node of a graphical tree. Shape data such as name, shape, bounding box,
 * component, master, properties and children lives in a GEShapeComponent that the node delegates
 * to. The node itself holds placement data: usage, occurrence, occurrence oid, relative position,
 * a Structure2, quantity text and a property table. Children are added through the node but stored
 * on the shape component, so nodes built on the same component see the same children. Each node
 * gets an id at construction, which the component records when the node is added as a child, and
 * toString prints the whole subtree.
 */
package com.lorlevik.core.foundation.associativity.common.ge;

import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.wvs.server.util.Structure2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class GENode implements Serializable
{
    private GEShapeComponent aShapeComponent;
    private TypeInstanceIdentifier aUsage;
    private TypeInstanceIdentifier aOccurrence;
    private Double[] aRelativePosition = null;
    
    private String occurrenceOid = null;
    
    private String id;
    
    public String getId() {
        return id;
    }
    private Structure2 pvStructure = null;
    /**
     * Shared by every GENode and incremented once per construction, so two nodes with the same
     * name built in the same millisecond still get different ids.
     */
    private static int counter = 0;
    private Hashtable nodeProperties = new Hashtable();
    private String quanityWithUnit = null;
    /**
     * The component must be non-null because its name is read here; the id is the name, then the
     * current time in milliseconds, then the counter, so a component named Bolt built at time 1000
     * with counter 7 gives Bolt10007.
     */
    public GENode(GEShapeComponent aShapeComponent)
    {
        this.aShapeComponent = aShapeComponent;
        id = this.aShapeComponent.getName() + System.currentTimeMillis() + (counter++);
    }
    public GEShapeComponent getGEShapeComponent(){
        return this.aShapeComponent;
    }
    public String getComponentProperties(String key){
        return this.aShapeComponent.getProperties(key);
    }
    public String getName()
    {
        return this.aShapeComponent.getName();
    }

    public TypeInstanceIdentifier getComponent()
    {
        return this.aShapeComponent.getComponent();
    }

    public TypeInstanceIdentifier getMaster()
    {
    	return this.aShapeComponent.getMaster();
    }
    
    public TypeInstanceIdentifier getUsage()
    {
        return this.aUsage;
    }

    public void setUsage(TypeInstanceIdentifier aUsage)
    {
        this.aUsage = aUsage;
    }

    public TypeInstanceIdentifier getOccurrence()
    {
        return this.aOccurrence;
    }

    public void setOccurrence(TypeInstanceIdentifier aOccurrence)
    {
        this.aOccurrence = aOccurrence;
    }

    /**
     * Returns the component's own list, which is null until a first child is added and is not
     * restored after deserialization because the component keeps it transient.
     */
    public ArrayList<GENode> getChildrens()
    {
        return this.aShapeComponent.getChildrens();
    }

    public ArrayList<String> getChildrenIds()
    {
        return this.aShapeComponent.getChildrenIds();
    }
    
    public void clearChildrenIdsList(){
    	this.aShapeComponent.clearChildrenIdsList();
    }
    
    /**
     * Stores the child and its id on the shared shape component, not on this node.
     */
    public void add(GENode node)
    {
        this.aShapeComponent.add(node);
    }

    public String getShape()
    {
        return this.aShapeComponent.getShape();
    }

    public String getBoundingBox()
    {
        return this.aShapeComponent.getBoundingBox();
    }
    public Double[] getRelativePosition()
    {
        return this.aRelativePosition;
    }
    public void setRelativePosition(Double[] relativePosition)
    {
        this.aRelativePosition = relativePosition;
    }
    
    public String toString()
    {
        return toString(0);
    }

    /**
     * Recurses into each child with level plus one, so every deeper level of the tree is indented
     * by one more five-space pad.
     */
    private String toString(int level)
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(pad(level) + "Name:" + this.aShapeComponent.getName() + "\n");
        buffer.append(pad(level) + "Shape:" + this.aShapeComponent.getShape() + "\n");
        buffer.append(pad(level) + "BoundingBox:" + this.aShapeComponent.getBoundingBox() + "\n");
        buffer.append(pad(level) + "Position:" + this.aRelativePosition + "\n");
        buffer.append(pad(level) + "Usage:" + this.aUsage + "\n");
        buffer.append(pad(level) + "Occurrence:" + this.aOccurrence + "\n");
        buffer.append(pad(level) + "Children {" + "\n");

        if (this.aShapeComponent.getChildrens() != null)
        {
            Iterator itr = this.aShapeComponent.getChildrens().iterator();
            while (itr.hasNext())
            {
                GENode node = (GENode) itr.next();
                buffer.append(node.toString(level + 1));
            }
        }
        buffer.append(pad(level) + "}" + "\n");
        return buffer.toString();
    }

    private String pad(int level)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < level; i++)
        {
            buffer.append("     ");
        }
        return buffer.toString();
    }
        
    /**
     * Unlike the other delegating methods, this one tolerates a null shape component and then does
     * nothing.
     */
    public void setMaster(TypeInstanceIdentifier master)
    {
    	if (this.aShapeComponent != null){
    		this.aShapeComponent.setMaster(master);
    	}
    }

    public Structure2 getPvStructure()
    {
        return pvStructure;
    }
    public void setPvStructure(Structure2 pvStructure)
    {
        this.pvStructure = pvStructure;
    }
    
	public String getOccurrenceOid() {
		return occurrenceOid;
	}
	public void setOccurrenceOid(String occurrenceOid) {
		this.occurrenceOid = occurrenceOid;
	}
	public Hashtable getNodeProperties() {
		return nodeProperties;
	}
	public void setNodeProperties(Hashtable nodeProperties) {
		this.nodeProperties = nodeProperties;
	}
	public String getQuanityWithUnit() {
		return quanityWithUnit;
	}
	public void setQuanityWithUnit(String quanityWithUnit) {
		this.quanityWithUnit = quanityWithUnit;
	}
	/**
	 * A null key is ignored; a null value still reaches Hashtable.put, which rejects it with a
	 * NullPointerException.
	 */
	public void addNodeProperty(Object key, Object value) {
		if (key == null)
			return;
		this.nodeProperties.put(key, value);
		
	}

}
