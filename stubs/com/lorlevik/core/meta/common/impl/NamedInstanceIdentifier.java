// Stand-in for the platform's NamedInstanceIdentifier: an instance known by name only (for example
// an occurrence not stored yet, or "UNSPECIFIED_ITERATION|..." for a master's unresolved iteration).
package com.lorlevik.core.meta.common.impl;

public class NamedInstanceIdentifier implements com.lorlevik.core.meta.common.InstanceIdentifier {
   private final String name;

   public NamedInstanceIdentifier(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof NamedInstanceIdentifier && ((NamedInstanceIdentifier) other).name.equals(name);
   }

   @Override
   public int hashCode() {
      return name.hashCode();
   }

   @Override
   public String toString() {
      return "NAME|" + name;
   }
}
