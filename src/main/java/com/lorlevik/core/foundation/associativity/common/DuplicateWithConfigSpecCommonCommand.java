/*
 * Holds the inputs and outcome of a duplicate operation driven by a config spec. The source
 * instance or instances, target container identifiers, a new parent, new type identifiers and
 * several flags go in, and a status code, message and resulting instances come back through the
 * result setters. The object crosses tiers by Java externalization. writeExternal and readExternal
 * handle the same fields in the same order after the superclass state, behind a version constant
 * that readExternal checks first. Every other member is a plain getter or setter with no
 * validation.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.foundation.struct.common.AbstractConfigSpecStructureCommand;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.part.WTPartMaster;
import wt.util.WTPropertyVetoException;

public class DuplicateWithConfigSpecCommonCommand
  extends AbstractConfigSpecStructureCommand
  implements Externalizable
{
  /**
   * Class name reported in the InvalidClassException when the stream's version constant differs.
   */
  private static final String CLASSNAME = DuplicateWithConfigSpecCommonCommand.class.getName();
  protected TypeInstance source;
  protected TypeInstance[] sourceTIs;
  protected TypeInstanceIdentifier[] containerTIIs;
  /**
   * Starts true, as does copyClassificationIBAs, while the other flags start false; a new command
   * keeps these values until a setter or readExternal changes them.
   */
  protected boolean duplicateTop = true;
  protected boolean checkoutAtCreation = false;
  protected TypeInstance newParent = null;
  /**
   * Starts at 0, which equals SUCCESS below.
   */
  protected int resultStatus = 0;
  protected String resultMsg = null;
  protected TypeInstance[] resultTIs = null;
  protected WTPartMaster oldPartMaster = null;
  protected boolean duplicatePP = false;
  protected TypeIdentifier[] newTypeIDs;
  static final long serialVersionUID = 1L;
  /**
   * Written first by writeExternal and compared first by readExternal, so a stream carrying any
   * other value is rejected before a field is read.
   */
  public static final long EXTERNALIZATION_VERSION_UID = 1267324794397595498L;
  protected boolean copyClassificationIBAs = true;
  /**
   * SUCCESS, FAILURE and WARNING are int values of the same kind as resultStatus, but nothing in
   * this class limits resultStatus to them.
   */
  public static final int SUCCESS = 0;
  public static final int FAILURE = -1;
  public static final int WARNING = 1;
  public static final String CHECKOUT_ERROR = "Checkout error";
  
  /**
   * The field order here is a format shared with readExternal, so adding or moving a field means
   * the same change there.
   */
  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    super.writeExternal(output);
    output.writeBoolean(this.duplicateTop);
    output.writeBoolean(this.checkoutAtCreation);
    output.writeObject(this.newParent);
    output.writeObject(this.source);
    output.writeObject(this.sourceTIs);
    // The status goes out as a boxed Integer object rather than through writeInt, and readExternal
    // unboxes it the same way.
    output.writeObject(Integer.valueOf(this.resultStatus));
    output.writeObject(this.resultMsg);
    output.writeObject(this.resultTIs);
    output.writeObject(this.oldPartMaster);
    output.writeBoolean(this.duplicatePP);
    output.writeObject(this.newTypeIDs);
    output.writeObject(this.containerTIIs);
    output.writeBoolean(this.copyClassificationIBAs);
  }
  
  /**
   * Reads in exactly the order writeExternal wrote; an object of another type in any slot fails
   * the cast with ClassCastException.
   */
  public void readExternal(ObjectInput input)
    throws IOException, ClassNotFoundException
  {
    long version = input.readLong();
    if (version == EXTERNALIZATION_VERSION_UID)
    {
      super.readExternal(input);
      this.duplicateTop = input.readBoolean();
      this.checkoutAtCreation = input.readBoolean();
      this.newParent = ((TypeInstance)input.readObject());
      this.source = ((TypeInstance)input.readObject());
      this.sourceTIs = ((TypeInstance[])input.readObject());
      this.resultStatus = ((Integer)input.readObject()).intValue();
      this.resultMsg = ((String)input.readObject());
      this.resultTIs = ((TypeInstance[])input.readObject());
      this.oldPartMaster = ((WTPartMaster)input.readObject());
      this.duplicatePP = input.readBoolean();
      this.newTypeIDs = ((TypeIdentifier[])input.readObject());
      this.containerTIIs = ((TypeInstanceIdentifier[])input.readObject());
      this.copyClassificationIBAs = input.readBoolean();
    }
    else
    {
      // A stream whose leading long differs ends here, with nothing read past that long and no
      // field of this command changed.
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
  }
  
  public TypeInstance getSource()
    throws UnsupportedOperationException
  {
    return this.source;
  }
  
  public void setSource(TypeInstance source)
    throws UnsupportedOperationException, WTPropertyVetoException
  {
    this.source = source;
  }
  
  public TypeInstance[] getSourceTIs()
    throws UnsupportedOperationException
  {
    return this.sourceTIs;
  }
  
  public void setSourceTIs(TypeInstance[] sourceTIs)
    throws UnsupportedOperationException, WTPropertyVetoException
  {
    this.sourceTIs = sourceTIs;
  }
  
  public boolean isDuplicateTop()
  {
    return this.duplicateTop;
  }
  
  public void setDuplicateTop(boolean duplicateTop)
    throws WTPropertyVetoException
  {
    this.duplicateTop = duplicateTop;
  }
  
  public boolean isCheckoutAtCreation()
  {
    return this.checkoutAtCreation;
  }
  
  public void setCheckoutAtCreation(boolean checkoutAtCreation)
    throws WTPropertyVetoException
  {
    this.checkoutAtCreation = checkoutAtCreation;
  }
  
  public TypeInstance getNewParent()
  {
    return this.newParent;
  }
  
  public void setNewParent(TypeInstance newParent)
    throws WTPropertyVetoException
  {
    this.newParent = newParent;
  }
  
  /**
   * Built from the superclass's getSourceId() definition identifier as text, not from the source
   * field of this class.
   */
  public Object getRequestor()
  {
    return getSourceId().getDefinitionIdentifier().toString();
  }
  
  public void setResultStatus(int resultStatus)
  {
    this.resultStatus = resultStatus;
  }
  
  public int getResultStatus()
  {
    return this.resultStatus;
  }
  
  public void setResultMsg(String resultMsg)
  {
    this.resultMsg = resultMsg;
  }
  
  public String getResultMsg()
  {
    return this.resultMsg;
  }
  
  public void setResultTIs(TypeInstance[] resultTIs)
  {
    this.resultTIs = resultTIs;
  }
  
  public TypeInstance[] getResultTIs()
  {
    return this.resultTIs;
  }
  
  public void setOldAssemblyPartMaster(WTPartMaster oldPartMaster)
  {
    this.oldPartMaster = oldPartMaster;
  }
  
  public WTPartMaster getOldAssemblyPartMaster()
  {
    return this.oldPartMaster;
  }
  
  public void setDuplicatePP(boolean duplicatePP)
  {
    this.duplicatePP = duplicatePP;
  }
  
  public boolean isDuplicatePP()
  {
    return this.duplicatePP;
  }
  
  public void setNewTypeIDs(TypeIdentifier[] newTypeIDs)
  {
    this.newTypeIDs = newTypeIDs;
  }
  
  public TypeIdentifier[] getNewTypeIDs()
  {
    return this.newTypeIDs;
  }
  
  public TypeInstanceIdentifier[] getContainerTIIs()
  {
    return this.containerTIIs;
  }
  
  public void setContainerTIIs(TypeInstanceIdentifier[] containerTIIs)
  {
    this.containerTIIs = containerTIIs;
  }
  
  public boolean isCopyClassificationIBAs()
  {
    return this.copyClassificationIBAs;
  }
  
  public void setCopyClassificationIBAs(boolean copyClassificationIBAs)
  {
    this.copyClassificationIBAs = copyClassificationIBAs;
  }
}
