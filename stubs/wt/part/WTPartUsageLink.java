// Stand-in for the platform's WTPartUsageLink: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class WTPartUsageLink extends wt.fc.Link implements wt.option.ChoiceMappable, wt.occurrence.OccurrenceableLink {
   public WTPartUsageLink() {
      super("usedBy", "uses");
   }
   public String getComponentId() {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.getComponentId");
   }
   public WTPartMaster getUses() {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.getUses");
   }
   public WTPart getUsedBy() throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.getUsedBy");
   }
   public Quantity getQuantity() {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.getQuantity");
   }
   public static WTPartUsageLink newWTPartUsageLink(WTPart a0, WTPartMaster a1) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.newWTPartUsageLink");
   }
   public WTPartUsageLink.LineNumberApi getLineNumber() {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.getLineNumber");
   }
   public void setUsedBy(WTPart a0) {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.setUsedBy");
   }
   public void setLineNumber(Object a0) {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.setLineNumber");
   }
   public Vector getUsesOccurrenceVector() {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.getUsesOccurrenceVector");
   }
   public void setUsesOccurrenceVector(Vector a0) {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.setUsesOccurrenceVector");
   }
   public Object getAllocationType() {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.getAllocationType");
   }
   public Object getFindNumber() {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.getFindNumber");
   }
   public void setQuantity(Quantity a0) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: WTPartUsageLink.setQuantity");
   }

   public static interface LineNumberApi {
      String getValue();
   }
}
