// Stand-in for the platform's AbstractAttributeHandler: base of handlers that translate one
// attribute between a stored object and a type instance (see AbstractTranslatorCommand).
package com.lorlevik.core.command.server.delegate.io;

import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.bean.AbstractTranslatorCommand;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

public class AbstractAttributeHandler {
   public boolean DEBUG;

   public com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate.DebugLogApi getDebugLog(AbstractTranslatorCommand command) {
      return new com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate().getDebugLog(null);
   }

   /**
    * The command's attribute type of that name: the one its filter holds, else the model attribute
    * of that name on the translated object's type.
    */
   public AttributeTypeIdentifier getAttributeTypeIdentifier(String name, AbstractTranslatorCommand command) {
      AttributeTypeIdentifier type = command.findAttributeType(name);
      if (type != null) {
         return type;
      }
      try {
         WCTypeIdentifier context = new WCTypeIdentifier(command.getPersistable().getConceptualClassname());
         return (AttributeTypeIdentifier) WCIdentifierFactory.INSTANCE.get("MBA|" + name, context);
      } catch (IllegalFormatException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }

   /** Puts the value on the command's type instance, under the attribute type on its center. */
   public void putAttributeContent(AttributeTypeIdentifier type, AbstractTranslatorCommand command, AttributeStates states, Object value) {
      command.getTypeInstance().put(type.newAttributeIdentifier(command.getTypeInstance().getIdentifier()), value);
   }

   /** The value the command's type instance holds for the attribute type. */
   public Object getAttributeContent(AttributeTypeIdentifier type, AbstractTranslatorCommand command) {
      return command.getTypeInstance().get(type);
   }

   public boolean areHandled(AttributeTypeIdentifier[] types, AttributeStates states) {
      for (AttributeTypeIdentifier type : types) {
         if (states.findHandled(type) == null) {
            return false;
         }
      }
      return true;
   }

   /** Puts the attribute's value read from the command's object on its type instance (handlers override). */
   public void get(AttributeTypeIdentifier external, AbstractTranslatorCommand command, AttributeStates states) throws CommandException {
   }

   /** Writes the attribute's value held on the command's type instance onto its object (handlers override). */
   public void set(AttributeTypeIdentifier external, AbstractTranslatorCommand command, AttributeStates states) throws CommandException {
   }

   /**
    * The handler registered for the attribute of the object's class (or a superclass), or null.
    */
   public static AbstractAttributeHandler forAttribute(Object object, String attributeName) {
      for (Class type = object.getClass(); type != null; type = type.getSuperclass()) {
         String handler = wt.services.Registry.ATTRIBUTE_HANDLERS.get(type.getName() + "/" + attributeName);
         if (handler != null) {
            try {
               return (AbstractAttributeHandler) Class.forName(handler).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
               throw new wt.util.WTRuntimeException(e);
            }
         }
      }
      return null;
   }

   /** The object's model attribute value read through getters. */
   protected Object getAttributeValue(Object persistable, AttributeTypeIdentifier type) throws CommandException {
      return TypeInstanceUtility.readPath(persistable, type.getAttributeName());
   }
}
