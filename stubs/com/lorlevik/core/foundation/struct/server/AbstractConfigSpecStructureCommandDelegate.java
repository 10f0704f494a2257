// Stand-in for the platform's AbstractConfigSpecStructureCommandDelegate: base of the delegates of
// config-spec structure commands. doExecution runs a command on its source: the result is the
// source object's type instance with the filter's values. getNCServerHolder gives the server
// holder of the command's navigation criteria (its own, else the ACTIVE_NAVIGATION_CRITERIA_HOLDER
// of its context; empty criteria without either). doPrepareEntityCommand makes type instances of
// the identified objects with a filter's values (the remote command delegate's translation);
// addContainerReferenceIfMissing gives a type instance the container it lacks.
package com.lorlevik.core.foundation.struct.server;

import java.util.Locale;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.AbstractConfigSpecStructureCommand;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.associativity.NCServerHolder;

public class AbstractConfigSpecStructureCommandDelegate {
   public Command doExecution(Command command) throws CommandException {
      if (!(command instanceof AbstractConfigSpecStructureCommand)) {
         throw new IllegalCommandArgumentException("Expected an AbstractConfigSpecStructureCommand but got "
               + (command == null ? "null" : command.getClass().getName()));
      }
      AbstractConfigSpecStructureCommand structureCommand = (AbstractConfigSpecStructureCommand) command;
      if (structureCommand.getSourceId() == null) {
         throw new IllegalCommandArgumentException("The command has no source");
      }
      TypeInstance[] result = doPrepareEntityCommand(new TypeInstanceIdentifier[] { structureCommand.getSourceId() },
            structureCommand.getFilter(), structureCommand.getLocale());
      if (result == null || result.length == 0 || result[0] == null) {
         throw new CommandException("no object for " + structureCommand.getSourceId());
      }
      structureCommand.setResult(result[0]);
      return structureCommand;
   }

   /**
    * The server holder of the command's navigation criteria. The class is the one navigated; the
    * stand-in's criteria apply to any class.
    */
   public NCServerHolder getNCServerHolder(AbstractConfigSpecStructureCommand command, Class type) {
      NavigationCriteriaHolder holder = command.getNavigationCriteriaHolder();
      if (holder == null) {
         holder = (NavigationCriteriaHolder) command.getCommandContext().get("ACTIVE_NAVIGATION_CRITERIA_HOLDER");
      }
      return NavigationCriteriaHolderServerHelper.getNCServerHolder(holder);
   }

   /** Puts the container on the type instance when it has no container reference yet. */
   public void addContainerReferenceIfMissing(TypeInstance instance, TypeInstanceIdentifier containerTII) {
      if (instance == null || containerTII == null) {
         return;
      }
      AttributeTypeIdentifier containerReference;
      try {
         containerReference = (AttributeTypeIdentifier) WCIdentifierFactory.INSTANCE.get("containerReference",
               instance.getIdentifier().getDefinitionIdentifier());
      } catch (IllegalFormatException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
      if (instance.getAttributeIdentifiers(containerReference).length > 0) {
         return;
      }
      AttributeIdentifier key = containerReference.newAttributeIdentifier(instance.getIdentifier());
      instance.setState(instance.put(key, containerTII), State.NEW);
   }

   /** The type instances of the identified objects with the filter's values, in order. */
   public TypeInstance[] doPrepareEntityCommand(TypeInstanceIdentifier[] identifiers, AttributeContainerSpec filter, Locale locale) {
      return new AbstractRemoteCommandDelegate().doPrepareEntityCommand(identifiers, filter, locale);
   }
}
