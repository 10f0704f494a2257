// Stand-in for the platform's MasteredStructureElement: a master in an expanded structure: its
// type instance, the iteration element chosen for it, and the link element above it (with the
// structure definition it was reached through).
package com.lorlevik.core.foundation.struct.common.element;

import com.lorlevik.core.foundation.struct.common.StructureDefinition;
import com.lorlevik.core.meta.type.common.TypeInstance;

public class MasteredStructureElement implements StructureElement, java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private TypeInstance objectTypeInstance;
   private IteratedStructureObjectElement iteratedElement;
   private Object iteratedElementATI;
   private MasterLinkElement upstreamLink;
   private Object upstreamLinkATI;
   private StructureDefinition upstreamStructureDefinition;

   public TypeInstance getObjectTypeInstance() {
      return objectTypeInstance;
   }

   public void setObjectTypeInstance(TypeInstance objectTypeInstance) {
      this.objectTypeInstance = objectTypeInstance;
   }

   public Object getIteratedElement() {
      return iteratedElement;
   }

   public void setIteratedElement(IteratedStructureObjectElement iteratedElement) {
      this.iteratedElement = iteratedElement;
   }

   public Object getIteratedElementATI() {
      return iteratedElementATI;
   }

   public void setIteratedElementATI(Object iteratedElementATI) {
      this.iteratedElementATI = iteratedElementATI;
   }

   public MasterLinkElement getUpstreamLink() {
      return upstreamLink;
   }

   public void setUpstreamLink(MasterLinkElement upstreamLink) {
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
}
