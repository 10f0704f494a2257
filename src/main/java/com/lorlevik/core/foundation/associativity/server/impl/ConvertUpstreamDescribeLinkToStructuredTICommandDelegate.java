/*
 * Flattens an upstream part's structure element and its downstream describe links into one type
 * instance keyed by association paths. For each downstream link, doConversion builds a path from
 * the result to the link, extends it to the link's child and then to the child's master, and puts
 * each association with its tail, marked unchanged. After each step it calls the superclass's
 * mergeWithContext to add that element's own data under the path. How the path starts depends on
 * whether the result is already reached through a path or the link is an equivalence link. The
 * filled instance is set back on the result element, and any exception becomes a CommandException.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.ConvertUpstreamDescribeLinkToStructuredTICommand;
import com.lorlevik.core.foundation.associativity.common.PathAssistanceHelper;
import com.lorlevik.core.foundation.struct.common.ConvertStructureToStructuredTICommand;
import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.foundation.struct.common.element.IteratedStructureObjectElement;
import com.lorlevik.core.foundation.struct.common.element.LinkElement;
import com.lorlevik.core.foundation.struct.common.element.LinkedObjectElement;
import com.lorlevik.core.foundation.struct.common.element.MasteredStructureElement;
import com.lorlevik.core.foundation.struct.common.element.StructureElement;
import com.lorlevik.core.foundation.struct.server.ConvertStructureToStructuredTICommandDelegate;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.MetaDataHelper;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.Set;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;

/**
 * Overrides only doConversion and reuses the superclass's command flow and mergeWithContext.
 */
public class ConvertUpstreamDescribeLinkToStructuredTICommandDelegate
    extends ConvertStructureToStructuredTICommandDelegate {
    /**
     * Looked up once when the class loads; it resolves the "masterReference" association type for
     * each child type below.
     */
    private static IdentifierFactory identifierFactory = (IdentifierFactory)DefaultServiceProvider.getService(IdentifierFactory.class, "logical"); 
    
	
	/**
	 * Expects a ConvertUpstreamDescribeLinkToStructuredTICommand whose result element is a
	 * LinkedObjectElement, a StructureElement and an IteratedStructureObjectElement; any other
	 * type fails a cast and is wrapped as a CommandException.
	 */
	protected void doConversion(ConvertStructureToStructuredTICommand command) throws CommandException {
		try {
			ConvertUpstreamDescribeLinkToStructuredTICommand castedCommand = 
				(ConvertUpstreamDescribeLinkToStructuredTICommand)command;
			
			LinkedObjectElement castedResultElement = 
				(LinkedObjectElement)castedCommand.getResultObjectElement();
			 // This instance is filled in place through every link and then written back onto the
			 // element.
			 TypeInstance resultObjectTypeInstance = 
			 	((StructureElement)castedResultElement).getObjectTypeInstance();
			 
			 /* For each downstream link, put the link, its child and the child's master on the
			  * result type instance, building up the association path as we go.
			  */
			if (castedResultElement.getDownstreamLinks() != null)
			{
				// The double cast lets the loop read the links as LinkElement; an entry of another
				// type fails with a ClassCastException.
				for (LinkElement linkedObjectDownstreamDefineLinkElement : (Set<LinkElement>)(Set)castedResultElement.getDownstreamLinks())
				{
					// Each link needs an entry in this map, since the definition supplies the
					// association types for the whole path; a missing entry leads to a
					// NullPointerException that is wrapped below.
					StructureDefinition downstreamStructureDefinition = (StructureDefinition)castedResultElement.
						getDownstreamStructureDefinitionsByLinkElement().get(linkedObjectDownstreamDefineLinkElement);
					
					
					// Holds the path from the result to the link; one of the three branches below
					// sets it.
					AssociationIdentifier  partToDefineCollectorAI = null;
					
					/* If the result is already reached by a path, extend that path; otherwise
					 * start a new path from the result.
					 */
					if (resultObjectTypeInstance.getIdentifier() instanceof AssociationIdentifier)
					{
						// When the result is already reached through a path, a new association
						// from that path's tail to the link is appended. For a path P ending at
						// part X, the result is P followed by X to the link.
						partToDefineCollectorAI = (AssociationIdentifier)((AssociationIdentifier)resultObjectTypeInstance.getIdentifier()).merge(
							downstreamStructureDefinition.getParentToAssociationATI().newAssociationIdentifier(
								((AssociationIdentifier)resultObjectTypeInstance.getIdentifier()).getTail(), (TypeInstanceIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance().getIdentifier()));
					}
					else
					{
						// Taken only when the link's identifier is itself a path and the
						// parent-side association type holding the link ends at the equivalence
						// link type.
						if ((TypeInstanceIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance().getIdentifier() instanceof AssociationIdentifier
							&& ((AssociationTypeIdentifier)((AttributeTypeIdentifier)linkedObjectDownstreamDefineLinkElement.getParentElementATI()).
							     getContext()).getTail().isEquivalentTypeIdentifier(AssociativityHelper.EQUIVALENCE_LINK_TYPE_ID))
						{
							/*
							 * Equivalence link: build the path from the result through the
							 * part-to-downstream-equivalence association and merge the
							 * link's own path onto it.
							 */
							AssociationTypeIdentifier upstreamLinkATI = AssociativityHelper.PART_TO_DOWNSTREAM_EQUIVALENCE_ATI;
							AssociationIdentifier bareDownstreamPath =
							 (AssociationIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance().getIdentifier();
							
							// Goes two context levels up the link's own path; that identifier
							// becomes the far end of the new equivalence association from the
							// result.
							TypeInstanceIdentifier context = ((AssociationIdentifier)bareDownstreamPath.getContext()).getContext();
							// The link's own path is merged onto the result-to-equivalence
							// association, so the link keeps its existing path instead of getting
							// a fresh one.
							partToDefineCollectorAI = PathAssistanceHelper.merge((AssociationIdentifier)MetaDataHelper.buildNewAssociationIdentifier(upstreamLinkATI,
									(TypeInstanceIdentifier)resultObjectTypeInstance.getIdentifier(), context),  bareDownstreamPath);
						}
						else
						{
						
							/**
							 * Construct this one on the fly.
							 */
							partToDefineCollectorAI = downstreamStructureDefinition.getParentToAssociationATI().newAssociationIdentifier(
									(TypeInstanceIdentifier)resultObjectTypeInstance.getIdentifier(), (TypeInstanceIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance().getIdentifier());
						}
					}
					
					// The association is stored with its tail as value.
					resultObjectTypeInstance.put(partToDefineCollectorAI, (TypeInstanceIdentifier)partToDefineCollectorAI.getTail()); 
					// Marked unchanged, so the association is carried as structure rather than as
					// an edit.
					resultObjectTypeInstance.setState(partToDefineCollectorAI, State.UNCHANGED);
					// mergeWithContext adds the link's own values under this path.
					mergeWithContext(resultObjectTypeInstance, linkedObjectDownstreamDefineLinkElement, partToDefineCollectorAI);
					
					/* Link to child. */
					IteratedStructureObjectElement defineLinkChildElement = 
						(IteratedStructureObjectElement)linkedObjectDownstreamDefineLinkElement.getChildElement();
					
					// Appends the link-to-child association from the definition, so the child is
					// reached through the link.
					AssociationIdentifier defineCollectorToBomLinkAI = 
						(AssociationIdentifier)partToDefineCollectorAI.merge(downstreamStructureDefinition.getAssociationToChildATI().
							newAssociationIdentifier((TypeInstanceIdentifier)linkedObjectDownstreamDefineLinkElement.getObjectTypeInstance().getIdentifier(), 
													(TypeInstanceIdentifier)defineLinkChildElement.getObjectTypeInstance().getIdentifier()));
					
					resultObjectTypeInstance.put(defineCollectorToBomLinkAI, (TypeInstanceIdentifier)defineCollectorToBomLinkAI.getTail()); 
					resultObjectTypeInstance.setState(defineCollectorToBomLinkAI, State.UNCHANGED);
					mergeWithContext(resultObjectTypeInstance, defineLinkChildElement, defineCollectorToBomLinkAI);
						
					/* Child to its master. */
					MasteredStructureElement childMasterElement = 
						(MasteredStructureElement)defineLinkChildElement.getMasterElement();
					
					// The child-to-master step uses the "masterReference" association of the
					// definition's child type, and appending it ends the path at the child's
					// master.
					AssociationIdentifier bomLinkToUsesPartMasterAI = 
						(AssociationIdentifier)defineCollectorToBomLinkAI.merge(((AssociationTypeIdentifier)identifierFactory.get("masterReference", downstreamStructureDefinition.getChildTypeId())).
							newAssociationIdentifier((TypeInstanceIdentifier)defineLinkChildElement.getObjectTypeInstance().getIdentifier(), 
												(TypeInstanceIdentifier)childMasterElement.getObjectTypeInstance().getIdentifier())	);
					
					resultObjectTypeInstance.put(bomLinkToUsesPartMasterAI, (TypeInstanceIdentifier)bomLinkToUsesPartMasterAI.getTail()); 
					resultObjectTypeInstance.setState(bomLinkToUsesPartMasterAI, State.UNCHANGED);
					// Adds the master's own values under the full path from the result.
					mergeWithContext(resultObjectTypeInstance, childMasterElement, bomLinkToUsesPartMasterAI);
				  }
			  }
			  ((IteratedStructureObjectElement)castedResultElement).setObjectTypeInstance(resultObjectTypeInstance);
			}
		catch (Exception e){
			// Every failure, including casts and missing map entries, reaches the caller as a
			// CommandException.
			throw new CommandException(e);
		}

	}

}
