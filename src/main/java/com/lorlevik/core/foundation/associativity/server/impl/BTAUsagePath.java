package com.lorlevik.core.foundation.associativity.server.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Key for the usage path of a selected upstream path in a BOM transformation: the usage links
 * along the path, from the tail up. Two paths through the same usage links give equal keys, even
 * when their occurrences differ, so selections sharing a usage path share one downstream usage.
 */
public class BTAUsagePath {
   private final List usageLinks;

   /**
    * @param usageLinks the usage link identifiers from the tail up; the list is copied
    */
   public BTAUsagePath(List usageLinks) {
      // Copied and made unmodifiable, so later changes to the caller's list cannot alter a key
      // already held in a hash map.
      this.usageLinks = Collections.unmodifiableList(new ArrayList(usageLinks));
   }

   public List getUsageLinks() {
      return usageLinks;
   }

   @Override
   public boolean equals(Object other) {
      // Equality and hash rest on the links alone and in order, so the same links in another order
      // give a different key.
      return other instanceof BTAUsagePath && usageLinks.equals(((BTAUsagePath) other).usageLinks);
   }

   @Override
   public int hashCode() {
      return usageLinks.hashCode();
   }

   @Override
   public String toString() {
      return "BTAUsagePath" + usageLinks;
   }
}
