/*
 * Moves cut part paths under a new destination parent in one transaction and reports back how the
 * move changed their usage links. The usage links named by the cut paths are loaded before the
 * move, then reloaded afterwards. Each old link identifier is mapped to the identifier the
 * reloaded link has. This map, the split-usage list and the occurrence replacements from the move
 * result are stored on the command. On any exception the error is logged and rethrown as a
 * WTRuntimeException, and the transaction is rolled back.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.CutAndPastePartWithAssociativeBOMLinksCommand;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.log4j.LogR;
import wt.part.WTPartUsageLink;
import wt.pom.Transaction;
import wt.util.WTRuntimeException;

/**
 * Holds no state between calls; all data arrives in and is returned through the command.
 */
public class CutAndPastePartWithAssociativeBOMLinksCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable {


    protected Command doExecution(Command command) {
		logger.debug("doExecution(Command): [Start]");

        // Commit sets tx to null, so the finally block rolls back only when commit was not
        // reached.
        Transaction tx = new Transaction();

        try {
            tx.start();
            logger.debug("doExecution(): [Transaction started]");

            CutAndPastePartWithAssociativeBOMLinksCommand cutAndPastePartWithAssociativeBOMLinksCommand = (CutAndPastePartWithAssociativeBOMLinksCommand) command;

            AssociationIdentifier[] cutPartPathsAIs = cutAndPastePartWithAssociativeBOMLinksCommand.getCutPartPathsAIs();
            TypeInstanceIdentifier destinationParentPathTII = cutAndPastePartWithAssociativeBOMLinksCommand.getDestinationParentPathTII();
            NavigationCriteriaHolder downstreamNavigationCriteriaHolder = cutAndPastePartWithAssociativeBOMLinksCommand.getDownstreamNavigationCriteriaHolder();
              
            // Get the usage links of the cut paths
            TypeInstanceIdentifier[] oldUsageList = new TypeInstanceIdentifier[cutPartPathsAIs.length];
            // Each cut path yields the identifier of its usage link; these are the keys of the
            // result map.
            for (int iter = 0; iter < cutPartPathsAIs.length; iter++) {
                oldUsageList[iter] = PathAssistanceHelper.getUsageLinkTII(cutPartPathsAIs[iter]);
            }
            // The later loop reads the loaded links by the same index as oldUsageList, so they
            // must come back in the same order and number.
            Persistable[] oldUsagePersistables = ServerCommandDelegateUtility.refresh(oldUsageList);
            List<WTPartUsageLink> oldWTPartUsageLinks = new ArrayList<WTPartUsageLink>(oldUsagePersistables.length);
            for (Persistable partUsagePersistable : oldUsagePersistables) {
                oldWTPartUsageLinks.add((WTPartUsageLink) partUsagePersistable);
            }
            
            // Do Move
            Map movePartResultMap = BOMTransformationHelper.doMove(cutPartPathsAIs, destinationParentPathTII,
                    downstreamNavigationCriteriaHolder);

            // The move result map must be non-null here; its split-usage list is passed to the
            // command as it is.
            List splitUsageDHList = (List) movePartResultMap.get("SPLIT_USAGE_INFO_KEY");
            
            
            // Refreshed usage links after the move
            Map<TypeInstanceIdentifier, TypeInstanceIdentifier> oldUsagesToNewUsagesTIIMap = new HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>(
                    oldUsageList.length);
            for (int iter = 0; iter < oldUsageList.length; iter++) {
                // Reloading each link after the move gives the link as it stands now; its
                // identifier becomes the value for the old identifier.
                WTPartUsageLink newClusterLink = (WTPartUsageLink) PersistenceHelper.manager.refresh(oldWTPartUsageLinks.get(iter));
                TypeInstanceIdentifier newClusterLinkTII = TypeIdentifierUtility.getTypeInstanceIdentifier(newClusterLink);
                oldUsagesToNewUsagesTIIMap.put(oldUsageList[iter], newClusterLinkTII);  
            }
            // The results are set on the command only after the move succeeded, inside the
            // transaction.
            cutAndPastePartWithAssociativeBOMLinksCommand.setSplitUsageDataHolderList(splitUsageDHList);
            cutAndPastePartWithAssociativeBOMLinksCommand.setOldUsageToNewUsageTIIMap(oldUsagesToNewUsagesTIIMap);
            cutAndPastePartWithAssociativeBOMLinksCommand.setAllOccurrenceReplacements((HashMap)movePartResultMap.get("ALL_OCCURRENCE_REPLACEMENT_MAP_KEY"));
            
            tx.commit();
            tx = null;
            logger.debug("doExecution(): [Transaction commited]");

        } catch (Exception exception) {
            // Logs the cause before it is wrapped; the rollback then happens in the finally block.
            logger.error("Exception occurred:", exception);
            throw new WTRuntimeException(exception);
        } finally {
            if (tx != null) {
                tx.rollback();
                logger.error("doExecution(): [Transaction rolled back]");
            }
        }
        logger.debug("doExecution(Command): [End]");
        // Returns the same command object, now holding the move results.
        return command;
    }


    /**
     * Logger creation failing in the static block raises ExceptionInInitializerError and stops the
     * class from loading.
     */
    private static final Logger logger;
    static {
        try {
            logger = LogR.getLogger(CutAndPastePartWithAssociativeBOMLinksCommandDelegate.class.getName());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

	
	
    
}
