package wt.associativity;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import wt.filter.NavigationCriteria;
import wt.part.WTPart;
import wt.part.WTPartStandardConfigSpec;
import wt.vc.config.LatestConfigSpec;

/**
 * The server side of a navigation criteria: the criteria (config specs that pick the iteration
 * of each master, filters) together with the client holder it came from, if any. A holder without
 * criteria, or with criteria without config specs, leaves iterations as they are.
 */
public class NCServerHolder implements Serializable {
   private static final long serialVersionUID = 1L;

   private Object clientHolder;
   private NavigationCriteria navigationCriteria;

   public NCServerHolder() {
   }

   /**
    * @param clientHolder the client navigation criteria holder this one stands for, or null
    * @param navigationCriteria the criteria, or null for none
    */
   public NCServerHolder(Object clientHolder, NavigationCriteria navigationCriteria) {
      this.clientHolder = clientHolder;
      this.navigationCriteria = navigationCriteria;
   }

   public Object getClientHolder() {
      return clientHolder;
   }

   public void setClientHolder(Object clientHolder) {
      this.clientHolder = clientHolder;
   }

   public NavigationCriteria getNavigationCriteria() {
      return navigationCriteria;
   }

   public void setNavigationCriteria(NavigationCriteria navigationCriteria) {
      this.navigationCriteria = navigationCriteria;
   }

   /** The config specs of the criteria, in order; empty when there are none. */
   public List getConfigSpecs() {
      // A missing criteria and criteria without a config spec list both read as no config specs,
      // so callers can iterate without null checks.
      if (navigationCriteria == null || navigationCriteria.getConfigSpecs() == null) {
         // Collections.EMPTY_LIST is immutable, so callers must not add to the list returned here.
         return Collections.EMPTY_LIST;
      }
      return navigationCriteria.getConfigSpecs();
   }

   /** True when the holder has criteria with at least one config spec. */
   public static boolean doesNavigationCriteriaContainConfigSpecs(NCServerHolder holder) {
      // A null holder counts as having no config specs.
      return holder != null && !holder.getConfigSpecs().isEmpty();
   }

   /** A holder whose criteria hold only the given config spec. */
   public static NCServerHolder makeForConfigSpec(Object configSpec) {
      NavigationCriteria criteria = NavigationCriteria.newNavigationCriteria();
      // The list handed over is a fixed one-element list.
      criteria.setConfigSpecs(Collections.singletonList(configSpec));
      return new NCServerHolder(null, criteria);
   }

   /** A holder that picks the latest iteration of each master. */
   public static NCServerHolder makeForLatestConfigSpec() {
      return makeForConfigSpec(new LatestConfigSpec());
   }

   /**
    * A holder with the default criteria for objects of the given class: the default standard part
    * config spec for parts, the latest config spec otherwise. Masters the criteria cannot resolve
    * resolve to their latest iteration.
    */
   public static NCServerHolder makeForDefault(Class type) {
      NCServerHolder holder;
      // A null class, or any class that is not a part, gets the latest config spec.
      if (type != null && WTPart.class.isAssignableFrom(type)) {
         holder = makeForConfigSpec(WTPartStandardConfigSpec.newWTPartStandardConfigSpec());
      } else {
         holder = makeForLatestConfigSpec();
      }
      // Set after either branch, so every default holder falls back to the latest iteration for
      // masters its spec cannot resolve.
      holder.getNavigationCriteria().setUseDefaultForUnresolved(true);
      return holder;
   }
}
