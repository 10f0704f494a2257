// Stand-in for the platform's NavigationCriteriaHolder: the client-side handle on navigation
// criteria. It keeps the criteria themselves (the stand-in has one process), the id the server
// gave them, and the collector and cache ids a caller may set.
package com.lorlevik.core.foundation.filter.common;

import java.io.Serializable;

import wt.filter.NavigationCriteria;

public class NavigationCriteriaHolder implements Serializable {
   private static final long serialVersionUID = 1L;

   private NavigationCriteria navigationCriteria;
   private String ncid;
   private String collectorId;
   private String navCriteriaCacheId;

   public NavigationCriteriaHolder() {
   }

   /** A holder for the given criteria (not copied). */
   public NavigationCriteriaHolder(NavigationCriteria navigationCriteria) {
      this.navigationCriteria = navigationCriteria;
   }

   /** A holder with no criteria and no id yet. */
   public static NavigationCriteriaHolder buildEmptyNavigationCriteriaHolder() {
      return new NavigationCriteriaHolder();
   }

   public NavigationCriteria getNavigationCriteria() {
      return navigationCriteria;
   }

   public void setNavigationCriteria(NavigationCriteria navigationCriteria) {
      this.navigationCriteria = navigationCriteria;
   }

   /** The id the server gave the criteria; null until established. */
   public String getNCID() {
      return ncid;
   }

   public void setNCID(String ncid) {
      this.ncid = ncid;
   }

   public String getCollectorId() {
      return collectorId;
   }

   public void setCollectorId(String collectorId) {
      this.collectorId = collectorId;
   }

   public String getNavCriteriaCacheId() {
      return navCriteriaCacheId;
   }

   public void setNavCriteriaCacheId(String navCriteriaCacheId) {
      this.navCriteriaCacheId = navCriteriaCacheId;
   }

   @Override
   public String toString() {
      return "NavigationCriteriaHolder[" + ncid + ", " + navigationCriteria + "]";
   }
}
