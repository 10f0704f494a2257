/*
 * Flattens an upstream part's structure element and its downstream master links into one type
 * instance keyed by association paths. For each link, doConversion builds a path from the result
 * to the link and extends it to the link's mastered element. When the structure definition has a
 * master-to-iteration association, the path goes one step further, to the iteration. Each
 * association is put with its tail, marked unchanged, and passed with its element to the
 * superclass's mergeWithContext. The end of each path then gets a non-persisted has-children value
 * from the iteration element, marked uninitialized. The filled instance goes back on the result
 * element, and any exception becomes a CommandException.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.ConvertUpstreamUsesToStructuredTICommand;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.struct.common.ConvertStructureToStructuredTICommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.LinkElement;
import com.lorlevik.core.foundation.struct.common.element.LinkedObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasterLinkElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.foundation.struct.server.ConvertStructureToStructuredTICommandDelegate;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.NonPersistedAttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.Set;

/**
 * Overrides only doConversion; with no fields, one instance keeps no state between conversions.
 */
public class ConvertUpstreamUsesToStructuredTICommandDelegate
                                                             extends ConvertStructureToStructuredTICommandDelegate
{

    /**
     * Expects a ConvertUpstreamUsesToStructuredTICommand; a command of another type fails the cast
     * below and is wrapped as a CommandException.
     */
    protected void doConversion(ConvertStructureToStructuredTICommand command)
                                                                              throws CommandException
    {
        try
        {
            ConvertUpstreamUsesToStructuredTICommand castedCommand = (ConvertUpstreamUsesToStructuredTICommand)command;

            // The result element must be a LinkedObjectElement, a StructureElement and an
            // IteratedStructureObjectElement, since it is cast to all three.
            LinkedObjectElement castedResultElement = (LinkedObjectElement)castedCommand.getResultObjectElement();

            // Filled in place through every link and set back on the element once the loop ends.
            TypeInstance resultObjectTypeInstance =
                                                    ((StructureElement)castedResultElement).getObjectTypeInstance();

            /*
             * For each downstream link, put the link, its mastered element and, when defined, the
             * iteration on the result type instance, building up the association path as we go,
             * and finish with a has-children attribute at the end of the path.
             */
            if (castedResultElement.getDownstreamLinks() != null)
            {
                // The double cast lets the loop read entries as LinkElement; each one must also be
                // a MasterLinkElement, as it is cast to that further down.
                for (LinkElement linkedObjectDownstreamDefineLinkElement : (Set<LinkElement>)(Set)castedResultElement.getDownstreamLinks())
                {
                    // The definition supplies every association type used on this link's path; a
                    // link missing from the map leads to a NullPointerException that is wrapped
                    // below.
                    StructureDefinition downstreamStructureDefinition =
                                                                        (StructureDefinition)castedResultElement.getDownstreamStructureDefinitionsByLinkElement()
                                                                                                                .get(linkedObjectDownstreamDefineLinkElement);

                    // Path from the result to the link; one of the three branches below sets it.
                    AssociationIdentifier partToDefineCollectorAI = null;

                    /*
                     * If the result is already reached by a path, extend that path; otherwise
                     * start a new path from the result.
                     */
                    if (resultObjectTypeInstance.getIdentifier() instanceof AssociationIdentifier)
                    {
                        // When the result is already reached through a path, a new association
                        // runs from that path's tail to the link and is appended. For a path P
                        // ending at part X, the result is P followed by X to the link, so the
                        // result keeps its place in the larger structure.
                        partToDefineCollectorAI =
                                                  (AssociationIdentifier)((AssociationIdentifier)resultObjectTypeInstance.getIdentifier()).merge(downstreamStructureDefinition.getParentToAssociationATI()
                                                                                                                                                       .newAssociationIdentifier(((AssociationIdentifier)resultObjectTypeInstance.getIdentifier()).getTail(),
                                                                                                                                                                                 (TypeInstanceIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance()
                                                                                                                                                                                                                                                .getIdentifier()));
                    }
                    else
                    {
                        // Reached only when the result has a plain identifier. The equivalence
                        // branch needs both the link's identifier to be a path and the parent-side
                        // association type holding the link to end at the equivalence link type.
                        if ((TypeInstanceIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance()
                                                                                           .getIdentifier() instanceof AssociationIdentifier
                            && ((AssociationTypeIdentifier)((AttributeTypeIdentifier)linkedObjectDownstreamDefineLinkElement.getParentElementATI()).getContext()).getTail()
                                                                                                                                                              .isEquivalentTypeIdentifier(AssociativityHelper.EQUIVALENCE_LINK_TYPE_ID))
                        {
                            /*
                             * Equivalence link: build the path from the result through the
                             * part-to-downstream-equivalence association and merge the link's
                             * own path onto it.
                             */
                            AssociationTypeIdentifier upstreamLinkATI = AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI;
                            // The condition above guarantees that the link's identifier is a path,
                            // so this cast holds.
                            AssociationIdentifier bareDownstreamPath =
                                                                       (AssociationIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance()
                                                                                                                                                             .getIdentifier();

                            // Goes two context levels up the link's path; that identifier is the
                            // far end of the new association from the result.
                            TypeInstanceIdentifier context =
                                                             ((AssociationIdentifier)bareDownstreamPath.getContext()).getContext();
                            // Builds the result-to-equivalence association and merges the link's
                            // own path onto it, so the link's existing path is kept rather than
                            // replaced.
                            partToDefineCollectorAI =
                                                      PathAssistanceHelper.merge((AssociationIdentifier)MetaDataHelper.buildNewAssociationIdentifier(upstreamLinkATI,
                                                                                                                                                     (TypeInstanceIdentifier)resultObjectTypeInstance.getIdentifier(),
                                                                                                                                                     context),
                                                                                 bareDownstreamPath);
                        }
                        else
                        {

                            /**
                             * Construct this one on the fly.
                             */
                            partToDefineCollectorAI =
                                                      downstreamStructureDefinition.getParentToAssociationATI()
                                                                                   .newAssociationIdentifier((TypeInstanceIdentifier)resultObjectTypeInstance.getIdentifier(),
                                                                                                             (TypeInstanceIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance()
                                                                                                                                                                            .getIdentifier());

                        }
                    }

                    // The association is stored with its tail as value, so a lookup by path
                    // returns the object it reaches.
                    resultObjectTypeInstance.put(partToDefineCollectorAI,
                                                 (TypeInstanceIdentifier)partToDefineCollectorAI.getTail());
                    // Marked unchanged, so the association is carried as structure, not as an
                    // edit.
                    resultObjectTypeInstance.setState(partToDefineCollectorAI, State.UNCHANGED);
                    // mergeWithContext adds the link's own values under this path.
                    mergeWithContext(resultObjectTypeInstance,
                                     linkedObjectDownstreamDefineLinkElement,
                                     partToDefineCollectorAI);

                    /*
                     * Link to its mastered element.
                     */
                    MasterLinkElement defineLinkElement =
                                                          (MasterLinkElement)linkedObjectDownstreamDefineLinkElement;

                    // The mastered element sits at the far end of the link and takes the next step
                    // of the path.
                    MasteredStructureElement defineElement =
                                                             defineLinkElement.getMasteredStructureElement();

                    // Appends the link-to-mastered-element association from the definition's
                    // association-to-child type.
                    AssociationIdentifier defineCollectorToBomLinkAI =
                                                                       (AssociationIdentifier)partToDefineCollectorAI.merge(downstreamStructureDefinition.getAssociationToChildATI()
                                                                                                                                                         .newAssociationIdentifier((TypeInstanceIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance()
                                                                                                                                                                                                                                                  .getIdentifier(),
                                                                                                                                                                                   (TypeInstanceIdentifier)defineElement.getObjectTypeInstance()
                                                                                                                                                                                                                        .getIdentifier()));

                    // Stored with its tail and marked unchanged, like the link association above.
                    resultObjectTypeInstance.put(defineCollectorToBomLinkAI,
                                                 (TypeInstanceIdentifier)defineCollectorToBomLinkAI.getTail());
                    resultObjectTypeInstance.setState(defineCollectorToBomLinkAI, State.UNCHANGED);
                    // Adds the mastered element's own values under the extended path.
                    mergeWithContext(resultObjectTypeInstance,
                                     defineElement,
                                     defineCollectorToBomLinkAI);

                    // Read even when there is no iteration step, because the has-children value
                    // below always comes from it, so it must not be null.
                    IteratedStructureObjectElement defineIterationElement =
                                                                            (IteratedStructureObjectElement)defineElement.getIteratedElement();

                    // The path end that receives the has-children attribute: either the iteration
                    // or the mastered element.
                    AssociationIdentifier masterOrIterated = null;

                    // Only a definition with a master-to-iteration association extends the path
                    // one more step, from the mastered element to its iteration.
                    if (downstreamStructureDefinition.getMasterToIterationATI() != null)
                    {
                        /**
                         * Need to merge ATI onto AI.
                         */
                        masterOrIterated =
                                           (AssociationIdentifier)defineCollectorToBomLinkAI.merge(downstreamStructureDefinition.getMasterToIterationATI()
                                                                                                                                .newAssociationIdentifier((TypeInstanceIdentifier)defineElement.getObjectTypeInstance()
                                                                                                                                                                                               .getIdentifier(),
                                                                                                                                                          (TypeInstanceIdentifier)defineIterationElement.getObjectTypeInstance()
                                                                                                                                                                                                        .getIdentifier()));

                        // The iteration association is stored and marked unchanged like the
                        // others.
                        resultObjectTypeInstance.put(masterOrIterated,
                                                     (TypeInstanceIdentifier)masterOrIterated.getTail());
                        resultObjectTypeInstance.setState(masterOrIterated, State.UNCHANGED);
                        // Adds the iteration's own values under the longest path.
                        mergeWithContext(resultObjectTypeInstance,
                                         defineIterationElement,
                                         masterOrIterated);
                    }
                    else
                    {
                        // Without an iteration step, the attribute attaches at the mastered
                        // element.
                        masterOrIterated = defineCollectorToBomLinkAI;
                    }

                    // Builds the attribute type from the command's has-children name and the
                    // definition type of whatever the path ends at, so it belongs to the iteration
                    // or master type as chosen above.
                    NonPersistedAttributeTypeIdentifier npa =
                                                              new NonPersistedAttributeTypeIdentifier(castedCommand.getHasChildrenNPA(),
                                                                                                      (TypeIdentifier)masterOrIterated.getTail().getDefinitionIdentifier());

                    // The attribute identifier on the path's tail is merged onto the path, so the
                    // value is reached through the same route as the associations.
                    AttributeIdentifier npai =
                                               (AttributeIdentifier)masterOrIterated.merge(((AttributeTypeIdentifier)npa).newAttributeIdentifier(masterOrIterated.getTail()));

                    // The value from put is passed straight to setState, so the attribute is
                    // marked uninitialized, unlike the associations, which are marked unchanged;
                    // the stored value is getHasChildren boxed as an Integer.
                    resultObjectTypeInstance.setState(resultObjectTypeInstance.put(npai,
                                                                                   new Integer(defineIterationElement.getHasChildren())),
                                                      State.UNINITIALIZED);
                }
            }
            ((IteratedStructureObjectElement)castedResultElement).setObjectTypeInstance(resultObjectTypeInstance);
        }

        catch (Exception e)
        {
            // Every failure in the conversion, including casts and missing map entries, reaches
            // the caller as a CommandException.
            throw new CommandException(e);
        }

    }

}
