package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.GetAllParentPartsFromAssemblyCommand;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.fc.ObjectReference;
import wt.fc.QueryResult;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.util.WTException;

/**
 * For each selected part, finds the assemblies under the root that use it directly, and returns
 * them as type instances keyed by the selected part's identifier.
 */
public class GetAllParentPartsFromAssemblyCommandDelegate
    extends AbstractRemoteCommandDelegate {

  private static final String CLASSNAME = GetAllParentPartsFromAssemblyCommandDelegate.class
      .getName();

  private static final Logger logger = LogR.getLogger(CLASSNAME);

  protected Command doExecution(Command command) throws CommandException {
    logger.debug("\n\nINSIDE COMMAND DELEGATE....: GetAllParentPartsFromAssemblyCommandDelegate");
    if (DEBUG) {
      getDebugLog(command).enter(CLASSNAME, "doExecution",
          new Object[] {command });
      // In debug mode the logger level is changed for the shared logger, not only for this call.
      logger.setLevel(Level.DEBUG);
    }

    // Argument checking
    if (!(command instanceof GetAllParentPartsFromAssemblyCommand)) {
      throw new IllegalCommandArgumentException("Bad command");
    }

    GetAllParentPartsFromAssemblyCommand castedCommand = (GetAllParentPartsFromAssemblyCommand) command;

    try {
      // The Type Instances that we care about
      TypeInstanceIdentifier[] parentPartsTII = castedCommand
          .getSelectedNodesTII();

      Set<WTPart> parentParts = new HashSet<WTPart>();

      // Resolve the NCServerHolder from the navigation criteria holder
      NCServerHolder ncHolder = NavigationCriteriaHolderServerHelper
          .getNCServerHolder(castedCommand.getNavigationCriteriaHolder());

      // Get the root part
      WTPart rootPart = (WTPart) ServerCommandDelegateUtility
          .refresh(castedCommand.getRootNodeTII());

      Map<TypeInstanceIdentifier, Set<TypeInstance>> parentPartMap = new HashMap<TypeInstanceIdentifier, Set<TypeInstance>>();

      // For each selected node, see if it is a parent
      for (int i = 0; i < parentPartsTII.length; i++) {
        Set<TypeInstance> parentsForOneNode = new HashSet<TypeInstance>();
        // The parent-child uses walked for this node.
        Set<Object> visited = new HashSet<Object>();
        // Get the WTPart for the selected node
        TypeInstanceIdentifier tii = parentPartsTII[i];
        WTPart currentParent = (WTPart) ServerCommandDelegateUtility.refresh(tii);

        // Only process if we haven't seen it before
        if (!parentParts.contains(currentParent)) {
          parentParts.add(currentParent);

          doPropagate(rootPart, currentParent, ncHolder,
              parentsForOneNode, visited);

          // If we found any parent TIs, make an entry in the map
          if (!parentsForOneNode.isEmpty()) {
            // Selected parts with no matching parent get no map entry.
            parentPartMap.put(tii, parentsForOneNode);
          }
        }

      } // Done iterating over flat structure
      castedCommand.setPartToParentPartsMap(parentPartMap);
    } catch (WTException wte) {
      throw new CommandException(wte);
    }

    return castedCommand;
  }

  /**
   * Depth-first walk from rootPart that adds rootPart to parentPartsTII whenever currentParent is
   * one of its direct children and has children itself. A leaf part is never reported.
   */
  protected void doPropagate(WTPart rootPart,
      WTPart currentParent,
      NCServerHolder ncHolder,
      Set<TypeInstance> parentPartsTII,
      Set<Object> visited) throws WTException {

    /**********************************************
     * 
     * 1. If rootPart has no children, do not recurse, return.
     * 
     * 2. Walk the links. For each link... 2.1 If we've seen before, 2.11 do not recurse, continue.
     * 
     * 3. If the child part is currentParent and has children itself, generate a TypeInstance for
     * rootPart and add it to the parentPartsTII set, continue.
     * 
     * 4. Else recurse.
     * 
     ***********************************************/

    // List holders
    QueryResult qr = null;

    // Each row of the result is an object array whose second entry holds the child part.
    qr = WTAssociativityHelper.service.getPartsFromPart(rootPart, ncHolder, false);
    if (qr.size() == 0)
    {
       // 1. Base case, return.
       return;
    }

    try
    {
        // The loop reads qr.size() on every pass while nextElement moves forward, so it relies on
        // size staying the same while elements are consumed.
        for (int i = 0; i < qr.size(); i++)
        {
          Object obj[] = (Object[]) qr.nextElement();

          WTPart p = (WTPart) obj[1];
          Object objRef = Arrays.asList(ObjectReference.newObjectReference(rootPart), ObjectReference.newObjectReference(p));

          // 2. Only process if this use of p by rootPart hasn't been seen before
          if (!visited.contains(objRef)) {
            // Marking the use before recursing stops cycles from being walked again.
            visited.add(objRef);

            // 3. Did we find one?
            if (p.equals(currentParent))
            {
              QueryResult qrVerifyStructure = WTAssociativityHelper.service.getPartsFromPart(p, ncHolder, false);
              if (qrVerifyStructure.size() != 0) {
                TypeInstanceIdentifier originalTII =
                    TypeIdentifierUtility.getTypeInstanceIdentifier(rootPart);
                TypeInstance newTypeInstance =
                    TypeInstanceUtility.newTypeInstance(originalTII);
                // The parent type instance is filled only with master name, master number, version
                // and iteration, and view name.
                AttributeContainerSpec spec = new AttributeContainerSpec();
                spec.putEntry(AssociativityHelper.PART_TO_PART_MASTER_NAME_ATI);
                spec.putEntry(AssociativityHelper.PART_TO_PART_MASTER_NUMBER_ATI);
                spec.putEntry(AssociativityHelper.PART_VERSION_ITERATION_ATI);
                spec.putEntry(AssociativityHelper.PART_TO_VIEW_NAME_ATI);

                ServerCommandDelegateUtility.translate(rootPart, newTypeInstance, spec);

                newTypeInstance =
                    AssociativityHelper.updateTypeInstance(newTypeInstance, spec, null);
                parentPartsTII.add(newTypeInstance);
              }
            }

            else
            {
              // A matching part is not searched further, so currentParent nested inside itself is
              // not found.
              doPropagate(p, currentParent, ncHolder,
                  parentPartsTII, visited);
            }
          }
        }
    } catch (WTException wte) {
      wte.printStackTrace();
      throw wte;
    }
  }

  @Override
  protected final void finalize(Command command) throws CommandException {
    CommandDelegateUtility.validateCommand(command, GetAllParentPartsFromAssemblyCommand.class);
    depopulateServerFunctions(command);
  }

}
