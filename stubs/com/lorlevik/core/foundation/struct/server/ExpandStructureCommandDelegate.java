// Stand-in for the platform's ExpandStructureCommandDelegate: runs an ExpandStructureCommand. The
// result element's type instance gets the values the command's filter and the filter for its type
// ask for; then, for each structure definition, an ExpandSpecificStructureCommand (of the class
// the definition names as its expand command when that class is present, else the plain one) is
// executed on the elements of the level, one level (or every level when performExpandAll). The
// found structure is then converted onto the result element's type instance by the convert
// command the definitions name (when present, else the plain one).
package com.lorlevik.core.foundation.struct.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.struct.common.ConvertStructureToStructuredTICommand;
import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;
import com.lorlevik.core.foundation.struct.common.ExpandStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

import wt.fc.Persistable;

public class ExpandStructureCommandDelegate {
   public Command doExecution(Command command) throws CommandException {
      if (!(command instanceof ExpandStructureCommand)) {
         throw new IllegalCommandArgumentException("Expected an ExpandStructureCommand but got "
               + (command == null ? "null" : command.getClass().getName()));
      }
      ExpandStructureCommand expand = (ExpandStructureCommand) command;
      IteratedStructureObjectElement root = (IteratedStructureObjectElement) expand.getResultObjectElement();
      if (root == null || root.getObjectTypeInstance() == null) {
         throw new IllegalCommandArgumentException("An expansion needs a result element with a type instance");
      }
      TypeInstance rootInstance = root.getObjectTypeInstance();
      TypeInstanceIdentifier rootId = rootInstance.getIdentifier();
      Persistable rootObject = ServerCommandDelegateUtility.refresh(rootId);
      if (expand.getFilter() != null) {
         TypeInstanceUtility.populate(rootInstance, rootObject, expand.getFilter().getContentFilter());
      }
      if (expand.getFiltersByType() != null) {
         AttributeContainerSpec spec = (AttributeContainerSpec) expand.getFiltersByType().get(rootId.getDefinitionIdentifier());
         if (spec != null) {
            TypeInstanceUtility.populate(rootInstance, rootObject, spec.getContentFilter());
         }
      }
      Map objectTIByTII = new HashMap();
      objectTIByTII.put(rootId, rootInstance);
      Set<Object> seen = new HashSet<Object>();
      seen.add(rootId);
      List<ObjectElement> level = new ArrayList<ObjectElement>();
      level.add(root);
      while (!level.isEmpty()) {
         List<ObjectElement> next = new ArrayList<ObjectElement>();
         for (Object each : expand.getStructureDefinitionsToExpand()) {
            StructureDefinition definition = (StructureDefinition) each;
            ExpandSpecificStructureCommand specific = (ExpandSpecificStructureCommand) newCommand(definition.getExpandCommand(),
                  ExpandSpecificStructureCommand.class);
            specific.setStructureDefinition(definition);
            specific.setObjectTIByTII(objectTIByTII);
            specific.setResultObjectElement(level.toArray(new ObjectElement[level.size()]));
            specific.setNavigationCriteriaHolder(expand.getNavigationCriteriaHolder());
            specific.setFiltersByType(expand.getFiltersByType());
            specific.setLocale(expand.getLocale());
            specific.getCommandContext().putAll(expand.getCommandContext());
            List<ObjectElement> found = ((ExpandSpecificStructureCommand) specific.execute()).getExpandedObjectElements();
            if (found != null) {
               for (ObjectElement child : found) {
                  // a child already expanded on the way down is not expanded again
                  if (seen.add(((IteratedStructureObjectElement) child).getObjectTypeInstance().getIdentifier())) {
                     next.add(child);
                  }
               }
            }
         }
         level = expand.isPerformExpandAll() ? next : new ArrayList<ObjectElement>();
      }
      String convertClass = null;
      for (Object each : expand.getStructureDefinitionsToExpand()) {
         String named = ((StructureDefinition) each).getConvertStructureToStructuredTICommand();
         if (convertClass == null && named != null && loadable(named, ConvertStructureToStructuredTICommand.class)) {
            convertClass = named;
         }
      }
      ConvertStructureToStructuredTICommand convert = (ConvertStructureToStructuredTICommand) newCommand(convertClass,
            ConvertStructureToStructuredTICommand.class);
      convert.setResultObjectElement(root);
      convert.setHasChildrenNPA(expand.getHasChildrenNPA());
      convert.setLocale(expand.getLocale());
      convert.execute();
      return expand;
   }

   private static boolean loadable(String className, Class base) {
      try {
         return base.isAssignableFrom(Class.forName(className));
      } catch (ClassNotFoundException | LinkageError e) {
         return false;
      }
   }

   /** A new command of the named class when it is present and of the base class, else of the base class. */
   private static Object newCommand(String className, Class base) throws CommandException {
      try {
         Class type = className != null && loadable(className, base) ? Class.forName(className) : base;
         return type.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
         throw new CommandException(e);
      }
   }
}
