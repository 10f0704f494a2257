// Stand-in for the platform's NavigationCriteriaHolderServerHelper: turns client holders into
// server holders over the same criteria, copies holders, gives criteria their id and keeps the
// criteria it named by that id.
package com.lorlevik.core.foundation.filter.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.lorlevik.core.foundation.filter.common.NavigationCriteriaHolder;

import wt.associativity.NCServerHolder;
import wt.filter.NavigationCriteria;
import wt.filter.NavigationCriteriaHelper;

public class NavigationCriteriaHolderServerHelper {
   private static final AtomicLong NEXT_ID = new AtomicLong(1);
   private static final Map<String, NavigationCriteria> NAMED = new ConcurrentHashMap<String, NavigationCriteria>();

   /**
    * A server holder over the holder's own criteria object, so changes made through it are seen
    * through the client holder too. A holder without criteria is given empty ones first; a null
    * holder gives a server holder over new empty criteria.
    */
   public static NCServerHolder getNCServerHolder(NavigationCriteriaHolder holder) {
      if (holder == null) {
         return new NCServerHolder(null, NavigationCriteria.newNavigationCriteria());
      }
      if (holder.getNavigationCriteria() == null) {
         holder.setNavigationCriteria(NavigationCriteria.newNavigationCriteria());
      }
      return new NCServerHolder(holder.getNCID(), holder.getNavigationCriteria());
   }

   /** A new holder with a copy of the holder's criteria and a new id; null gives null. */
   public static NavigationCriteriaHolder duplicateNavigationCriteria(NavigationCriteriaHolder holder) {
      if (holder == null) {
         return null;
      }
      NavigationCriteria criteria = holder.getNavigationCriteria();
      NavigationCriteriaHolder copy = new NavigationCriteriaHolder(
            criteria == null ? NavigationCriteria.newNavigationCriteria() : NavigationCriteriaHelper.service.getDeepCopy(criteria));
      copy.setNCID(newNCID(copy.getNavigationCriteria()));
      copy.setCollectorId(holder.getCollectorId());
      return copy;
   }

   /** Points the holder at the server holder's criteria and gives it a new id. */
   public static void establishNCID(NavigationCriteriaHolder holder, NCServerHolder serverHolder) {
      holder.setNavigationCriteria(serverHolder == null ? null : serverHolder.getNavigationCriteria());
      holder.setNCID(newNCID(holder.getNavigationCriteria()));
   }

   /** The criteria this helper gave the id to; null for an id it did not give. */
   public static NavigationCriteria getNavigationCriteria(Object ncid) {
      return ncid == null ? null : NAMED.get(ncid);
   }

   private static String newNCID(NavigationCriteria criteria) {
      String ncid = "NC:" + NEXT_ID.getAndIncrement();
      if (criteria != null) {
         NAMED.put(ncid, criteria);
      }
      return ncid;
   }
}
