// Stand-in for the platform's AbstractConfigSpecStructureCommandDelegate: keeps only the members this project calls.
package com.lorlevik.core.foundation.struct.server;

import java.util.*;

public class AbstractConfigSpecStructureCommandDelegate {
   public com.lorlevik.core.command.common.Command doExecution(com.lorlevik.core.command.common.Command a0) throws com.lorlevik.core.command.common.CommandException {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommandDelegate.doExecution");
   }
   public wt.associativity.NCServerHolder getNCServerHolder(com.lorlevik.core.foundation.associativity.common.GetPathsFromConsumptionLinksCommand a0, Class a1) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommandDelegate.getNCServerHolder");
   }
   public wt.associativity.NCServerHolder getNCServerHolder(com.lorlevik.core.foundation.associativity.common.DuplicateWithConfigSpecCommonCommand a0, Class a1) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommandDelegate.getNCServerHolder");
   }
   public void addContainerReferenceIfMissing(com.lorlevik.core.meta.type.common.TypeInstance a0, com.lorlevik.core.meta.common.TypeInstanceIdentifier a1) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommandDelegate.addContainerReferenceIfMissing");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance[] doPrepareEntityCommand(com.lorlevik.core.meta.common.TypeInstanceIdentifier[] a0, com.lorlevik.core.meta.container.common.AttributeContainerSpec a1, Locale a2) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommandDelegate.doPrepareEntityCommand");
   }
   public wt.associativity.NCServerHolder getNCServerHolder(com.lorlevik.core.foundation.associativity.common.GetConsumedPartsCommand a0, Class a1) {
      throw new UnsupportedOperationException("stand-in: AbstractConfigSpecStructureCommandDelegate.getNCServerHolder");
   }
}
