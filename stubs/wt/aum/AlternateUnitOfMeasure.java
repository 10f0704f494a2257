// Stand-in for the platform's AlternateUnitOfMeasure: keeps only the members this project calls.
package wt.aum;

import java.util.*;

public interface AlternateUnitOfMeasure {
   String getUnit();
   double getDenominator();
   double getNumerator();
}
