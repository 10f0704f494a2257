/*
 * Lazily builds one Guice injector from the base server module and the associativity module, keeps
 * it in a static singleton, and hands out the occurrence manager from it.
 */
package com.lorlevik.windchill.associativity;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.lorlevik.windchill.associativity.bll.AssociativeOccurrenceManager;
import com.lorlevik.windchill.baseserver.BaseServerModule;

/**
 * Gives code that is not itself injected the instances the associativity module binds.
 */
public class AssociativeIOCHelper {
   private static AssociativeIOCHelper instance;
   private final Injector injector;

   private AssociativeIOCHelper(Injector injector) {
      this.injector = injector;
   }

   public static synchronized AssociativeIOCHelper getInstance() {
      // Only the first call builds the injector; the synchronized method stops concurrent first
      // callers from building two.
      if (instance == null) {
         instance = new AssociativeIOCHelper(Guice.createInjector(new BaseServerModule(), new AssociativeModule()));
      }
      return instance;
   }

   public AssociativeOccurrenceManager getAssociativeOccurrenceManager() {
      // AssociativeModule binds the manager in Singleton scope, so every call gets the same
      // instance from this injector.
      return injector.getInstance(AssociativeOccurrenceManager.class);
   }
}
