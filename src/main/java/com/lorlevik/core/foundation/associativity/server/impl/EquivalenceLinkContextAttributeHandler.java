/*
 * Maps the upstream or downstream context view of an equivalence link to and from a view name for
 * translator commands. get reads the context chosen by whether the attribute name contains
 * "downstream" and stores the view's name, or null when no view is set, as the attribute content.
 * set reads that name back, resolves it to a View and assigns it, clearing the context when the
 * name is null or empty. Both methods return early once the attribute is recorded as handled in
 * the AttributeStates and record it after their work. Any persistable other than an
 * EquivalenceLink is rejected with a CommandException.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.bean.AbstractTranslatorCommand;
import com.lorlevik.core.command.server.ServerCommandUtility;
import com.lorlevik.core.command.server.delegate.io.AbstractAttributeHandler;
import com.lorlevik.core.command.server.delegate.io.AttributeStates;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;

import wt.associativity.EquivalenceLink;
import wt.fc.Persistable;
import wt.vc.views.View;

/**
 * Handles mapping of the downstream/upstreamContext attribute.
 * 
 * Gets the name of the view used as the context of an equivalenceLink
 * from the Windchill model.
 * 
 * Updates the context view of an equivalenceLink in the Windchill model
 * from a view name.
 * 
 * @see EquivalenceLinkContextRefAttributeHandler
 */
public class EquivalenceLinkContextAttributeHandler extends AbstractAttributeHandler 
{
    /**
     * Class label passed to the debug log on method entry and exit.
     */
    private static final String CLASSNAME = EquivalenceLinkContextAttributeHandler.class.getName();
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
        // The identifier is looked up again from the attribute name; this same uaid keys the
        // handled check, the stored content and makeHandled.
        AttributeTypeIdentifier uaid = getAttributeTypeIdentifier(attributeName, command);
        // An attribute already handled for this command is left as it is, so a repeated get
        // changes nothing.
        if (states.findHandled(uaid) != null)
        {
            return;
        }

        Persistable persistable = command.getPersistable();
        if (!(persistable instanceof EquivalenceLink))
        {
			// Equivalence Link required
			throw new CommandException("EquivalenceLinkContextAttributeHandler.get, Persistable is not a EquivalenceLink");
        }
        EquivalenceLink eLink = (EquivalenceLink) persistable;
        View theView = null;
        String name = null;
        // Any name without "downstream" is treated as the upstream context, for example
        // "upstreamContext".
        if (attributeName.indexOf("downstream") != -1)
        {
            theView = eLink.getDownstreamContext();
            // A link with no context view gives null content rather than an error.
            if (theView != null)
            {
            	name = theView.getName();
            }
        }
        else
        {
            theView = eLink.getUpstreamContext();
            if (theView != null)
            {
            	name = theView.getName();
            }
        }
        putAttributeContent(uaid, command, states, name);
        // Recorded after the content is stored, so a later get for the same attribute stops at the
        // handled check above.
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
        AttributeTypeIdentifier uaid = getAttributeTypeIdentifier(attributeName, command);
        // Wrapped in an array because areHandled and makeHandled take arrays of identifiers.
        AttributeTypeIdentifier[] uaids = new AttributeTypeIdentifier[]{uaid};
        if (areHandled(uaids, states))
        {
            return;
        }
        Persistable persistable = command.getPersistable();
        if (!(persistable instanceof EquivalenceLink))
        {
			// Equivalence Link required
			throw new CommandException("EquivalenceLinkContextAttributeHandler.set, Persistable is not a EquivalenceLink");
        }
        EquivalenceLink eLink = (EquivalenceLink) persistable;
        try 
        {
            Object o = getAttributeContent(uaid, command);
            // The content must be a String; any other type throws a ClassCastException, which the
            // catch below wraps.
            String viewname = (String) o;
            View theView = null;
            // An empty name is treated like null and clears the context instead of looking up a
            // view.
            if (viewname != null && !viewname.equals(""))
            {
                // The name becomes a view type instance identifier, then an object reference,
                // whose object is the View to assign.
                theView = (View) TypeIdentifierUtility.getObjectReference(ServerCommandUtility.getViewTypeInstanceIdentifier(viewname)).getObject();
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
            // Any lookup, cast or assignment failure leaves the attribute unhandled, because
            // makeHandled below is never reached.
            throw new CommandException(e);                    
        }
        states.makeHandled(uaids);
        if (DEBUG) 
        {
            getDebugLog(command).exit(CLASSNAME, "set", new Object[] {external.toExternalForm()});
        }
        
    }
  
}
