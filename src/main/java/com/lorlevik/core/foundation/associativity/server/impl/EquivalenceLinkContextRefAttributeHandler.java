/*
 * Maps the upstream or downstream context view of an equivalence link to and from the view's
 * TypeInstanceIdentifier, where the sibling handler uses the view name. get picks the context by
 * whether the attribute name contains "downstream" and stores the identifier of that view, or null
 * when none is set. set takes an identifier from the command content, resolves it through an
 * object reference to a View and assigns it, clearing the context when the identifier is null.
 * Each method returns early when the AttributeStates already record the attribute as handled and
 * records it once done. Any persistable other than an EquivalenceLink is rejected with a
 * CommandException.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.bean.AbstractTranslatorCommand;
import com.lorlevik.core.command.server.delegate.io.AbstractAttributeHandler;
import com.lorlevik.core.command.server.delegate.io.AttributeStates;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.associativity.EquivalenceLink;
import wt.fc.Persistable;
import wt.vc.views.View;

/**
 * Handles mapping of the downstream/upstreamContextRef attribute.
 * 
 * Gets the TypeInstanceIdentifier of the view used as the context of an equivalenceLink
 * from the Windchill model.
 * 
 * Updates the context view of an equivalenceLink in the Windchill model
 * from a TypeInstanceIdentifier of the view.
 * 
 * @see EquivalenceLinkContextAttributeHandler
 */
public class EquivalenceLinkContextRefAttributeHandler extends AbstractAttributeHandler 
{
    /**
     * Class label passed to the debug log on method entry and exit.
     */
    private static final String CLASSNAME = EquivalenceLinkContextRefAttributeHandler.class.getName();
    private static final boolean VERBOSE = false;
    
    protected Object getAttributeValue(Object persistable, AttributeTypeIdentifier external) throws CommandException 
    {
        return super.getAttributeValue(persistable, external);
    }
    
    /** 
     * @see AbstractAttributeHandler#get(AttributeTypeIdentifier, AbstractTranslatorCommand, AttributeStates)
     */
    public void get(AttributeTypeIdentifier external, AbstractTranslatorCommand command, AttributeStates states) throws CommandException 
    {
        if (DEBUG) {
            getDebugLog(command).enter(CLASSNAME, "get", new Object[] {external.toExternalForm()});
        }
        String attributeName = external.getAttributeName();
        // This uaid keys the handled check, the stored content and makeHandled alike.
        AttributeTypeIdentifier uaid = getAttributeTypeIdentifier(attributeName, command);
        // An attribute already handled for this command is skipped, so a repeated get changes
        // nothing.
        if (states.findHandled(uaid) != null)
        {
            return;
        }

        Persistable persistable = command.getPersistable();
        if (!(persistable instanceof EquivalenceLink))
        {
			// Equivalence Link required
			throw new CommandException("EquivalenceLinkContextRefAttributeHandler.get, Persistable is not a EquivalenceLink");
        }
        EquivalenceLink eLink = (EquivalenceLink) persistable;
        View theView = null;
        TypeInstanceIdentifier ctxref = null;
        // Any name without "downstream" selects the upstream context, for example
        // "upstreamContextRef".
        if (attributeName.indexOf("downstream") != -1)
        {
            theView = eLink.getDownstreamContext();
            // A link with no context view leaves ctxref null, so null becomes the content.
            if (theView != null)
            {
            	ctxref = TypeIdentifierUtility.getTypeInstanceIdentifier(theView);
            }
        }
        else
        {
            theView = eLink.getUpstreamContext();
            if (theView != null)
            {
            	ctxref = TypeIdentifierUtility.getTypeInstanceIdentifier(theView);
            }
        }
        // The identifier of the view, as set expects it back.
        putAttributeContent(uaid, command, states, ctxref);
        // Recorded after the content is stored, so a later get for the same attribute stops at the
        // check above.
        states.makeHandled(uaid);

        if (DEBUG) {
            getDebugLog(command).exit(CLASSNAME, "get", new Object[] {external.toExternalForm()});
        }
    }
    
    /** 
     * @see AbstractAttributeHandler#set(AttributeTypeIdentifier, AbstractTranslatorCommand, AttributeStates)
     */
    public void set(AttributeTypeIdentifier external, AbstractTranslatorCommand command, AttributeStates states) throws CommandException 
    {
        if (DEBUG) {
            getDebugLog(command).enter(CLASSNAME, "set", new Object[] {external.toExternalForm()});
        }

        String attributeName = external.getAttributeName();
        // set requires the identifier to be an AssociationTypeIdentifier; this cast runs before
        // the try block, so a failure here is not wrapped as a CommandException.
        AssociationTypeIdentifier uaid = (AssociationTypeIdentifier)getAttributeTypeIdentifier(attributeName, command);
        // Wrapped in an array because areHandled and makeHandled take arrays of identifiers.
        AssociationTypeIdentifier[] uaids = new AssociationTypeIdentifier[]{uaid};
        if (areHandled(uaids, states))
        {
            return;
        }
        Persistable persistable = command.getPersistable();
        if (!(persistable instanceof EquivalenceLink))
        {
			// Equivalence Link required
			throw new CommandException("EquivalenceLinkContextRefAttributeHandler.set, Persistable is not a EquivalenceLink");
        }
        EquivalenceLink eLink = (EquivalenceLink) persistable;
        try 
        {
            Object o = getAttributeContent(uaid, command);
            // The content must be a TypeInstanceIdentifier; any other type throws a
            // ClassCastException, which the catch below wraps.
            TypeInstanceIdentifier ctxref = (TypeInstanceIdentifier) o;
		    View theView = null;
            // Unlike the name handler there is no empty value to test; only null clears the
            // context.
            if (ctxref != null)
            {
                // The identifier is resolved through its object reference to the View being
                // assigned.
                theView = (View) TypeIdentifierUtility.getObjectReference(ctxref).getObject();
                if (attributeName.indexOf("downstream") != -1)
                {
                    eLink.setDownstreamContext(theView);
                }
                else
                {
                    eLink.setUpstreamContext(theView);
                }
            }
            else
            {
                if (DEBUG)
                    getDebugLog(command).report("Setting view for viewRef = null");
                if (attributeName.indexOf("downstream") != -1)
                {
                    eLink.setDownstreamContext(null);
                }
                else
                {
                    eLink.setUpstreamContext(null);
                }
            }
          
        } 
        catch (Exception e) 
        {
            // Any resolution or assignment failure leaves the attribute unhandled, because
            // makeHandled below is never reached.
            throw new CommandException(e);                    
        }
        // Recorded only after the context is assigned or cleared, so a later set for the same
        // attribute returns early.
        states.makeHandled(uaids);
        if (DEBUG) 
        {
            getDebugLog(command).exit(CLASSNAME, "set", new Object[] {external.toExternalForm()});
        }
        
    }
  
}
