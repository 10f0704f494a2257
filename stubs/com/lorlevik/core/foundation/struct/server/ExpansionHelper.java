// Stand-in for the platform's ExpansionHelper: names the not-yet-chosen iteration of a master (a
// reference reaches a master, not an iteration): an identifier of the iteration type the
// command's structure definition leads to (else the master's own type), with the instance name
// "UNSPECIFIED_ITERATION|" and the master's identifier.
package com.lorlevik.core.foundation.struct.server;

import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.NamedInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCTypeInstanceIdentifier;

public class ExpansionHelper {
   public static TypeInstanceIdentifier getStandinTIIForMasteredObject(TypeInstanceIdentifier masterTII, ExpandSpecificStructureCommand command) {
      TypeInstanceIdentifier master = MetaDataHelper.trimTII(masterTII);
      StructureDefinition definition = command == null ? null : command.getStructureDefinition();
      TypeIdentifier type = definition != null && definition.getMasterToIterationATI() != null ? definition.getMasterToIterationATI().getTail()
            : master.getDefinitionIdentifier();
      return new WCTypeInstanceIdentifier(type, new NamedInstanceIdentifier(MetaDataHelper.UNSPECIFIED_ITERATION_PREFIX + master));
   }
}
