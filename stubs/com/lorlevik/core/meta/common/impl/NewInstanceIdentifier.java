// Stand-in for the platform's identifier of an instance not stored yet: unique per creation.
package com.lorlevik.core.meta.common.impl;

import java.util.concurrent.atomic.AtomicLong;

public class NewInstanceIdentifier implements com.lorlevik.core.meta.common.InstanceIdentifier {
   private static final AtomicLong COUNTER = new AtomicLong();

   private final long number = COUNTER.incrementAndGet();

   /** The scope (for example a container) the new instance is to be created in, or null. */
   private final Object scope;

   public NewInstanceIdentifier() {
      this(null);
   }

   public NewInstanceIdentifier(Object scope) {
      this.scope = scope;
   }

   public Object getScope() {
      return scope;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof NewInstanceIdentifier && ((NewInstanceIdentifier) other).number == number;
   }

   @Override
   public int hashCode() {
      return Long.hashCode(number);
   }

   @Override
   public String toString() {
      return "NEW|" + number;
   }
}
