package com.lorlevik.windchill.associativity.dao;

import wt.preference.PreferenceHelper;

/**
 * Reads the associativity preferences the service needs.
 */
public class PreferenceDAO {
   public static final String IMPLIED_EQUIVALENCE_PREFERENCE = "/com/lorlevik/windchill/mpml/explorer/EquivalenceIndicatorIncludesImpliedEquivalence";

   /**
    * Whether the equivalence status indicators also report implied equivalence (status 7).
    */
   public boolean getEquivalenceIndicatorIncludesImpliedEquivalencePreference() {
      // Read with a null container; only a Boolean TRUE counts, so an unset or non-Boolean value
      // reads as false.
      return Boolean.TRUE.equals(PreferenceHelper.service.getValue(null, IMPLIED_EQUIVALENCE_PREFERENCE, "WINDCHILL"));
   }
}
