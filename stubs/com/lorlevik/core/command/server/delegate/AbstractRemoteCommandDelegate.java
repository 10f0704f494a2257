// Stand-in for the platform's AbstractRemoteCommandDelegate: keeps only the members this project calls.
package com.lorlevik.core.command.server.delegate;

import java.util.*;

public class AbstractRemoteCommandDelegate {
   public boolean DEBUG;
   protected com.lorlevik.core.command.common.Command doExecution(com.lorlevik.core.command.common.Command a0) throws com.lorlevik.core.command.common.CommandException {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.doExecution");
   }
   public void initialize(com.lorlevik.core.foundation.associativity.common.AddEquivalenceLinkForDualTreeCommand a0) {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.initialize");
   }
   public AbstractRemoteCommandDelegate.DebugLogApi getDebugLog(com.lorlevik.core.command.common.Command a0) {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.getDebugLog");
   }
   public AbstractRemoteCommandDelegate.FeedbackModelApi getFeedbackModel() {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.getFeedbackModel");
   }
   protected com.lorlevik.core.meta.common.TypeIdentifier[] getExcludedTypes() {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.getExcludedTypes");
   }
   protected void finalize(com.lorlevik.core.command.common.Command a0) throws com.lorlevik.core.command.common.CommandException {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.finalize");
   }
   public void depopulateServerFunctions(com.lorlevik.core.command.common.Command a0) {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.depopulateServerFunctions");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance doPrepareEntityCommand(Object a0, Object a1, Object a2) {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.doPrepareEntityCommand");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance doPrepareEntityCommand(wt.associativity.ConsumptionLink a0, com.lorlevik.core.meta.container.common.AttributeContainerSpec a1, Object a2) {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.doPrepareEntityCommand");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance doPrepareEntityCommand(wt.vc.Versionable a0, com.lorlevik.core.meta.container.common.AttributeContainerSpec a1, Locale a2) {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.doPrepareEntityCommand");
   }
   public com.lorlevik.core.meta.type.common.TypeInstance[] doPrepareEntityCommand(wt.fc.Persistable[] a0, com.lorlevik.core.meta.container.common.AttributeContainerSpec a1, com.lorlevik.core.meta.common.TypeIdentifier[] a2, Locale a3) {
      throw new UnsupportedOperationException("stand-in: AbstractRemoteCommandDelegate.doPrepareEntityCommand");
   }

   public static interface DebugLogApi {
      void enter(String a0, String a1, Object[] a2);
      void exit(String a0, String a1, Object[] a2);
   }

   public static interface FeedbackModelApi {
      void addMessage(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0, Object a1);
   }
}
