// Stand-in for the platform's IteratedStructureObjectElement: an iteration in an expanded
// structure: its type instance, its master element, the link element above it (with the
// structure definition it was reached through) and the link elements found below it.
package com.lorlevik.core.foundation.struct.common.element;

import java.util.Map;
import java.util.Set;

import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class IteratedStructureObjectElement implements ObjectElement, StructureElement, LinkedObjectElement, java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private TypeInstance objectTypeInstance;
   private int hasChildren;
   private boolean partiallyExpanded;
   private String partiallyExpandedMessage;
   private MasteredStructureElement masterElement;
   private Object masterElementATI;
   private Object upstreamLink;
   private Object upstreamLinkATI;
   private StructureDefinition upstreamStructureDefinition;
   private Set downstreamLinks;
   private Map downstreamStructureDefinitionsByLinkElement;

   public TypeInstance getObjectTypeInstance() {
      return objectTypeInstance;
   }

   public void setObjectTypeInstance(TypeInstance objectTypeInstance) {
      this.objectTypeInstance = objectTypeInstance;
   }

   /** Stands for the identified object with an empty type instance; returns that instance. */
   public Object setObjectTypeInstance(TypeInstanceIdentifier identifier) {
      objectTypeInstance = new TypeInstance(identifier);
      return objectTypeInstance;
   }

   public int getHasChildren() {
      return hasChildren;
   }

   public void setHasChildren(int hasChildren) {
      this.hasChildren = hasChildren;
   }

   public boolean isPartiallyExpanded() {
      return partiallyExpanded;
   }

   public void setPartiallyExpanded(boolean partiallyExpanded) {
      this.partiallyExpanded = partiallyExpanded;
   }

   public String getPartiallyExpandedMessage() {
      return partiallyExpandedMessage;
   }

   public void setPartiallyExpandedMessage(String partiallyExpandedMessage) {
      this.partiallyExpandedMessage = partiallyExpandedMessage;
   }

   public Object getMasterElement() {
      return masterElement;
   }

   public void setMasterElement(MasteredStructureElement masterElement) {
      this.masterElement = masterElement;
   }

   public Object getMasterElementATI() {
      return masterElementATI;
   }

   public void setMasterElementATI(Object masterElementATI) {
      this.masterElementATI = masterElementATI;
   }

   public Object getUpstreamLink() {
      return upstreamLink;
   }

   public void setUpstreamLink(IteratedLinkElement upstreamLink) {
      this.upstreamLink = upstreamLink;
   }

   public Object getUpstreamLinkATI() {
      return upstreamLinkATI;
   }

   public void setUpstreamLinkATI(Object upstreamLinkATI) {
      this.upstreamLinkATI = upstreamLinkATI;
   }

   public StructureDefinition getUpsteamStructureDefinition() {
      return upstreamStructureDefinition;
   }

   public void setUpsteamStructureDefinition(StructureDefinition definition) {
      this.upstreamStructureDefinition = definition;
   }

   public Set getDownstreamLinks() {
      return downstreamLinks;
   }

   public void setDownstreamLinks(Set downstreamLinks) {
      this.downstreamLinks = downstreamLinks;
   }

   public Map getDownstreamStructureDefinitionsByLinkElement() {
      return downstreamStructureDefinitionsByLinkElement;
   }

   public void setDownstreamStructureDefinitionsByLinkElement(Map definitions) {
      this.downstreamStructureDefinitionsByLinkElement = definitions;
   }
}
