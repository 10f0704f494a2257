package com.lorlevik.core.foundation.associativity.common;

import java.util.*;

public interface BTADataCollectionAndValidationHelper {

   public static interface BTAValdiationResult {
   }

   public static interface BTAValidationName {
   }
}
