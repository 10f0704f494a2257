// Stand-in for the platform's MasterLinkElement: a link from a parent element to a master element
// and, through it, to the iteration element chosen for that master, with the association types
// leading to each.
package com.lorlevik.core.foundation.struct.common.element;

public class MasterLinkElement extends IteratedLinkElement {
   private static final long serialVersionUID = 1L;

   private MasteredStructureElement masteredStructureElement;
   private Object masterStructureElementATI;

   public MasteredStructureElement getMasteredStructureElement() {
      return masteredStructureElement;
   }

   public void setMasteredStructureElement(MasteredStructureElement masteredStructureElement) {
      this.masteredStructureElement = masteredStructureElement;
   }

   public Object getMasterStructureElementATI() {
      return masterStructureElementATI;
   }

   public void setMasterStructureElementATI(Object masterStructureElementATI) {
      this.masterStructureElementATI = masterStructureElementATI;
   }
}
