/*
 * Adds no state to the inherited structure-expansion command and only brackets its externalized
 * form. A version constant is written before the superclass data and checked before that data is
 * read back.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ExpandUpstreamWTPartDescribeLinkStructureCommand
  extends ExpandSpecificStructureCommand
  implements Externalizable
{
  private static final String CLASSNAME = ExpandUpstreamWTPartDescribeLinkStructureCommand.class.getName();
  static final long serialVersionUID = 1L;
  /**
   * Holds the same value as in the two other upstream-expansion commands; readExternal compares
   * only this number, not the class.
   */
  public static final long EXTERNALIZATION_VERSION_UID = 8350469295826806363L;
  
  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    super.writeExternal(output);
  }
  
  public void readExternal(ObjectInput input)
    throws IOException, ClassNotFoundException
  {
    // Only a matching leading long lets the superclass read the rest; otherwise
    // InvalidClassException is thrown and nothing more is consumed.
    long version = input.readLong();
    if (version == EXTERNALIZATION_VERSION_UID) {
      super.readExternal(input);
    } else {
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
  }
}
