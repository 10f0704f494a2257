// Stand-in for the platform's ServerCommandDelegateUtility: keeps only the members this project calls.
package com.lorlevik.core.command.server.delegate;

import java.util.*;

public class ServerCommandDelegateUtility {
   public static wt.fc.Persistable[] refresh(com.lorlevik.core.meta.common.TypeInstanceIdentifier[] a0) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.refresh");
   }
   public static wt.fc.Persistable refresh(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) throws com.lorlevik.core.command.common.CommandException {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.refresh");
   }
   public static Object refresh(com.lorlevik.core.meta.type.common.TypeInstance a0) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.refresh");
   }
   public static wt.fc.WTReference getVersionReference(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.getVersionReference");
   }
   public static wt.fc.WTReference getObjectReference(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.getObjectReference");
   }
   public static wt.vc.views.View getObjectIdentifier(com.lorlevik.core.meta.common.TypeInstanceIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.getObjectIdentifier");
   }
   public static wt.fc.Persistable refresh(com.lorlevik.core.meta.common.AssociationIdentifier a0) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.refresh");
   }
   public static Object translate(com.lorlevik.core.meta.type.common.TypeInstance a0, wt.fc.Persistable a1) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.translate");
   }
   public static Object translate(com.lorlevik.core.meta.type.common.TypeInstance a0, wt.enterprise.RevisionControlled a1) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.translate");
   }
   public static void translate(wt.part.WTPart a0, com.lorlevik.core.meta.type.common.TypeInstance a1, com.lorlevik.core.meta.container.common.AttributeContainerSpec a2) {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.translate");
   }
   public Object getObjectIdentifier() {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.getObjectIdentifier");
   }
   public Object getUpdateStamp() {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.getUpdateStamp");
   }
   public boolean isPersisted() {
      throw new UnsupportedOperationException("stand-in: ServerCommandDelegateUtility.isPersisted");
   }
}
