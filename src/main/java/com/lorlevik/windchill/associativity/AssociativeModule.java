package com.lorlevik.windchill.associativity;

import java.util.*;

public class AssociativeModule implements com.google.inject.Module {
   public void configure(com.google.inject.Binder a0) {
      throw new UnsupportedOperationException("stand-in: AssociativeModule.configure");
   }
}
