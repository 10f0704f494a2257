/*
 * Saves one usage-link entry of a batch save sub-command and merges it into the batch result.
 * doExecution reads the current index from the sub-command and returns at once if that index is
 * already handled. Otherwise it maps the entry's identifier through its replacement map. A link
 * that already exists and needs no save is merged as it is. Otherwise updateUsageLink persists the
 * link's batch entry before the source is merged. The sub-command is stored in saveSubCommand at
 * the start of doExecution and read by handleResult and updateUsageLink, so the helpers only work
 * after that assignment.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.bean.entity.SavePersistentEntitySubCommand;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.command.server.delegate.entity.SavePersistentEntitySubCommandDelegate;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.pom.UniquenessException;
import wt.util.WTProperties;
import wt.vc.struct.IteratedUsageLink;

public class SaveUsesSubCommandDelegate extends SavePersistentEntitySubCommandDelegate {
    private static final Logger logger = LogR.getLogger(SaveUsesSubCommandDelegate.class.getName());
    /**
     * Read once in the static block below; when true, the debug lines in this class are written
     * and the logger is raised to DEBUG.
     */
    private static boolean VERBOSE;
    private static final String CLASSNAME = SaveUsesSubCommandDelegate.class.getName();
    /**
     * Replaced on every doExecution call; handleResult and updateUsageLink read whichever
     * sub-command was stored last.
     */
    private SavePersistentEntitySubCommand saveSubCommand = null;

    static {
        try {
            // The two-argument getProperty returns false when the property is absent, so verbose
            // logging is off by default.
            VERBOSE = (WTProperties.getLocalProperties().getProperty("com.lorlevik.core.foundation.occurrence.server.verbose", false));
        } catch (Throwable throwable) {
            // A failure while reading the local properties stops class initialisation instead of
            // leaving VERBOSE undefined.
            throw new ExceptionInInitializerError(throwable);
        }
        if (VERBOSE == true) {
            logger.setLevel(Level.DEBUG);
        }
    }

    protected Command doExecution(Command cmd) throws CommandException {
        if (SaveUsesSubCommandDelegate.DEBUG) {
            getDebugLog(cmd).enter(CLASSNAME, "doExecution", new Object[] { cmd });
        }
        Object baseLink = null;
        int skinny_ti_index = 0;

        if (VERBOSE) {
            logger.debug("SaveUsesSubCommandDelegate.doExecution");
        }
        CommandDelegateUtility.validateCommand(cmd, SavePersistentEntitySubCommand.class);
        saveSubCommand = (SavePersistentEntitySubCommand) cmd;
        TypeInstance skinny_ti = saveSubCommand.getSource();
        if (VERBOSE) {
            logger.debug("skinny_ti : " + skinny_ti);
        }
        skinny_ti_index = saveSubCommand.getCurrentIndex();
        // An entry already processed, for example as the link side of another entry, is returned
        // without being merged a second time.
        if (saveSubCommand.isHandled(skinny_ti_index)) {
            if (VERBOSE) {
                logger.debug("Return from SaveUsesCommandDelegate, with result TI : \n" + saveSubCommand.getResult());
            }
            return saveSubCommand;
        }
        TypeInstance fat_ti = saveSubCommand.getTypeInstance(skinny_ti_index);
        if (VERBOSE) {
            logger.debug("SubCommand source : " + fat_ti);
        }

        // If the entry's replacement map has a key equivalent to its own identifier, the mapped
        // value is used; a null value marks a removed target.
        TypeInstanceIdentifier usage_link_tii = this.updateWithReplacements((TypeInstanceIdentifier) fat_ti.getIdentifier(), fat_ti);

        if (usage_link_tii == null) {// What the usage link is connected to has been removed.
            if (VERBOSE) {
                logger.debug("         usage link is connected to has been removed.");
            }
            // The entry is merged and marked handled without anything being persisted.
            this.handleResult(fat_ti, skinny_ti_index);
            return saveSubCommand;
        }

        if (VERBOSE) {
            logger.debug("After updateWithReplacements, UsageLink : \n" + usage_link_tii);
        }
        // A negative index means the link is not one of the entries in this batch, which the next
        // check treats as standalone.
        int usage_link_index = saveSubCommand.getIndex(usage_link_tii);

        if (VERBOSE) {
            logger.debug("usage_link_index : " + usage_link_index + ", tii : " + usage_link_tii);
        }

        try {
            // For a standalone or already saved link, a database refresh decides: if the link
            // exists, the source is merged as it is and no save is done; if refresh gives null,
            // control falls through to the save branches.
            if ((usage_link_index < 0) || saveSubCommand.isHandled(usage_link_index)) {

                if (VERBOSE) {
                    logger.debug("UsageLink usage_link_index : " + usage_link_index);
                    logger.debug("UsageLink isHandled : " + saveSubCommand.isHandled(usage_link_index));
                    logger.debug("UsageLink standalone or handled - ");
                }
                baseLink = (IteratedUsageLink) ServerCommandDelegateUtility.refresh(usage_link_tii);
                if (VERBOSE) {
                    logger.debug("UsageLink : " + baseLink);
                }

                if (baseLink != null) {
                    this.handleResult(fat_ti, skinny_ti_index);
                    return saveSubCommand;
                }
            }

            // Both branches persist the batch entry at usage_link_index through updateUsageLink.
            // The first is for an identifier that is already initialized, the second for a new
            // one. Each then refreshes the link by the identifier of the updated entry.
            if (usage_link_tii.isInitialized()) {
                baseLink = (IteratedUsageLink) ServerCommandDelegateUtility.refresh(usage_link_tii);
                TypeInstance old_fat_ti = saveSubCommand.getTypeInstance(usage_link_index);
                this.updateUsageLink(usage_link_index, skinny_ti);

                TypeInstanceIdentifier usage_link_tii_new = null;
                TypeInstance fat_ti_new = saveSubCommand.getTypeInstance(usage_link_index);

                usage_link_tii_new = (TypeInstanceIdentifier) fat_ti_new.getIdentifier();
                // With no identifier after the save, the method returns without marking the source
                // index handled.
                if (usage_link_tii_new == null) {
                    return saveSubCommand;
                }
                baseLink = (IteratedUsageLink) ServerCommandDelegateUtility.refresh(usage_link_tii_new);
            } else {
                if (VERBOSE) {
                    logger.debug("usage_link_tii in NEW");
                }
                updateUsageLink(usage_link_index, skinny_ti);

                TypeInstance fat_ti_new = saveSubCommand.getTypeInstance(usage_link_index);

                if (fat_ti_new != null) {
                    usage_link_tii = (TypeInstanceIdentifier) fat_ti_new.getIdentifier();
                    if (VERBOSE) {
                        logger.debug("NEW usage_link_tii : " + usage_link_tii);
                    }
                    baseLink = (IteratedUsageLink) ServerCommandDelegateUtility.refresh(usage_link_tii);
                    if (VERBOSE) {
                        logger.debug("NEW usage_link : " + baseLink);
                    }
                } else {
                    // Same early return as above: the source index stays unhandled when no updated
                    // entry is found.
                    return saveSubCommand;
                }
            }
        } catch (Exception e) {
            // The cause chain is walked, but in both outcomes the original exception, not the
            // matching cause, is wrapped in the CommandException.
            Exception cause = e;
            Exception topCause = e;
            while (cause != null) {
                if (cause instanceof UniquenessException) {
                    throw new CommandException(topCause);
                }
                cause = (Exception) cause.getCause();
            }
            throw new CommandException(topCause);
        }
        // A source that is itself the link was handled when the link was saved.
        if (!saveSubCommand.isHandled(skinny_ti_index)) {
            this.handleResult(fat_ti, skinny_ti_index);
        }
        if (VERBOSE) {
            logger.debug("Return from SaveUsesCommandDelegate, with result TI : \n" + saveSubCommand.getResult());
        }

        return saveSubCommand;
    }

    /**
     * Applies the instance's replacements, merges it into the command result at the given index
     * and marks that index handled, so the isHandled checks in doExecution skip it afterwards.
     */
    private void handleResult(TypeInstance fat_ti, int index) {
        if (VERBOSE) {
            logger.debug("SavePartUsesSubCommandDelegate.handleResult, index = " + index);
        }
        saveSubCommand.processReplacements(fat_ti, index);
        saveSubCommand.mergeResult(fat_ti, index);
        saveSubCommand.makeHandled(index);
    }

    /**
     * Persists the batch entry at the given index; the instance returned by persist, not the
     * recentred view, is what gets merged.
     */
    private void updateUsageLink(final int index, TypeInstance skinny_ti) throws Exception {
        if (VERBOSE) {
            logger.debug("SaveUsesSubCommandDelegate.updateUsageLink, index = " + index);
        }
        TypeInstance ti = saveSubCommand.getTypeInstance(index);
        TypeInstance reCenteredTi = this.recenterOnTII(skinny_ti, (TypeInstanceIdentifier) ti.getIdentifier());
        reCenteredTi = saveSubCommand.persist(ti);

        HashMap repls = ti.getReplacements();

        if (repls != null) {
            // Only replacement entries whose value is a TypeInstanceIdentifier are copied;
            // instanceof skips null values.
            for (Map.Entry<TypeInstanceIdentifier, TypeInstanceIdentifier> entry : ((Set<Map.Entry<TypeInstanceIdentifier, TypeInstanceIdentifier>>) repls.entrySet())) {
                if (entry.getValue() instanceof TypeInstanceIdentifier) {
                    reCenteredTi.addReplacement(entry.getKey(), entry.getValue());
                }
            }
        }
        this.handleResult(reCenteredTi, index);
    }

    /**
     * Returns ti unchanged when its own identifier matches newTii. Otherwise attributes are
     * scanned in order, and the first match wins: an association whose value matches newTii gives
     * a view through that association; an attribute whose association context has a matching tail
     * gives a view through that context; a plain context that matches gives a view with a null
     * association. If nothing matches, the result is also a view with a null association.
     */
    private TypeInstance recenterOnTII(TypeInstance ti, TypeInstanceIdentifier newTii) {
        if (newTii.isEquivalentTypeInstanceIdentifier((TypeInstanceIdentifier) ti.getIdentifier())) {
            return ti;
        }
        AttributeIdentifier[] aiList = ti.getAttributeIdentifiers();
        for (int i = 0; i < aiList.length; i++) {
            AttributeIdentifier ai = aiList[i];
            if (ai instanceof AssociationIdentifier) {
                TypeInstanceIdentifier tii = (TypeInstanceIdentifier) ti.get(ai);
                if (newTii.isEquivalentTypeInstanceIdentifier(tii)) {
                    return TypeInstanceFactory.newViewTypeInstance(ti, (AssociationIdentifier) ai);
                }
            } else {
                TypeInstanceIdentifier context = (TypeInstanceIdentifier) ai.getContext();
                if (context instanceof AssociationIdentifier) {
                    AssociationIdentifier aci = (AssociationIdentifier) context;
                    if (newTii.isEquivalentTypeInstanceIdentifier(aci.getTail())) {
                        return TypeInstanceFactory.newViewTypeInstance(ti, aci);
                    }
                } else if (newTii.isEquivalentTypeInstanceIdentifier(context)) {
                    return TypeInstanceFactory.newViewTypeInstance(ti, null);
                }
            }
        }
        return TypeInstanceFactory.newViewTypeInstance(ti, null);

    }

    /**
     * Returns the value of the first replacement whose key is equivalent to sourceTii; the value
     * may be null, which doExecution reads as removed. When several keys are equivalent, the
     * winner depends on HashMap iteration order. With no match, sourceTii is returned unchanged.
     */
    private TypeInstanceIdentifier updateWithReplacements(TypeInstanceIdentifier sourceTii, TypeInstance ti) {
        HashMap repls = ti.getReplacements();
        if (repls != null) {
            for (Map.Entry entry : ((Set<Map.Entry>) repls.entrySet())) {
                if ((entry.getKey() instanceof TypeInstanceIdentifier) && sourceTii.isEquivalentTypeInstanceIdentifier((TypeInstanceIdentifier) entry.getKey())) {
                    return (TypeInstanceIdentifier) entry.getValue();
                }
            }
        }
        return sourceTii;
    }

}
