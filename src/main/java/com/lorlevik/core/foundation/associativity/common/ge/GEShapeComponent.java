/*
 * Holds the shared shape description of a graphical node and its children, kept as two lists that
 * add fills together: the child nodes and their ids. The node list is transient, so after
 * serialization only the ids remain, and the key/value properties are created on the first write.
 */
package com.lorlevik.core.foundation.associativity.common.ge;

import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

public class GEShapeComponent implements Serializable
{
    private String aName;

    private TypeInstanceIdentifier aComponent;
    
    private TypeInstanceIdentifier aMaster;
            
    private String aShape;

    private String aBoundingBox;

    private Properties aProperties = null;

    private transient ArrayList<GENode> aChildrens = null;
    
    private ArrayList<String> aChildrenIds = null;

    public ArrayList<GENode> getChildrens()
    {
        return this.aChildrens;
    }
    
   public ArrayList<String> getChildrenIds()
    {
        return this.aChildrenIds;
    }
   
   /**
    * Empties only the id list; the node list keeps its entries.
    */
   public void clearChildrenIdsList(){
	   if ( null != this.aChildrenIds){
		   aChildrenIds.clear();
	   }
   }
    
    /**
     * Both lists are created lazily and appended in step, so index i of the id list names the node
     * at index i of the node list until the ids are cleared.
     */
    public void add(GENode node)
    {
        if (this.aChildrens == null)
            this.aChildrens = new ArrayList<GENode>();
        
        if (this.aChildrenIds == null)
            this.aChildrenIds = new ArrayList<String>();
        
        this.aChildrens.add(node);
        this.aChildrenIds.add(node.getId());
    }

    public String getName()
    {
        return aName;
    }

    public void setName(String name)
    {
        this.aName = name;
    }

    public TypeInstanceIdentifier getComponent()
    {
        return this.aComponent;
    }

    public void setComponent(TypeInstanceIdentifier component)
    {
        this.aComponent = component;
    }
    
    public String getShape()
    {
        return this.aShape;
    }

    public void setShape(String shape)
    {
        this.aShape = shape;
    }

    public String getBoundingBox()
    {
        return this.aBoundingBox;
    }

    public void setBoundingBox(String bBox)
    {
        this.aBoundingBox = bBox;
    }
    
    /**
     * Returns null when no property was ever set or the key is absent.
     */
    public String getProperties(String key){
    	String value=null;
    	if(this.aProperties!=null){
    		value=this.aProperties.getProperty(key);
    	}
    	return value;
    }
    
    public void setProperties(String key, String value){
    	if (this.aProperties==null){
    		this.aProperties= new Properties();
    	}
    	this.aProperties.setProperty(key, value);
    }
    
    /**
     * Hashes by the component identifier when one is set and otherwise falls back to identity
     * hashing, so the hash changes once setComponent is called.
     */
    public int hashCode()
    {
        if ( this.aComponent != null ) {
            return this.aComponent.hashCode();
        } else {
            return super.hashCode();
        }
    }

	public TypeInstanceIdentifier getMaster() {
		return aMaster;
	}

	public void setMaster(TypeInstanceIdentifier master) {
		this.aMaster = master;
	}

}
