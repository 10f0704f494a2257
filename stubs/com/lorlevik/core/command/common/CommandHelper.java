// Stand-in for the platform's CommandHelper: reads a type instance for an identifier, and saves a
// type instance (creating its object when the identifier is not a stored one).
package com.lorlevik.core.command.common;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.UpdateOperationIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

public class CommandHelper {
   /** A type instance of the object named, holding the values of the attribute types given. */
   public static TypeInstance prepare(TypeInstanceIdentifier identifier, AttributeTypeIdentifier[] types, UpdateOperationIdentifier operation,
         Object locale, boolean includeDescriptors, boolean includeConstraints) {
      TypeInstance instance = new TypeInstance(identifier);
      TypeInstanceUtility.populate(instance, com.lorlevik.core.meta.server.TypeIdentifierUtility.getObject(identifier), types);
      return instance;
   }

   /**
    * Stores what the type instance says: creates the object for an identifier not stored yet (its
    * class's no-argument constructor or static new&lt;Class&gt;() factory), writes its set values and
    * reference roles, saves it, and returns the instance on the stored object's identifier.
    */
   public static TypeInstance save(TypeInstance instance) {
      try {
         return TypeInstanceUtility.save(instance);
      } catch (wt.util.WTException e) {
         throw new wt.util.WTRuntimeException(e);
      }
   }
}
