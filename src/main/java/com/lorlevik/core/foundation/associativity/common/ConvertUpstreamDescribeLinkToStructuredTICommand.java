/*
 * Adds only a version check around ConvertStructureToStructuredTICommand's externalized state.
 * writeExternal puts EXTERNALIZATION_VERSION_UID in front of the superclass data, and readExternal
 * reads that number, compares it and then delegates, so both sides agree on the stream layout.
 */
package com.lorlevik.core.foundation.associativity.common;

import com.lorlevik.core.foundation.struct.common.ConvertDescribeLinkToStructuredTICommand;
import com.lorlevik.core.foundation.struct.common.ConvertStructureToStructuredTICommand;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ConvertUpstreamDescribeLinkToStructuredTICommand extends ConvertStructureToStructuredTICommand implements Externalizable
{
    private static final String CLASSNAME = ConvertDescribeLinkToStructuredTICommand.class.getName();

    @Override
    public void writeExternal(ObjectOutput oo) throws IOException
    {

        // The number written here is the one readExternal compares before handing the rest of the
        // stream to the superclass.
        oo.writeLong(EXTERNALIZATION_VERSION_UID);

        super.writeExternal(oo);

    }

    @Override
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
    {

        long streamVersionUID = oi.readLong();

        // On a mismatch the superclass state is never read.
        if (streamVersionUID != EXTERNALIZATION_VERSION_UID)
        {
            throw new InvalidClassException(
                CLASSNAME,
                "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + streamVersionUID +
                " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID
                );
        }
        else
        {
            super.readExternal(oi);
        }

    }


    /**
     * Changing this value makes every stream written with the previous value unreadable by
     * readExternal.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -8655775009150560411L; 

    /**
     * Java serialization checks this against the stream's class descriptor, separately from
     * EXTERNALIZATION_VERSION_UID, which only this class's own methods check.
     */
    static final long serialVersionUID = 1L;
}
