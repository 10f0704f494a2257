// Stand-in for the platform's check-out of type instances shared by its check-out command
// delegates: checks out the object a type instance names (or takes the session user's working
// copy of it), refuses objects checked out by another user, and records the replacements of the
// part and of its usage links by their working-copy counterparts.
package com.lorlevik.core.foundation.vc.wip.server;

import java.util.List;
import java.util.Map;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.fc.Persistable;
import wt.part.WTPart;
import wt.part.WTPartHelper;
import wt.part.WTPartUsageLink;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

class WorkingCopies {
   private WorkingCopies() {
   }

   /**
    * The type instance (filter's values) of the working copy of the source's object; an object
    * that cannot be checked out gives the source back.
    */
   static TypeInstance checkOut(TypeInstance source, AttributeContainerSpec filter, String comment,
         Map<TypeInstanceIdentifier, TypeInstanceIdentifier> replacements) throws CommandException {
      TypeInstanceIdentifier id = source.getIdentifier();
      Persistable object = id == null || !id.isInitialized() ? null : TypeIdentifierUtility.getObject(id);
      if (!(object instanceof Workable)) {
         return source;
      }
      Workable original = (Workable) object;
      Object user = SessionHelper.getPrincipal();
      Workable copy;
      try {
         if (WorkInProgressHelper.isCheckedOut(original)) {
            if (!WorkInProgressHelper.isCheckedOut(original, user)) {
               throw new CommandException((original instanceof wt.fc.WTObject ? ((wt.fc.WTObject) original).getIdentity() : String.valueOf(original)) + " is checked out by another user ("
                     + original.getCheckoutInfo().getOwner() + ")");
            }
            if (WorkInProgressHelper.isWorkingCopy(original)) {
               return prepare(original, filter);
            }
            copy = WorkInProgressHelper.service.workingCopyOf(original);
         } else {
            copy = WorkInProgressHelper.service.checkout(original, WorkInProgressHelper.service.getCheckoutFolder(), comment)
                  .getWorkingCopy();
         }
      } catch (CommandException e) {
         throw e;
      } catch (WTException e) {
         throw new CommandException(e);
      }
      TypeInstanceIdentifier copyId = TypeIdentifierUtility.getTypeInstanceIdentifier(copy);
      replacements.put(TypeIdentifierUtility.getTypeInstanceIdentifier(original), copyId);
      if (original instanceof WTPart && copy instanceof WTPart) {
         List<WTPartUsageLink> originalLinks = WTPartHelper.usageLinksOf((WTPart) original);
         List<WTPartUsageLink> copyLinks = WTPartHelper.usageLinksOf((WTPart) copy);
         // the working copy's links were copied from the original's in their order
         for (int i = 0; i < originalLinks.size() && i < copyLinks.size(); i++) {
            replacements.put(TypeIdentifierUtility.getTypeInstanceIdentifier(originalLinks.get(i)),
                  TypeIdentifierUtility.getTypeInstanceIdentifier(copyLinks.get(i)));
         }
      }
      TypeInstance result = prepare(copy, filter);
      for (Map.Entry<TypeInstanceIdentifier, TypeInstanceIdentifier> entry : replacements.entrySet()) {
         result.addReplacement(entry.getKey(), entry.getValue());
      }
      return result;
   }

   private static TypeInstance prepare(Object object, AttributeContainerSpec filter) {
      return new AbstractRemoteCommandDelegate().doPrepareEntityCommand(object, filter, null);
   }
}
