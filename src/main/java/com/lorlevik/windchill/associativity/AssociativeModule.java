package com.lorlevik.windchill.associativity;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.lorlevik.windchill.associativity.bll.AssociativeOccurrenceManager;
import com.lorlevik.windchill.associativity.bll.AssociativePathManager;
import com.lorlevik.windchill.associativity.dao.EquivalenceLinkDAO;
import com.lorlevik.windchill.associativity.dao.PreferenceDAO;

/**
 * Guice bindings of the associativity module: the DAOs, the occurrence manager and the path
 * manager, one instance each.
 */
public class AssociativeModule extends AbstractModule {
   @Override
   protected void configure() {
      // Singleton scope gives one instance per injector, so the lock of EquivalenceLinkDAO's
      // synchronized method is shared by all its users.
      bind(EquivalenceLinkDAO.class).in(Singleton.class);
      bind(PreferenceDAO.class).in(Singleton.class);
      bind(AssociativeOccurrenceManager.class).in(Singleton.class);
      // Bound only under the full generic type, so an injection point must ask for
      // AssociativePathManager<AssociativePath>; the raw type has no binding.
      bind(new TypeLiteral<AssociativePathManager<AssociativePath>>() {}).toInstance(new AssociativePathManager<AssociativePath>() {});
   }
}
