// Stand-in for the platform's Quantity: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class Quantity {
   public static Quantity newQuantity(double a0, QuantityUnit a1) {
      throw new UnsupportedOperationException("stand-in: Quantity.newQuantity");
   }
   public double getAmount() {
      throw new UnsupportedOperationException("stand-in: Quantity.getAmount");
   }
   public QuantityUnit getUnit() {
      throw new UnsupportedOperationException("stand-in: Quantity.getUnit");
   }
   public void setAmount(double a0) {
      throw new UnsupportedOperationException("stand-in: Quantity.setAmount");
   }
}
