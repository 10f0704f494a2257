// Stand-in for the platform's Quantity: an amount in a unit.
package wt.part;

/**
 * Holds an amount and its unit; the no-argument factory gives 1.0 each.
 */
public class Quantity {
   private double amount;
   private QuantityUnit unit;

   public static Quantity newQuantity(double amount, QuantityUnit unit) {
      Quantity quantity = new Quantity();
      quantity.amount = amount;
      quantity.unit = unit;
      return quantity;
   }

   public static Quantity newQuantity() {
      return newQuantity(1.0, QuantityUnit.EA);
   }

   public double getAmount() {
      return amount;
   }

   public void setAmount(double amount) {
      this.amount = amount;
   }

   public QuantityUnit getUnit() {
      return unit;
   }

   public void setUnit(QuantityUnit unit) {
      this.unit = unit;
   }

   @Override
   public String toString() {
      return amount + " " + unit;
   }
}
