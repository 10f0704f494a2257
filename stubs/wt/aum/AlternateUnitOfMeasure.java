// Stand-in for the platform's AlternateUnitOfMeasure: a unit a site defines for a part master (or
// another path-occurrence master context) besides its default unit, stored with the ratio
// numerator/denominator of amounts in this unit to amounts in the default unit.
package wt.aum;

import wt.fc.ObjectReference;
import wt.occurrence.PathOccurrenceMasterContext;
import wt.part.QuantityUnit;

public class AlternateUnitOfMeasure extends wt.fc.WTObject {
   ObjectReference contextReference;
   private QuantityUnit unit;
   private double numerator;
   private double denominator;

   /** An unsaved alternate unit of the context; save it through PersistenceHelper. */
   public static AlternateUnitOfMeasure newAlternateUnitOfMeasure(PathOccurrenceMasterContext context, QuantityUnit unit, double numerator,
         double denominator) {
      AlternateUnitOfMeasure aum = new AlternateUnitOfMeasure();
      aum.contextReference = ObjectReference.newObjectReference(context);
      aum.unit = unit;
      aum.numerator = numerator;
      aum.denominator = denominator;
      return aum;
   }

   public QuantityUnit getUnit() {
      return unit;
   }

   public double getDenominator() {
      return denominator;
   }

   public double getNumerator() {
      return numerator;
   }
}
