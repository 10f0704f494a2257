// Stand-in for the platform's ExpandSpecificStructureCommandDelegate: runs an
// ExpandSpecificStructureCommand. doExecution puts the command's context (with its navigation
// criteria as ACTIVE_NAVIGATION_CRITERIA_HOLDER) on the method context as "commandContext", calls
// performSpecificExpand, which calls the subclass's doSpecificExpand, sets the child elements on
// the command and returns it. The base doSpecificExpand expands each parent one level through the
// definition's association types: parent to link (stored links walked by role), link to child
// and, for a master, the iteration the navigation criteria pick (the latest when they have no
// config spec). It also gives subclasses the element set-up (type instances shared through the
// command's map, filled with the attributes the filters by type ask for) and the compatibility
// checks against the structure definition.
package com.lorlevik.core.foundation.struct.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.ExpandSpecificStructureCommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedLinkElement;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.LinkedObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasterLinkElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.ObjectElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.TypeIdentifierKeyedTreeMap;
import com.lorlevik.core.meta.common.impl.WCAttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

import wt.associativity.NCServerHolder;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.method.MethodContext;
import wt.vc.Iterated;
import wt.vc.Mastered;

public class ExpandSpecificStructureCommandDelegate {
   /** The command being run, for the filters its element set-up reads. */
   private ExpandSpecificStructureCommand current;

   public Command doExecution(Command command) throws CommandException {
      if (!(command instanceof ExpandSpecificStructureCommand)) {
         throw new IllegalCommandArgumentException("Expected an ExpandSpecificStructureCommand but got "
               + (command == null ? "null" : command.getClass().getName()));
      }
      ExpandSpecificStructureCommand expand = (ExpandSpecificStructureCommand) command;
      if (expand.getStructureDefinition() == null || expand.getResultObjectElement() == null) {
         throw new IllegalCommandArgumentException("An expansion needs a structure definition and parent elements");
      }
      MethodContext context = MethodContext.getContext();
      Object previous = context.get("commandContext");
      Properties commandContext = new Properties();
      commandContext.putAll(expand.getCommandContext());
      if (expand.getNavigationCriteriaHolder() != null) {
         commandContext.put("ACTIVE_NAVIGATION_CRITERIA_HOLDER", expand.getNavigationCriteriaHolder());
      }
      context.put("commandContext", commandContext);
      current = expand;
      try {
         expand.setExpandedObjectElements(performSpecificExpand(expand));
         return expand;
      } finally {
         current = null;
         if (previous == null) {
            context.remove("commandContext");
         } else {
            context.put("commandContext", previous);
         }
      }
   }

   /** Runs the subclass's expansion; in count-only mode the parents keep their counts and no children are returned. */
   protected List<com.lorlevik.core.foundation.struct.common.element.ObjectElement> performSpecificExpand(ExpandSpecificStructureCommand command)
         throws CommandException {
      List<ObjectElement> children = doSpecificExpand(command);
      return command.isJustDetermineChildren() ? new ArrayList<ObjectElement>() : children;
   }

   /** One level below each parent element through the definition's association types. */
   protected List<com.lorlevik.core.foundation.struct.common.element.ObjectElement> doSpecificExpand(ExpandSpecificStructureCommand command)
         throws CommandException {
      StructureDefinition definition = command.getStructureDefinition();
      Map objectTIByTII = command.getObjectTIByTII();
      ObjectElement[] parents = command.getResultObjectElement();
      NCServerHolder holder = getNCServerHolder(command);
      List<ObjectElement> children = new ArrayList<ObjectElement>();
      try {
         for (ObjectElement parentElement : parents) {
            TypeInstanceIdentifier parentId = ((StructureElement) parentElement).getObjectTypeInstance().getIdentifier();
            Persistable parent = ServerCommandDelegateUtility.refresh(parentId);
            for (Object linkObject : follow(parent, definition.getParentToAssociationATI())) {
               Persistable link = (Persistable) linkObject;
               if (!isLinkCompatible(link, definition)) {
                  continue;
               }
               List<Object> ends = follow(link, definition.getAssociationToChildATI());
               if (ends.isEmpty()) {
                  continue;
               }
               Persistable child = (Persistable) ends.get(0);
               Iterated iteration;
               if (definition.getMasterToIterationATI() != null && child instanceof Mastered) {
                  if (!isChildCompatible((Mastered) child, definition)) {
                     continue;
                  }
                  iteration = pickIteration((Mastered) child, holder);
               } else {
                  iteration = child instanceof Iterated ? (Iterated) child : null;
               }
               parentElement.setHasChildren(parentElement.getHasChildren() + 1);
               if (command.isJustDetermineChildren()) {
                  continue;
               }
               IteratedStructureObjectElement iterationElement = null;
               if (iteration != null && isActualChildCompatible(iteration, definition)) {
                  iterationElement = new IteratedStructureObjectElement();
                  initializeStructureElement(iterationElement, objectTIByTII, iteration);
                  iterationElement.setUpsteamStructureDefinition(definition);
               }
               Object linkElement;
               if (definition.getMasterToIterationATI() != null && child instanceof Mastered) {
                  MasterLinkElement masterLink = new MasterLinkElement();
                  MasteredStructureElement masterElement = new MasteredStructureElement();
                  initializeStructureElement(masterLink, objectTIByTII, link);
                  initializeStructureElement(masterElement, objectTIByTII, (Mastered) child);
                  masterLink.setParentElement(parentElement);
                  masterLink.setParentElementATI(definition.getAssociationToParentATI());
                  masterLink.setMasteredStructureElement(masterElement);
                  masterLink.setMasterStructureElementATI(definition.getAssociationToChildATI());
                  masterElement.setUpstreamLink(masterLink);
                  masterElement.setUpstreamLinkATI(definition.getChildToAssociationATI());
                  masterElement.setUpsteamStructureDefinition(definition);
                  if (iterationElement != null) {
                     masterLink.setChildElement(iterationElement);
                     masterLink.setChildElementATI(definition.getAssociationToActualChildATI());
                     masterElement.setIteratedElement(iterationElement);
                     masterElement.setIteratedElementATI(definition.getMasterToIterationATI());
                     iterationElement.setMasterElement(masterElement);
                     iterationElement.setMasterElementATI(definition.getIterationToMasterATI());
                     iterationElement.setUpstreamLink(masterLink);
                     iterationElement.setUpstreamLinkATI(definition.getActualChildToAssociationATI());
                  }
                  linkElement = masterLink;
               } else {
                  if (iterationElement == null) {
                     continue;
                  }
                  IteratedLinkElement iteratedLink = new IteratedLinkElement();
                  initializeStructureElement(iteratedLink, objectTIByTII, link);
                  iteratedLink.setParentElement(parentElement);
                  iteratedLink.setParentElementATI(definition.getAssociationToParentATI());
                  iteratedLink.setChildElement(iterationElement);
                  iteratedLink.setChildElementATI(definition.getAssociationToActualChildATI());
                  iterationElement.setUpstreamLink(iteratedLink);
                  iterationElement.setUpstreamLinkATI(definition.getChildToAssociationATI());
                  linkElement = iteratedLink;
               }
               LinkedObjectElement linked = (LinkedObjectElement) parentElement;
               if (linked.getDownstreamLinks() == null) {
                  linked.setDownstreamLinks(new HashSet());
               }
               if (linked.getDownstreamStructureDefinitionsByLinkElement() == null) {
                  linked.setDownstreamStructureDefinitionsByLinkElement(new HashMap());
               }
               linked.getDownstreamLinks().add(linkElement);
               linked.getDownstreamStructureDefinitionsByLinkElement().put(linkElement, definition);
               if (iterationElement != null) {
                  children.add(iterationElement);
               }
            }
         }
      } catch (CommandException e) {
         throw e;
      } catch (Exception e) {
         throw new CommandException(e);
      }
      return children;
   }

   /** The iteration of the master the criteria's config specs pick; the latest without specs. */
   private static Iterated pickIteration(Mastered master, NCServerHolder holder) throws wt.util.WTException {
      List specs = holder == null ? java.util.Collections.EMPTY_LIST : holder.getConfigSpecs();
      if (!specs.isEmpty()) {
         QueryResult picked = wt.vc.config.ConfigHelper.service.filteredIterationsOf(master, specs);
         return picked.hasMoreElements() ? (Iterated) picked.nextElement() : null;
      }
      for (Persistable p : wt.fc.StandardPersistenceManager.getStore().all(Iterated.class)) {
         Iterated iterated = (Iterated) p;
         if (wt.fc.PersistenceHelper.isEquivalent(iterated.getMaster(), master) && iterated.getIterationInfo().isLatest()) {
            return iterated;
         }
      }
      return null;
   }

   /** The objects the association type's steps lead to from the object. */
   static List<Object> follow(Object from, AttributeTypeIdentifier type) {
      List<Object> at = new ArrayList<Object>();
      at.add(from);
      if (type == null) {
         return at;
      }
      for (WCAttributeTypeIdentifier.Step step : ((WCAttributeTypeIdentifier) type).fullSteps()) {
         List<Object> next = new ArrayList<Object>();
         for (Object object : at) {
            next.addAll(TypeInstanceUtility.follow(object, step));
         }
         at = next;
      }
      return at;
   }

   // ------------------------------------------------------------------ compatibility

   /** True for a link of the definition's association type. */
   public boolean isLinkCompatible(Persistable link, StructureDefinition definition) {
      return isOfType(link, definition.getAssociationTypeId());
   }

   public boolean isLinkCompatible(wt.part.WTPartReferenceLink link, StructureDefinition definition) {
      return isLinkCompatible((Persistable) link, definition);
   }

   public boolean isLinkCompatible(wt.part.WTPartDescribeLink link, StructureDefinition definition) {
      return isLinkCompatible((Persistable) link, definition);
   }

   public boolean isLinkCompatible(wt.fc.ObjectToObjectLink link, StructureDefinition definition) {
      return isLinkCompatible((Persistable) link, definition);
   }

   /** True for a master of the type association-to-child leads to. */
   public boolean isChildCompatible(Mastered master, StructureDefinition definition) {
      return definition.getAssociationToChildATI() == null || isOfType(master, definition.getAssociationToChildATI().getTail());
   }

   /** True for an iteration of the definition's child type. */
   public boolean isActualChildCompatible(Persistable child, StructureDefinition definition) {
      return isOfType(child, definition.getChildTypeId());
   }

   private static boolean isOfType(Persistable object, Identifier type) {
      if (object == null) {
         return false;
      }
      return type == null || TypeIdentifierUtility.getTypeInstanceIdentifier(object).getDefinitionIdentifier().isDescendedFrom(type);
   }

   // ------------------------------------------------------------------ element set-up

   public void initializeStructureElement(IteratedStructureObjectElement element, Map objectTIByTII, Persistable object) {
      element.setObjectTypeInstance(typeInstanceOf(objectTIByTII, object));
   }

   public void initializeStructureElement(IteratedStructureObjectElement element, Map<TypeInstanceIdentifier, TypeInstance> objectTIByTII, Iterated object) {
      initializeStructureElement(element, (Map) objectTIByTII, (Persistable) object);
   }

   /** A stand-in iteration (named, not stored) gets an empty type instance of its own. */
   public void initializeStructureElement(IteratedStructureObjectElement element, Map<TypeInstanceIdentifier, TypeInstance> objectTIByTII,
         TypeInstanceIdentifier identifier) {
      TypeInstance instance = objectTIByTII.get(identifier);
      if (instance == null) {
         instance = new TypeInstance(identifier);
         objectTIByTII.put(identifier, instance);
      }
      element.setObjectTypeInstance(instance);
   }

   public void initializeStructureElement(IteratedLinkElement element, Map objectTIByTII, Persistable link) {
      element.setObjectTypeInstance(typeInstanceOf(objectTIByTII, link));
   }

   public void initializeStructureElement(IteratedLinkElement element, Map objectTIByTII, wt.part.WTPartDescribeLink link) {
      initializeStructureElement(element, objectTIByTII, (Persistable) link);
   }

   public void initializeStructureElement(IteratedLinkElement element, Map objectTIByTII, wt.fc.ObjectToObjectLink link) {
      initializeStructureElement(element, objectTIByTII, (Persistable) link);
   }

   public void initializeStructureElement(MasteredStructureElement element, Map<TypeInstanceIdentifier, TypeInstance> objectTIByTII, Mastered master) {
      initializeStructureElement(element, objectTIByTII, (Persistable) master);
   }

   public void initializeStructureElement(MasteredStructureElement element, Map<TypeInstanceIdentifier, TypeInstance> objectTIByTII, Persistable master) {
      element.setObjectTypeInstance(typeInstanceOf((Map) objectTIByTII, master));
   }

   public void initializeStructureElement(MasterLinkElement element, Map<TypeInstanceIdentifier, TypeInstance> objectTIByTII, wt.part.WTPartReferenceLink link) {
      initializeStructureElement(element, objectTIByTII, (Persistable) link);
   }

   public void initializeStructureElement(MasterLinkElement element, Map<TypeInstanceIdentifier, TypeInstance> objectTIByTII, Persistable link) {
      element.setObjectTypeInstance(typeInstanceOf((Map) objectTIByTII, link));
   }

   /**
    * The type instance of the object from the map, else a new one with the attributes the running
    * command's filters ask for on the object's type, put into the map.
    */
   private TypeInstance typeInstanceOf(Map objectTIByTII, Persistable object) {
      TypeInstanceIdentifier identifier = TypeIdentifierUtility.getTypeInstanceIdentifier(object);
      TypeInstance instance = objectTIByTII == null ? null : (TypeInstance) objectTIByTII.get(identifier);
      if (instance == null) {
         instance = new TypeInstance(identifier);
         TypeIdentifierKeyedTreeMap filters = current == null ? null : current.getFiltersByType();
         if (filters != null && identifier != null) {
            AttributeContainerSpec spec = (AttributeContainerSpec) filters.get(identifier.getDefinitionIdentifier());
            if (spec != null) {
               TypeInstanceUtility.populate(instance, object, spec.getContentFilter());
            }
         }
         if (objectTIByTII != null && identifier != null) {
            objectTIByTII.put(identifier, instance);
         }
      }
      return instance;
   }

   // ------------------------------------------------------------------ criteria

   /**
    * The server holder of the command's navigation criteria: the command's own, else the active
    * (or main tree) holder of its context; empty criteria without either.
    */
   public NCServerHolder getNCServerHolder(ExpandSpecificStructureCommand command) {
      NavigationCriteriaHolder holder = command.getNavigationCriteriaHolder();
      if (holder == null) {
         Object active = command.getCommandContext().get("ACTIVE_NAVIGATION_CRITERIA_HOLDER");
         if (active == null) {
            active = command.getCommandContext().get("MAIN_TREE_NAVIGATION_CRITERIA_HOLDER");
         }
         holder = (NavigationCriteriaHolder) active;
      }
      return NavigationCriteriaHolderServerHelper.getNCServerHolder(holder);
   }
}
