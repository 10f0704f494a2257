package com.lorlevik.windchill.associativity.dao;

import java.util.*;

public interface PreferenceDAO {
   boolean getEquivalenceIndicatorIncludesImpliedEquivalencePreference();
}
