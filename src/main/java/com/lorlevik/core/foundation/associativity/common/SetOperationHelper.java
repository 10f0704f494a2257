package com.lorlevik.core.foundation.associativity.common;

import java.util.HashSet;
import java.util.Set;

/**
 * Set algebra over option and choice sets; each operation returns a new set and leaves its
 * arguments as they were.
 */
public class SetOperationHelper {
   /**
    * The first set is copied, so neither argument changes. Order is not kept, and a null argument
    * throws NullPointerException.
    */
   public static <T> Set<T> union(Set<T> first, Set<T> second) {
      Set<T> result = new HashSet<T>(first);
      result.addAll(second);
      return result;
   }

   public static <T> Set<T> intersection(Set<T> first, Set<T> second) {
      Set<T> result = new HashSet<T>(first);
      result.retainAll(second);
      return result;
   }

   public static <T> Set<T> difference(Set<T> first, Set<T> second) {
      Set<T> result = new HashSet<T>(first);
      result.removeAll(second);
      return result;
   }

   /**
    * Nothing is copied here; an empty second set always gives true.
    */
   public static <T> boolean isSuperset(Set<T> first, Set<T> second) {
      return first.containsAll(second);
   }
}
