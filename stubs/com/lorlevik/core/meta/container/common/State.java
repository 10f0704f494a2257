// Stand-in for the platform's State: keeps only the members this project calls.
package com.lorlevik.core.meta.container.common;

import java.util.*;

public class State {
   public static State CHANGED = new State();
   public static State DEFAULT = new State();
   public static State DELETED = new State();
   public static State NEW = new State();
   public static State UNCHANGED = new State();
   public static State UNINITIALIZED = new State();
}
