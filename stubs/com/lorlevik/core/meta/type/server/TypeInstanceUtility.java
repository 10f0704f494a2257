// Stand-in for the platform's TypeInstanceUtility: makes type instances and fills them from stored
// objects. A model attribute ("MBA|a.b") is read through getters (getA().getB(), references
// followed); a reference role ("MBA|role^T") gives the identifier of the object referred to; a
// back role ("MBA|role@L") the stored L objects whose role getter answers the object. Server
// calculated and soft attributes (SCA, NPA, IBA) have no definitions in the stand-in and are left
// unset.
package com.lorlevik.core.meta.type.server;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAssociationIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.WCIdentifierFactory;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTReference;

public class TypeInstanceUtility {
   public static TypeInstance newTypeInstance(TypeInstanceIdentifier identifier) {
      return new TypeInstance(identifier);
   }

   public static ObjectReference getObjectReference(TypeInstance instance) {
      return TypeIdentifierUtility.getObjectReference(instance.getIdentifier());
   }

   /** A type instance of the object with the values of the attribute types given (may be null). */
   public static TypeInstance newTypeInstance(Object object, AttributeTypeIdentifier[] types) {
      TypeInstanceIdentifier identifier = TypeIdentifierUtility.getTypeInstanceIdentifier(object);
      TypeInstance instance = new TypeInstance(identifier);
      populate(instance, object, types);
      return instance;
   }

   /** Puts on the instance (centered on object) the values of the attribute types given. */
   public static void populate(TypeInstance instance, Object object, AttributeTypeIdentifier[] types) {
      if (types == null || object == null) {
         return;
      }
      for (AttributeTypeIdentifier type : types) {
         if (type instanceof WCAttributeTypeIdentifier) {
            List<WCAttributeTypeIdentifier.Step> steps = new ArrayList<WCAttributeTypeIdentifier.Step>();
            collect((WCAttributeTypeIdentifier) type, steps);
            fill(instance, instance.getIdentifier(), object, steps, 0);
         }
      }
   }

   private static void collect(WCAttributeTypeIdentifier type, List<WCAttributeTypeIdentifier.Step> steps) {
      if (type.getContext() instanceof WCAttributeTypeIdentifier) {
         collect((WCAttributeTypeIdentifier) type.getContext(), steps);
      }
      steps.addAll(type.getSteps());
   }

   private static void fill(TypeInstance instance, TypeInstanceIdentifier at, Object object, List<WCAttributeTypeIdentifier.Step> steps,
         int index) {
      WCAttributeTypeIdentifier.Step step = steps.get(index);
      if (!"MBA".equals(step.kind)) {
         return;
      }
      TypeInstanceIdentifier holder = at instanceof AssociationIdentifier ? ((AssociationIdentifier) at).getTail() : at;
      if (step.direction == 0) {
         Object value = readPath(object, step.name);
         if (value != null) {
            AttributeTypeIdentifier single = WCAttributeTypeIdentifier.of(holder.getDefinitionIdentifier(), Collections.singletonList(step));
            AttributeIdentifier key = single.newAttributeIdentifier(at);
            instance.put(key, value);
            instance.setState(key, State.UNCHANGED);
         }
         return;
      }
      AssociationTypeIdentifier link = (AssociationTypeIdentifier) WCAttributeTypeIdentifier.of(holder.getDefinitionIdentifier(),
            Collections.singletonList(step));
      for (Object other : follow(object, step)) {
         TypeInstanceIdentifier otherId = TypeIdentifierUtility.getTypeInstanceIdentifier(other);
         AssociationIdentifier path = WCAssociationIdentifier.join(at, link, otherId);
         instance.put(path, otherId);
         instance.setState(path, State.UNCHANGED);
         if (index + 1 < steps.size()) {
            fill(instance, path, other, steps, index + 1);
         }
      }
   }

   /** The objects an association step leads to from object. */
   public static List<Object> follow(Object object, WCAttributeTypeIdentifier.Step step) {
      List<Object> found = new ArrayList<Object>();
      if (step.direction == '^') {
         Object value = deref(readPath(object, step.name));
         if (value != null) {
            found.add(value);
         }
         return found;
      }
      Class type = step.tail.getTypeClass();
      if (type == null) {
         return found;
      }
      for (Persistable candidate : wt.fc.StandardPersistenceManager.getStore().all(type)) {
         Object end = deref(readPath(candidate, step.name));
         if (end == object || (end != null && end.equals(object))) {
            found.add(candidate);
         }
      }
      return found;
   }

   private static Object deref(Object value) {
      return value instanceof WTReference ? ((WTReference) value).getObject() : value;
   }

   /** Reads "a.b.c" through getters (or is-getters); references are followed between steps. */
   public static Object readPath(Object object, String path) {
      Object current = object;
      for (String name : path.split("\\.")) {
         current = deref(current);
         if (current == null) {
            return null;
         }
         current = readProperty(current, name);
      }
      return current;
   }

   private static Object readProperty(Object object, String name) {
      String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
      for (String prefix : new String[] { "get", "is" }) {
         try {
            Method getter = object.getClass().getMethod(prefix + suffix);
            return getter.invoke(object);
         } catch (NoSuchMethodException e) {
            // try the next form
         } catch (ReflectiveOperationException e) {
            return null;
         }
      }
      if (object instanceof wt.fc.Link) {
         wt.fc.Link link = (wt.fc.Link) object;
         if (name.equals(link.getRoleAName())) {
            return link.getRoleAObject();
         }
         if (name.equals(link.getRoleBName())) {
            return link.getRoleBObject();
         }
      }
      return null;
   }

   /**
    * Writes onto the object the instance's set (NEW or CHANGED) model attributes held on its center,
    * through setters (setName(value)); attributes without a setter are left alone.
    */
   public static void apply(TypeInstance instance, Object object) {
      for (java.util.Map.Entry<AttributeIdentifier, Object> entry : instance.getValues().entrySet()) {
         AttributeIdentifier key = entry.getKey();
         State state = instance.getState(key);
         if (key instanceof AssociationIdentifier || key.getContext() instanceof AssociationIdentifier
               || (state != State.NEW && state != State.CHANGED)) {
            continue;
         }
         WCAttributeTypeIdentifier type = (WCAttributeTypeIdentifier) key.getDefinitionIdentifier();
         WCAttributeTypeIdentifier.Step step = type.getSteps().get(type.getSteps().size() - 1);
         if (type.getSteps().size() != 1 || !"MBA".equals(step.kind) || step.name.indexOf('.') >= 0 || entry.getValue() == null) {
            continue;
         }
         String setter = "set" + Character.toUpperCase(step.name.charAt(0)) + step.name.substring(1);
         for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1
                  && method.getParameterTypes()[0].isInstance(entry.getValue())) {
               try {
                  method.invoke(object, entry.getValue());
               } catch (ReflectiveOperationException e) {
                  throw new wt.util.WTRuntimeException(e);
               }
               break;
            }
         }
      }
   }

   /**
    * Stores what the type instance says: the object named (created through its class's
    * no-argument constructor or static new&lt;Class&gt;() when the identifier is not stored), with the
    * set model values and the reference roles held on the center written onto it, saved or
    * modified. Returns the instance moved onto the stored object's identifier (values unchanged).
    */
   public static TypeInstance save(TypeInstance instance) throws wt.util.WTException {
      TypeInstanceIdentifier identifier = instance.getIdentifier();
      Persistable object = TypeIdentifierUtility.getObject(identifier);
      if (object == null) {
         object = create(identifier);
      }
      apply(instance, object);
      for (java.util.Map.Entry<AttributeIdentifier, Object> entry : instance.getValues().entrySet()) {
         if (!(entry.getKey() instanceof WCAssociationIdentifier)) {
            continue;
         }
         WCAssociationIdentifier path = (WCAssociationIdentifier) entry.getKey();
         State state = instance.getState(path);
         if (path.getElements().size() != 2 || (state != State.NEW && state != State.CHANGED)) {
            continue;
         }
         WCAttributeTypeIdentifier link = (WCAttributeTypeIdentifier) path.getAssociationTypes().get(0);
         WCAttributeTypeIdentifier.Step step = link.getSteps().get(link.getSteps().size() - 1);
         if (link.getSteps().size() == 1 && step.direction == '^') {
            setRole(object, step.name, getObject(path.getTail()));
         }
      }
      Persistable stored = wt.fc.StandardPersistenceManager.isPersistent(object) ? wt.fc.PersistenceHelper.manager.modify(object)
            : wt.fc.PersistenceHelper.manager.save(object);
      TypeInstanceIdentifier storedId = TypeIdentifierUtility.getTypeInstanceIdentifier(stored);
      TypeInstance result = (TypeInstance) instance.clone();
      if (!storedId.equals(identifier)) {
         result.replace(identifier, storedId);
      }
      return result;
   }

   private static Persistable getObject(TypeInstanceIdentifier tii) {
      return TypeIdentifierUtility.getObject(tii);
   }

   private static Persistable create(TypeInstanceIdentifier identifier) throws wt.util.WTException {
      Class type = ((com.lorlevik.core.meta.common.impl.WCTypeIdentifier) com.lorlevik.core.meta.common.MetaDataHelper.trimTII(identifier)
            .getDefinitionIdentifier()).getTypeClass();
      if (type == null) {
         throw new wt.util.WTException("no class for " + identifier);
      }
      try {
         Method factory = type.getMethod("new" + type.getSimpleName());
         if (java.lang.reflect.Modifier.isStatic(factory.getModifiers()) && factory.getParameterCount() == 0) {
            return (Persistable) factory.invoke(null);
         }
      } catch (NoSuchMethodException e) {
         // use the constructor
      } catch (ReflectiveOperationException e) {
         throw new wt.util.WTException(e);
      }
      try {
         java.lang.reflect.Constructor constructor = type.getDeclaredConstructor();
         constructor.setAccessible(true);
         return (Persistable) constructor.newInstance();
      } catch (ReflectiveOperationException e) {
         throw new wt.util.WTException(e, "cannot create " + type.getName());
      }
   }

   private static void setRole(Persistable object, String role, Persistable value) {
      if (value == null) {
         return;
      }
      String setter = "set" + Character.toUpperCase(role.charAt(0)) + role.substring(1);
      for (Method method : object.getClass().getMethods()) {
         if (method.getName().equals(setter) && method.getParameterCount() == 1) {
            Class parameter = method.getParameterTypes()[0];
            Object argument = parameter.isInstance(value) ? value
                  : parameter.isAssignableFrom(ObjectReference.class) ? ObjectReference.newObjectReference(value) : null;
            if (argument != null) {
               try {
                  method.invoke(object, argument);
                  return;
               } catch (ReflectiveOperationException e) {
                  throw new wt.util.WTRuntimeException(e);
               }
            }
         }
      }
      if (object instanceof wt.fc.Link) {
         wt.fc.Link link = (wt.fc.Link) object;
         if (role.equals(link.getRoleAName())) {
            link.setRoleAObject(value);
         } else if (role.equals(link.getRoleBName())) {
            link.setRoleBObject(value);
         }
      }
   }

   /** The attribute type read from text, for callers that hold strings. */
   public static AttributeTypeIdentifier attributeType(String text) {
      try {
         return (AttributeTypeIdentifier) WCIdentifierFactory.INSTANCE.get(text);
      } catch (com.lorlevik.core.meta.common.IllegalFormatException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }
}
