/*
 * Creates equivalence links between an upstream and a downstream structure inside one database
 * transaction. getPartPath turns each side's path identifiers into lists of parts, and null paths
 * and paths with no parts are dropped. Each side's navigation criteria are resolved into a server
 * holder when given, and everything is passed to the associativity service. Success is recorded on
 * the command, which is then returned.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AddEquivalenceLinkForDualTreeCommand;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.part.WTPart;
import wt.pom.Transaction;

/**
 * This class interacts with AddEquivalenceLinkForDualTreeCommand to perform the
 * actual work to add equivalence Links for side by side diff.
 * 
 */
public class AddEquivalenceLinkForDualTreeCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable {
    protected Command doExecution(Command command) throws CommandException
    {
        // Any other command type is rejected before a transaction is opened, and this exception
        // escapes unwrapped because it is thrown outside the try.
        if (! (command instanceof AddEquivalenceLinkForDualTreeCommand)){
            throw new IllegalCommandArgumentException("Expecting instance of AddEquivalenceLinkForDualTreeCommand, received " + command.getClass().getName());
        }
        
        AddEquivalenceLinkForDualTreeCommand aCmd = (AddEquivalenceLinkForDualTreeCommand) command;
        
        try
        {
            Transaction ts = new Transaction();
            ts.start();
            
            try {
                // This call runs inside the transaction, so a failure here is rolled back by the
                // finally block.
                initialize(aCmd);
                
                NavigationCriteriaHolder aLeft = aCmd.getUpstreamNavigationCriteriaHolder();
                NavigationCriteriaHolder aRight = aCmd.getDownstreamNavigationCriteriaHolder();
                
                NCServerHolder leftHolder = null;
                NCServerHolder rightHolder = null;
                // A missing criteria holder on either side is passed to the service as null.
                if (aLeft != null)
                    leftHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(aLeft);
                
                if (aRight != null)
                    rightHolder = NavigationCriteriaHolderServerHelper.getNCServerHolder(aRight);
                
                List aLeftPathList = aCmd.getUpstreamPathTIIs();
                
                List aRightPathList = aCmd.getDownstreamPathTIIs();
                
                List aLeftParents = new LinkedList();
                
                for (Object aPathObject : aLeftPathList){
                    // Each path is one item in this loop
                    TypeInstanceIdentifier aPath = (TypeInstanceIdentifier) aPathObject;
                    if (aPath == null)
                    {
                        // Empty left side paths are skipped
                        continue;
                    }
                    
                    List tmpPathElements = getPartPath(aPath);
                    
                    // Because empty results are dropped, each parents list can be shorter than its
                    // input list, so positions in the two lists need not match the original paths.
                    if ( tmpPathElements != null && (tmpPathElements.size() > 0) )
                    {
                        aLeftParents.add(tmpPathElements);
                    }
                }
                
                List aRightParents = new LinkedList();
                for (Object aPathObject : aRightPathList)
                {
                    // Each path is one item in this loop
                    TypeInstanceIdentifier aPath = (TypeInstanceIdentifier) aPathObject;
                    if (aPath == null)
                    {
                        // Empty right side paths are skipped
                        continue;
                    }
                    
                    List tmpPathElements = getPartPath(aPath);
                    
                    if ( tmpPathElements != null && (tmpPathElements.size() > 0) )
                    {
                        aRightParents.add(tmpPathElements);
                    }
                    
                }
                
                // The service takes the downstream lists and holder first and the upstream ones
                // second.
                WTAssociativityHelper.service.createEquivalenceLinks(aRightParents, aLeftParents, rightHolder, leftHolder);
                
                ts.commit();
                // Clearing the reference marks the commit as done, so the finally block rolls back
                // only when an exception left ts set.
                ts = null;
                
                aCmd.setSuccessful(true);
            }
            catch (Exception e)
            {
                // Non-command exceptions are wrapped here; the outer catch then wraps whatever
                // arrives again, so callers see a CommandException whose cause may itself be a
                // CommandException.
                if (e instanceof CommandException)
                    throw (CommandException) e;
                else
                    throw new CommandException(e);
            }
            finally
            {
                if (ts != null)
                    ts.rollback();
            }
            
            return command;
        } catch(Exception e){
            // Any failure, including one thrown by the rollback, marks the command unsuccessful
            // before it is rethrown.
            aCmd.setSuccessful(false);
            throw new CommandException(e);
        }
        
    }
    

    /**
     * This method takes the TII and returns the list of part Elements
     * @param pathTII
     * @return List of Wt part object
     * @throws CommandException
     */
    private List<WTPart> getPartPath(TypeInstanceIdentifier pathTII) throws CommandException
    {
            // The walk goes from the given identifier toward the root: each association adds its
            // tail when that tail is a part, then moves to its context, and the first
            // non-association reached is added last if it is a part. For example, an association
            // with tail C whose context is an association with tail B and context A yields [C, B,
            // A] when all three are parts, and [C, A] if B is not a part.
            List<WTPart> tmpPathElements = new LinkedList<WTPart>();
            TypeInstanceIdentifier tii =pathTII;
            AssociationIdentifier associationTii = null;
            TypeInstanceIdentifier tmpTII = null;
            while (tii instanceof AssociationIdentifier)
            {
                associationTii = (AssociationIdentifier) tii;
                tmpTII = associationTii.getTail();
                // Only part tails are added to the path elements
                if ((tmpTII.getDefinitionIdentifier()).isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID))
                {

                    // Each part identifier is resolved through
                    // ServerCommandDelegateUtility.refresh and cast to WTPart.
                    WTPart tmpPart = (WTPart) ServerCommandDelegateUtility.refresh(tmpTII);
                    
                    tmpPathElements.add(tmpPart);
                }

                tii = associationTii.getContext();
                
            }
            // We need to pick up the final element from the list
            if ((tii.getDefinitionIdentifier()).isDescendedFrom(StructureConstants.getConstants().PART_TYPE_ID))
            {
                WTPart tmpPart=(WTPart)ServerCommandDelegateUtility.refresh(tii);
                tmpPathElements.add(tmpPart);
            }

            return tmpPathElements;
    }
}
