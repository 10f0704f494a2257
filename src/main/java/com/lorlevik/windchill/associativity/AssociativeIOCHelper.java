package com.lorlevik.windchill.associativity;

import java.util.*;

public class AssociativeIOCHelper {
   public static AssociativeIOCHelper.InstanceApi getInstance() {
      throw new UnsupportedOperationException("stand-in: AssociativeIOCHelper.getInstance");
   }

   public static interface InstanceApi {
      AssociativeIOCHelper.InstanceApi.AssociativeOccurrenceManagerApi getAssociativeOccurrenceManager();

      public static interface AssociativeOccurrenceManagerApi {
         Map fetchOtherSidePaths(Set<wt.associativity.Associative> a0, wt.associativity.Associative a1, wt.associativity.NCServerHolder a2, wt.associativity.NCServerHolder a3, boolean a4);
      }
   }
}
