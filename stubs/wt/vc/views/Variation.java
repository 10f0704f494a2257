// Stand-in base for the platform's variation values (Variation1, Variation2): an enumerated
// value with its text and the order in which it was first named; values compare by that order.
// A value can be made unselectable (kept on existing versions, no longer offered).
package wt.vc.views;

public abstract class Variation implements wt.fc.EnumeratedType, Comparable<Variation> {
   private final String value;
   private final int order;
   private volatile boolean selectable = true;

   protected Variation(String value, int order) {
      this.value = value;
      this.order = order;
   }

   public String getStringValue() {
      return value;
   }

   /**
    * Gives the raw value in every locale; the platform's enumerated types give localized text.
    */
   public String getDisplay(java.util.Locale locale) {
      return value;
   }

   public String getDisplay() {
      return value;
   }

   public boolean isSelectable() {
      return selectable;
   }

   public void setSelectable(boolean selectable) {
      this.selectable = selectable;
   }

   public int getOrder() {
      return order;
   }

   public int compareTo(Variation other) {
      return Integer.compare(order, other.order);
   }

   @Override
   public String toString() {
      return value;
   }
}
