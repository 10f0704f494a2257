// Stand-in for the platform's AttributeStates: which attribute types a translation has handled.
package com.lorlevik.core.command.server.delegate.io;

import java.util.ArrayList;
import java.util.List;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

public class AttributeStates {
   private final List<AttributeTypeIdentifier> handled = new ArrayList<AttributeTypeIdentifier>();

   /** The handled attribute type equivalent to the one given, or null. */
   public Object findHandled(AttributeTypeIdentifier type) {
      for (AttributeTypeIdentifier done : handled) {
         if (done.isEquivalentAttributeTypeIdentifier(type)) {
            return done;
         }
      }
      return null;
   }

   public void makeHandled(AttributeTypeIdentifier type) {
      if (type != null && findHandled(type) == null) {
         handled.add(type);
      }
   }

   public void makeHandled(AttributeTypeIdentifier[] types) {
      for (AttributeTypeIdentifier type : types) {
         makeHandled(type);
      }
   }
}
