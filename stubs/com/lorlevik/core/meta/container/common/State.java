// Stand-in for the platform's State: the state of one value in a type instance.
package com.lorlevik.core.meta.container.common;

public final class State implements java.io.Serializable {
   public static final State CHANGED = new State("CHANGED");
   public static final State DEFAULT = new State("DEFAULT");
   public static final State DELETED = new State("DELETED");
   public static final State NEW = new State("NEW");
   public static final State UNCHANGED = new State("UNCHANGED");
   public static final State UNINITIALIZED = new State("UNINITIALIZED");

   private final String name;

   private State(String name) {
      this.name = name;
   }

   private Object readResolve() {
      for (State state : new State[] { CHANGED, DEFAULT, DELETED, NEW, UNCHANGED, UNINITIALIZED }) {
         if (state.name.equals(name)) {
            return state;
         }
      }
      return this;
   }

   @Override
   public String toString() {
      return name;
   }
}
