// Stand-in for the platform's ConvertStructureToStructuredTICommandDelegate: runs a
// ConvertStructureToStructuredTICommand: doExecution calls the subclass's doConversion and returns
// the command. The base doConversion puts on the result element's type instance, for each link
// element below it (and below the children, level by level), the paths result to link, link to
// master or child, master to iteration, each hop's values (mergeWithContext) and the has-children
// attribute at the end of the path. mergeWithContext hangs an element's own values under a path.
package com.lorlevik.core.foundation.struct.server;

import java.util.Map;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.foundation.struct.common.ConvertStructureToStructuredTICommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.LinkElement;
import com.lorlevik.core.foundation.struct.common.element.LinkedObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasterLinkElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.NonPersistedAttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class ConvertStructureToStructuredTICommandDelegate {
   public Command doExecution(Command command) throws CommandException {
      if (!(command instanceof ConvertStructureToStructuredTICommand)) {
         throw new IllegalCommandArgumentException("Expected a ConvertStructureToStructuredTICommand but got "
               + (command == null ? "null" : command.getClass().getName()));
      }
      ConvertStructureToStructuredTICommand convert = (ConvertStructureToStructuredTICommand) command;
      if (!(convert.getResultObjectElement() instanceof StructureElement)
            || ((StructureElement) convert.getResultObjectElement()).getObjectTypeInstance() == null) {
         throw new IllegalCommandArgumentException("A conversion needs a result element with a type instance");
      }
      doConversion(convert);
      return convert;
   }

   protected void doConversion(ConvertStructureToStructuredTICommand command) throws CommandException {
      IteratedStructureObjectElement result = (IteratedStructureObjectElement) command.getResultObjectElement();
      TypeInstance instance = result.getObjectTypeInstance();
      try {
         convert(instance, result, null, command.getHasChildrenNPA());
      } catch (Exception e) {
         throw new CommandException(e);
      }
      result.setObjectTypeInstance(instance);
   }

   private void convert(TypeInstance instance, LinkedObjectElement element, AssociationIdentifier at, String hasChildrenNPA) throws Exception {
      if (element.getDownstreamLinks() == null) {
         return;
      }
      TypeInstanceIdentifier center = at == null ? ((StructureElement) element).getObjectTypeInstance().getIdentifier() : at.getTail();
      Map definitions = element.getDownstreamStructureDefinitionsByLinkElement();
      for (Object each : element.getDownstreamLinks()) {
         LinkElement link = (LinkElement) each;
         StructureDefinition definition = (StructureDefinition) definitions.get(link);
         TypeInstanceIdentifier linkId = link.getObjectTypeInstance().getIdentifier();
         AssociationIdentifier toLink = extend(at, definition.getParentToAssociationATI().newAssociationIdentifier(center, linkId));
         hop(instance, toLink);
         mergeWithContext(instance, link, toLink);
         AssociationIdentifier end;
         IteratedStructureObjectElement child = (IteratedStructureObjectElement) link.getChildElement();
         if (link instanceof MasterLinkElement) {
            MasteredStructureElement master = ((MasterLinkElement) link).getMasteredStructureElement();
            TypeInstanceIdentifier masterId = master.getObjectTypeInstance().getIdentifier();
            end = (AssociationIdentifier) toLink.merge(definition.getAssociationToChildATI().newAssociationIdentifier(linkId, masterId));
            hop(instance, end);
            mergeWithContext(instance, master, end);
            if (child != null && definition.getMasterToIterationATI() != null) {
               end = (AssociationIdentifier) end.merge(definition.getMasterToIterationATI().newAssociationIdentifier(masterId,
                     child.getObjectTypeInstance().getIdentifier()));
               hop(instance, end);
               mergeWithContext(instance, child, end);
            }
         } else {
            end = (AssociationIdentifier) toLink.merge(definition.getAssociationToActualChildATI().newAssociationIdentifier(linkId,
                  child.getObjectTypeInstance().getIdentifier()));
            hop(instance, end);
            mergeWithContext(instance, child, end);
         }
         if (hasChildrenNPA != null && child != null) {
            NonPersistedAttributeTypeIdentifier npa = new NonPersistedAttributeTypeIdentifier(hasChildrenNPA,
                  end.getTail().getDefinitionIdentifier());
            AttributeIdentifier key = npa.newAttributeIdentifier(end);
            instance.setState(instance.put(key, Integer.valueOf(child.getHasChildren())), State.UNINITIALIZED);
         }
         if (child != null && end.getTail().equals(child.getObjectTypeInstance().getIdentifier())) {
            convert(instance, child, end, hasChildrenNPA);
         }
      }
   }

   private static AssociationIdentifier extend(AssociationIdentifier at, AssociationIdentifier step) throws Exception {
      return at == null ? step : (AssociationIdentifier) at.merge(step);
   }

   private static void hop(TypeInstance instance, AssociationIdentifier path) {
      instance.put(path, path.getTail());
      instance.setState(path, State.UNCHANGED);
   }

   /** Hangs the element's own values under the path (which ends at the element's object), keeping values already there. */
   public void mergeWithContext(TypeInstance instance, LinkElement element, AssociationIdentifier path) {
      merge(instance, element.getObjectTypeInstance(), path);
   }

   public void mergeWithContext(TypeInstance instance, MasteredStructureElement element, AssociationIdentifier path) {
      merge(instance, element.getObjectTypeInstance(), path);
   }

   public void mergeWithContext(TypeInstance instance, IteratedStructureObjectElement element, AssociationIdentifier path) {
      merge(instance, element.getObjectTypeInstance(), path);
   }

   private static void merge(TypeInstance instance, TypeInstance own, AssociationIdentifier path) {
      if (own == null || own == instance || path == null) {
         return;
      }
      if (own.getIdentifier() instanceof AssociationIdentifier) {
         // a path node: its values hang from its own path, which the hops already hold
         return;
      }
      instance.merge(own, path, false);
   }
}
