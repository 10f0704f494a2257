// Stand-in for the platform's ExpansionHelper: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.server;

import java.util.*;

public class ExpansionHelper {
   public static com.lorlevik.core.meta.common.TypeInstanceIdentifier getStandinTIIForMasteredObject(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, com.lorlevik.core.foundation.associativity.common.ExpandUpstreamWTPartReferenceLinkStructureCommand a1) {
      throw new UnsupportedOperationException("stand-in: ExpansionHelper.getStandinTIIForMasteredObject");
   }
}
