/*
 * Adds no state of its own to the inherited structure-expansion command. It only wraps the
 * superclass's serialized form with a leading version constant, so readers can reject a stream
 * with a different layout.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ExpandUpstreamEPMDescribeLinkCommonCommand
  extends ExpandSpecificStructureCommand
{
  private static final String CLASSNAME = ExpandUpstreamEPMDescribeLinkCommonCommand.class.getName();
  static final long serialVersionUID = 1L;
  public static final long EXTERNALIZATION_VERSION_UID = 8350469295826806363L;
  
  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    super.writeExternal(output);
  }
  
  /**
   * Reads the leading long and hands the rest of the stream to the superclass only on a match; any
   * other value throws InvalidClassException naming this class.
   */
  public void readExternal(ObjectInput input)
    throws IOException, ClassNotFoundException
  {
    long version = input.readLong();
    if (version == EXTERNALIZATION_VERSION_UID) {
      super.readExternal(input);
    } else {
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
  }
}
