// Stand-in base for the platform's variation values (Variation1, Variation2): an enumerated
// value with its text and the order in which it was first named.
package wt.vc.views;

public abstract class Variation implements wt.fc.EnumeratedType {
   private final String value;
   private final int order;

   protected Variation(String value, int order) {
      this.value = value;
      this.order = order;
   }

   public String getStringValue() {
      return value;
   }

   public String getDisplay(java.util.Locale locale) {
      return value;
   }

   public String getDisplay() {
      return value;
   }

   public boolean isSelectable() {
      return true;
   }

   public int getOrder() {
      return order;
   }

   @Override
   public String toString() {
      return value;
   }
}
