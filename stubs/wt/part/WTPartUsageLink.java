// Stand-in for the platform's WTPartUsageLink: a part iteration (role A "usedBy") uses a part
// master (role B "uses") with a quantity, a line number, a find number and a component id that
// copies of the link keep. The occurrence vector holds occurrences to save with the link.
package wt.part;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public class WTPartUsageLink extends wt.fc.Link implements wt.option.ChoiceMappable, wt.occurrence.OccurrenceableLink, wt.vc.struct.IteratedUsageLink {
   private static final AtomicLong COMPONENT_IDS = new AtomicLong();
   private Quantity quantity = Quantity.newQuantity(1.0, QuantityUnit.EA);
   private LineNumber lineNumber;
   private String findNumber;
   private String componentId = "C" + COMPONENT_IDS.incrementAndGet();
   private Object allocationType;
   private transient Vector usesOccurrenceVector;

   public WTPartUsageLink() {
      super("usedBy", "uses");
   }

   public static WTPartUsageLink newWTPartUsageLink(WTPart usedBy, WTPartMaster uses) {
      WTPartUsageLink link = new WTPartUsageLink();
      link.setUsedBy(usedBy);
      link.setUses(uses);
      return link;
   }

   /** An unsaved copy for another parent iteration, keeping quantity, numbers and component id. */
   public WTPartUsageLink copyFor(WTPart usedBy) {
      WTPartUsageLink copy = newWTPartUsageLink(usedBy, getUses());
      copy.quantity = Quantity.newQuantity(quantity.getAmount(), quantity.getUnit());
      copy.lineNumber = lineNumber;
      copy.findNumber = findNumber;
      copy.componentId = componentId;
      copy.allocationType = allocationType;
      return copy;
   }

   public WTPart getUsedBy() {
      return (WTPart) getRoleAObject();
   }

   public void setUsedBy(WTPart usedBy) {
      setRoleAObject(usedBy);
   }

   public WTPartMaster getUses() {
      return (WTPartMaster) getRoleBObject();
   }

   public void setUses(WTPartMaster uses) {
      setRoleBObject(uses);
   }

   public Quantity getQuantity() {
      return quantity;
   }

   public void setQuantity(Quantity quantity) {
      this.quantity = quantity;
   }

   public LineNumber getLineNumber() {
      return lineNumber;
   }

   /** A LineNumber, a number, or null. */
   public void setLineNumber(Object lineNumber) {
      this.lineNumber = lineNumber == null || lineNumber instanceof LineNumber ? (LineNumber) lineNumber
            : LineNumber.newLineNumber(Long.parseLong(lineNumber.toString()));
   }

   public String getFindNumber() {
      return findNumber;
   }

   public void setFindNumber(String findNumber) {
      this.findNumber = findNumber;
   }

   public String getComponentId() {
      return componentId;
   }

   public void setComponentId(String componentId) {
      this.componentId = componentId;
   }

   public Object getAllocationType() {
      return allocationType;
   }

   public void setAllocationType(Object allocationType) {
      this.allocationType = allocationType;
   }

   public Vector getUsesOccurrenceVector() {
      return usesOccurrenceVector;
   }

   public void setUsesOccurrenceVector(Vector usesOccurrenceVector) {
      this.usesOccurrenceVector = usesOccurrenceVector;
   }
}
