/*
 * Changes the Variation1 and Variation2 values of a view-managed object and returns the object as
 * it stands afterwards. The source is refreshed, the two command strings become Variation1 and
 * Variation2 values, and ViewHelper.updateVariations applies them. The object is then refreshed
 * again, and its identifier replaces the old one inside the source TypeInstance. That TypeInstance
 * is translated onto the new object, a feedback message is added under the old identifier, and the
 * object becomes the command result. finalize validates the command type and clears its server
 * functions.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.UpdateBranchCommand;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.log4j.LogR;
import wt.vc.Versionable;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

public class UpdateBranchCommandDelegate extends AbstractRemoteCommandDelegate {
    private static final String CLASSNAME = UpdateBranchCommandDelegate.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);

    @Override
    protected Command doExecution(Command cmd) throws CommandException {
        if (DEBUG) {
            getDebugLog(cmd).enter(CLASSNAME, "doExecution", new Object[] { cmd });
            // The logger is static, so once a debug run raises it to DEBUG, later calls keep that
            // level.
            logger.setLevel(Level.DEBUG);
        }
        if (!(cmd instanceof UpdateBranchCommand)) {
            throw new IllegalCommandArgumentException("Bad command");
        }
        UpdateBranchCommand branchCommand = (UpdateBranchCommand) cmd;
        try {
            TypeInstance source_ti = branchCommand.getSource();
            TypeInstanceIdentifier source_tii = (TypeInstanceIdentifier) source_ti.getIdentifier();
            Persistable source = (Persistable) ServerCommandDelegateUtility.refresh(source_ti);
            String var1GuiComp = branchCommand.getVariation1StringValue();
            String var2GuiComp = branchCommand.getVariation2StringValue();

            Variation1 var1 = Variation1.toVariation1(var1GuiComp);
            Variation2 var2 = Variation2.toVariation2(var2GuiComp);

            ViewHelper.service.updateVariations((ViewManageable) source, var1, var2);

            // The second refresh reads the object as stored after updateVariations; its identifier
            // can differ from source_tii, which is why the next steps replace it.
            ViewManageable newObj = (ViewManageable) PersistenceHelper.manager.refresh(source);

            TypeInstanceIdentifier newTii = TypeIdentifierUtility.getTypeInstanceIdentifier(newObj);
            // Rewrites source_ti to use the new identifier in place of the old one before it is
            // passed to translate with the new object.
            source_ti.replace(source_tii, newTii);
            if (DEBUG) {
                logger.debug("DuplicateCommandDelegate, source_ti (AFTER COPY): " + source_ti);
            }
            Versionable newObject = (Versionable) ServerCommandDelegateUtility.translate(source_ti, (Persistable) newObj);

            // Feedback is keyed by the identifier the caller sent in, not the one produced by the
            // update.
            getFeedbackModel().addMessage(source_tii, cmd.getFeedbackSpec());

            TypeInstance ti2 = doPrepareEntityCommand(newObject, branchCommand.getFilter(), branchCommand.getLocale());
            branchCommand.setResult(ti2);
            if (DEBUG) {
                getDebugLog(cmd).exit(CLASSNAME, "doExecution", new Object[] { branchCommand });
            }
            return branchCommand;

        } catch (Exception e) {
            // A CommandException passes through unchanged; any other exception is wrapped once.
            if (e instanceof CommandException) {
                throw (CommandException) e;
            } else {
                throw new CommandException(e);
            }
        }

    }

    @Override
    protected final void finalize(Command cmd) throws CommandException {
        CommandDelegateUtility.validateCommand(cmd, UpdateBranchCommand.class);
        depopulateServerFunctions(cmd);
    }
}
