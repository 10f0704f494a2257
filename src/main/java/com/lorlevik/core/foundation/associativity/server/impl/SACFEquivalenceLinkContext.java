/*
 * Computes the view name of an equivalence link's upstream or downstream context, using the role
 * string fixed at construction. The link is found from the container's identifier or from a source
 * association's tail.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.AttributeContainerFunction;
import com.lorlevik.core.meta.container.common.AttributeContainerFunctionUtility;
import com.lorlevik.core.meta.container.common.InvalidFunctionArgumentException;
import com.lorlevik.core.meta.container.common.ServerAttributeContainerFunction;

import java.util.HashMap;

import wt.associativity.EquivalenceLink;
import wt.vc.views.View;

public class SACFEquivalenceLinkContext implements ServerAttributeContainerFunction {


    // member fields used by all functions
    private AttributeTypeIdentifier _ati = null;
    /**
     * Compared case-insensitively against DOWNSTREAM; any other value selects the upstream
     * context.
     */
    private String role = null;

    public SACFEquivalenceLinkContext(Object role) {
        this.role = (String) role;
    }

    /**
     * The second argument is accepted but not stored, so both constructors behave the same.
     */
    public SACFEquivalenceLinkContext(Object role, Object notRole) {
        this.role = (String) role;
    }

    public Object calculate(AttributeContainer container) throws InvalidFunctionArgumentException {

        return calculate(container, null);
    }

    public Object calculate(AttributeContainer container, AssociationIdentifier sourceIdentifier) throws InvalidFunctionArgumentException {
        try {

            Object result = null;
            // Uses the association's tail when one is given, otherwise the container's own
            // identifier, as the link to refresh.
            TypeInstanceIdentifier home_tii;
            if (sourceIdentifier == null)
                home_tii = (TypeInstanceIdentifier) container.getIdentifier();
            else
                home_tii = sourceIdentifier.getTail();

            EquivalenceLink link = (EquivalenceLink) ServerCommandDelegateUtility.refresh(home_tii);
            // A missing link yields an empty string, while a missing view yields null.
            if (link == null)
                return "";
            View contextView = null;
            View view = null;
            if (role.equalsIgnoreCase("DOWNSTREAM"))
                view = link.getDownstreamContext();
            else
                view = link.getUpstreamContext();
            if (view == null)
                return null;
            return view.getName();

        } catch (CommandException e) {
            // A refresh failure is printed and null is returned instead of an exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All the argument methods, including both recursive forms, report _ati as the single
     * argument.
     */
    public Object[] getArguments() {
        return new Object[] {_ati};
    }

    public Object getPrimaryArgument() {
        return _ati;
    }

    public Object[] getArgumentsRecursive() {
        return getArguments();
    }

    public AttributeIdentifier[] getArgumentsRecursive(AttributeContainer acontainer, AssociationIdentifier admin_ai) {
        return AttributeContainerFunctionUtility.resolveArgumentsRecursive(getArgumentsRecursive(), acontainer, admin_ai);
    }

    public boolean equals(Object object) {
        return super.equals(object);
    }

    /**
     * Argument maps and strings are ignored, and the same instance is returned with its role
     * unchanged.
     */
    public AttributeContainerFunction cloneWithNewArguments(HashMap hashmap) throws InvalidFunctionArgumentException {
        return this;
    }

    public AttributeContainerFunction valueOf(String string) throws InvalidFunctionArgumentException {
        return this;
    }
}
