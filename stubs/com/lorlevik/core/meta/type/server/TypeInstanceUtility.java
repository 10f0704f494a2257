// Stand-in for the platform's TypeInstanceUtility: makes type instances and fills them from stored
// objects. A model attribute ("MBA|a.b") is read through getters (getA().getB(), references
// followed); a reference role ("MBA|role^T") gives the identifier of the object referred to; a
// back role ("MBA|role@L") the stored L objects whose role getter answers the object. Soft
// attributes ("IBA|name") are read from and written to wt.iba.value.IBAValues, also through the
// server calculated sets of them (SCA ALL_IBAS, ALL_CLASSIFICATION_IBAS, ALL_SCHEMA_IBAS_FOR_TYPE);
// a new (not stored) object's are the defaults a site defined on its type, in DEFAULT state;
// the server calculated "occurrenceChild" association leads from a usage link (or uses occurrence)
// to the latest iteration of its child, and back from a part to the usage links using its master;
// the server calculated "view.key" is the name of the object's view; other server calculated
// and non persisted attributes are left unset. A save also stores the
// unsaved objects on the instance's new association paths (on a server calculated one too, such as
// a part's new consumption link, whose path attributes become its path occurrences).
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
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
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
      if (types != null && object == null && !instance.getIdentifier().isInitialized()
            && instance.getIdentifier().getDefinitionIdentifier() instanceof WCTypeIdentifier) {
         fillDefaults(instance, types);
      }
      if (types == null || object == null) {
         return;
      }
      for (AttributeTypeIdentifier type : types) {
         if (type instanceof WCAttributeTypeIdentifier) {
            List<WCAttributeTypeIdentifier.Step> steps = ((WCAttributeTypeIdentifier) type).fullSteps();
            if (steps.size() == 1 && !"MBA".equals(steps.get(0).kind) && !isViewKey(steps.get(0))) {
               fillSoft(instance, object, (WCAttributeTypeIdentifier) type, steps.get(0));
               continue;
            }
            fill(instance, instance.getIdentifier(), object, steps, 0);
         }
      }
   }

   /**
    * Soft attributes on the center: one IBA value ("IBA|name"); all of them (SCA ALL_IBAS); the
    * classification ones, or all with the binding ones (SCA ALL_CLASSIFICATION_IBAS,
    * ALL_SCHEMA_IBAS_FOR_TYPE), each with the set of their attribute types as the SCA's value.
    */
   private static void fillSoft(TypeInstance instance, Object object, WCAttributeTypeIdentifier type, WCAttributeTypeIdentifier.Step step) {
      TypeInstanceIdentifier center = instance.getIdentifier();
      java.util.Map<String, Object> values = wt.iba.value.IBAValues.of(object);
      if ("IBA".equals(step.kind)) {
         putSoft(instance, center, step.name, values.get(step.name));
         return;
      }
      if (!"SCA".equals(step.kind)) {
         return;
      }
      boolean classification = step.name.equals("ALL_CLASSIFICATION_IBAS");
      if (!classification && !step.name.equals("ALL_IBAS") && !step.name.equals("ALL_SCHEMA_IBAS_FOR_TYPE")) {
         return;
      }
      AttributeTypeSet set = new AttributeTypeSet();
      for (java.util.Map.Entry<String, Object> value : values.entrySet()) {
         if (!classification || wt.iba.value.IBAValues.isClassificationAttribute(value.getKey())) {
            set.add(putSoft(instance, center, value.getKey(), value.getValue()));
         }
      }
      if (!step.name.equals("ALL_IBAS")) {
         AttributeIdentifier key = type.newAttributeIdentifier(center);
         instance.put(key, set);
         instance.setState(key, State.UNCHANGED);
      }
   }

   /** The default values of the soft attributes (among the types) a site defined on a new object's type. */
   private static void fillDefaults(TypeInstance instance, AttributeTypeIdentifier[] types) {
      TypeInstanceIdentifier center = instance.getIdentifier();
      String typename = ((WCTypeIdentifier) center.getDefinitionIdentifier()).getTypename();
      java.util.Map<String, Object> defaults = wt.iba.value.IBAValues.softAttributesOf(typename);
      for (AttributeTypeIdentifier type : types) {
         List<WCAttributeTypeIdentifier.Step> steps = ((WCAttributeTypeIdentifier) type).fullSteps();
         String name = steps.get(0).name;
         if (steps.size() == 1 && "IBA".equals(steps.get(0).kind) && defaults.get(name) != null) {
            instance.setState(putSoft(instance, center, name, defaults.get(name)).newAttributeIdentifier(center), State.DEFAULT);
         }
      }
   }

   private static AttributeTypeIdentifier putSoft(TypeInstance instance, TypeInstanceIdentifier center, String name, Object value) {
      AttributeTypeIdentifier type = WCAttributeTypeIdentifier.of(center.getDefinitionIdentifier(),
            Collections.singletonList(new WCAttributeTypeIdentifier.Step("IBA", name, (char) 0, null)));
      if (value != null) {
         AttributeIdentifier key = type.newAttributeIdentifier(center);
         instance.put(key, value);
         instance.setState(key, State.UNCHANGED);
      }
      return type;
   }

   /** The value of a set-of-attribute-types attribute. */
   static final class AttributeTypeSet implements com.lorlevik.core.meta.common.AttributeTypeIdentifierSet, java.io.Serializable {
      private final java.util.LinkedHashSet<Object> types = new java.util.LinkedHashSet<Object>();

      void add(Object type) {
         types.add(type);
      }

      public java.util.Iterator iterator() {
         return types.iterator();
      }

      public Object[] toArray() {
         return types.toArray();
      }
   }

   private static void fill(TypeInstance instance, TypeInstanceIdentifier at, Object object, List<WCAttributeTypeIdentifier.Step> steps,
         int index) {
      WCAttributeTypeIdentifier.Step step = steps.get(index);
      boolean viewKey = isViewKey(step);
      if (!"MBA".equals(step.kind) && !isOccurrenceChild(step) && !viewKey) {
         return;
      }
      TypeInstanceIdentifier holder = at instanceof AssociationIdentifier ? ((AssociationIdentifier) at).getTail() : at;
      if (step.direction == 0) {
         // the server calculated "view.key" of a view managed object is the name of its view
         Object value = readPath(object, viewKey ? "view.name" : step.name);
         if (value instanceof wt.fc.EnumeratedType) {
            // type instances carry an enumerated value as its stored (internal) string
            value = value.toString();
         }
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
      if (isOccurrenceChild(step)) {
         return occurrenceChild(object, step);
      }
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

   /** The server calculated "view.key" of a view managed object. */
   private static boolean isViewKey(WCAttributeTypeIdentifier.Step step) {
      return "SCA".equals(step.kind) && "view.key".equals(step.name) && step.direction == 0;
   }

   /** The server calculated "occurrenceChild" association of usage links and uses occurrences. */
   private static boolean isOccurrenceChild(WCAttributeTypeIdentifier.Step step) {
      return "SCA".equals(step.kind) && "occurrenceChild".equals(step.name) && step.isAssociation();
   }

   /**
    * From a usage link (or a uses occurrence, through its link): the latest iteration of the master
    * it uses. Back from a part: the stored usage links that use the part's master. No uses
    * occurrences back from a part: an occurrence's child is calculated on the occurrence, so a part
    * (the root of an expansion above all) is not given the occurrences of the parents using it.
    */
   private static List<Object> occurrenceChild(Object object, WCAttributeTypeIdentifier.Step step) {
      List<Object> found = new ArrayList<Object>();
      if (step.direction == '@') {
         Object link = object instanceof wt.occurrence.UsesOccurrence ? ((wt.occurrence.UsesOccurrence) object).getLink() : object;
         if (link instanceof wt.part.WTPartUsageLink && ((wt.part.WTPartUsageLink) link).getUses() != null) {
            for (wt.vc.Iterated it : wt.vc.VersionControlHelper.service.iterationsOf(((wt.part.WTPartUsageLink) link).getUses())) {
               if (it.getIterationInfo().isLatest()) {
                  found.add(it);
                  break;
               }
            }
         }
         return found;
      }
      if (!(object instanceof wt.part.WTPart)) {
         return found;
      }
      if (step.tail != null && step.tail.getTypeClass() != null
            && wt.occurrence.UsesOccurrence.class.isAssignableFrom(step.tail.getTypeClass())) {
         return found;
      }
      for (Persistable p : wt.fc.StandardPersistenceManager.getStore().all(wt.part.WTPartUsageLink.class)) {
         wt.part.WTPartUsageLink link = (wt.part.WTPartUsageLink) p;
         if (wt.fc.PersistenceHelper.isEquivalent(link.getUses(), ((wt.part.WTPart) object).getMaster())) {
            found.add(link);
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
    * through setters (setName(value)); attributes without a setter are left alone. Set soft
    * attributes are written, DELETED ones removed. Set server calculated attributes are written by
    * the attribute handler registered for them (AbstractAttributeHandler.forAttribute).
    */
   public static void apply(TypeInstance instance, Object object) {
      for (java.util.Map.Entry<AttributeIdentifier, Object> entry : instance.getValues().entrySet()) {
         AttributeIdentifier key = entry.getKey();
         State state = instance.getState(key);
         if (state == State.DELETED && key.getDefinitionIdentifier() instanceof com.lorlevik.core.meta.common.impl.InstanceBasedAttributeTypeIdentifier
               && !(key.getContext() instanceof AssociationIdentifier)) {
            // a deleted soft attribute loses its value
            wt.iba.value.IBAValues.set(object, ((WCAttributeTypeIdentifier) key.getDefinitionIdentifier()).getAttributeName(), null);
            continue;
         }
         if (key instanceof AssociationIdentifier || key.getContext() instanceof AssociationIdentifier
               || (state != State.NEW && state != State.CHANGED)) {
            continue;
         }
         WCAttributeTypeIdentifier type = (WCAttributeTypeIdentifier) key.getDefinitionIdentifier();
         WCAttributeTypeIdentifier.Step step = type.getSteps().get(type.getSteps().size() - 1);
         if (type.getSteps().size() == 1 && "IBA".equals(step.kind)) {
            wt.iba.value.IBAValues.set(object, step.name, entry.getValue());
            continue;
         }
         if (type.getSteps().size() == 1 && "SCA".equals(step.kind) && !step.isAssociation()) {
            // a server calculated attribute is written by the handler registered for it, if any
            com.lorlevik.core.command.server.delegate.io.AbstractAttributeHandler handler =
                  com.lorlevik.core.command.server.delegate.io.AbstractAttributeHandler.forAttribute(object, step.name);
            if (handler != null && object instanceof Persistable) {
               try {
                  handler.set(type, new com.lorlevik.core.command.common.bean.AbstractTranslatorCommand((Persistable) object, instance,
                        new com.lorlevik.core.meta.container.common.AttributeContainerSpec(new AttributeTypeIdentifier[] { type })),
                        new com.lorlevik.core.command.server.delegate.io.AttributeStates());
               } catch (com.lorlevik.core.command.common.CommandException e) {
                  throw new wt.util.WTRuntimeException(e);
               }
            }
            continue;
         }
         if (type.getSteps().size() != 1 || !"MBA".equals(step.kind) || step.name.indexOf('.') >= 0 || entry.getValue() == null) {
            continue;
         }
         String setter = "set" + Character.toUpperCase(step.name.charAt(0)) + step.name.substring(1);
         Object value = entry.getValue();
         if (value instanceof TypeInstanceIdentifier && getObject((TypeInstanceIdentifier) value) != null) {
            // a reference attribute ("containerReference") set to an object's identifier
            value = TypeIdentifierUtility.getObjectReference((TypeInstanceIdentifier) value);
         }
         for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1
                  && accepts(method.getParameterTypes()[0], value)) {
               try {
                  method.invoke(object, value);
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
      java.util.LinkedHashMap<TypeInstanceIdentifier, Persistable> created = createOnNewPaths(instance, object);
      writePaths(instance, created);
      List<Persistable> newAssociated = newAssociated(instance, object);
      Persistable stored = wt.fc.StandardPersistenceManager.isPersistent(object) ? wt.fc.PersistenceHelper.manager.modify(object)
            : wt.fc.PersistenceHelper.manager.save(object);
      for (Persistable held : newAssociated) {
         if (!wt.fc.StandardPersistenceManager.isPersistent(held)) {
            wt.fc.PersistenceHelper.manager.save(held);
         }
      }
      for (Persistable made : created.values()) {
         wt.fc.PersistenceHelper.manager.save(made);
      }
      TypeInstanceIdentifier storedId = TypeIdentifierUtility.getTypeInstanceIdentifier(stored);
      TypeInstance result = (TypeInstance) instance.clone();
      if (!storedId.equals(identifier)) {
         result.replace(identifier, storedId);
      }
      for (java.util.Map.Entry<TypeInstanceIdentifier, Persistable> made : created.entrySet()) {
         result.replace(made.getKey(), TypeIdentifierUtility.getTypeInstanceIdentifier(made.getValue()));
      }
      return result;
   }

   /**
    * The objects that new association paths from the center name by identifiers of objects not made
    * yet (a new usage link, equivalence link, occurrence ...): each made from its type, joined to its
    * neighbours on the path through the single-role associations ("role^": the role of the object
    * before; "role@": the role of the object after), and given the set values held on it. Roles
    * along the path are also set on stored objects (a usage link given another child).
    */
   private static java.util.LinkedHashMap<TypeInstanceIdentifier, Persistable> createOnNewPaths(TypeInstance instance, Persistable center)
         throws wt.util.WTException {
      java.util.LinkedHashMap<TypeInstanceIdentifier, Persistable> created = new java.util.LinkedHashMap<TypeInstanceIdentifier, Persistable>();
      java.util.Map<TypeInstanceIdentifier, WCAssociationIdentifier> firstPath = new java.util.HashMap<TypeInstanceIdentifier, WCAssociationIdentifier>();
      List<Persistable> changed = new ArrayList<Persistable>();
      for (AttributeIdentifier key : new ArrayList<AttributeIdentifier>(instance.getValues().keySet())) {
         if (!(key instanceof WCAssociationIdentifier) || instance.getState(key) != State.NEW
               || !((WCAssociationIdentifier) key).getRootContext().isEquivalentTypeInstanceIdentifier(instance.getIdentifier())) {
            continue;
         }
         WCAssociationIdentifier path = (WCAssociationIdentifier) key;
         List<TypeInstanceIdentifier> elements = path.getElements();
         for (int i = 0; i + 1 < elements.size(); i++) {
            WCAttributeTypeIdentifier link = (WCAttributeTypeIdentifier) path.getAssociationTypes().get(i);
            if (link.getSteps().size() == 1 && "SCA".equals(link.getSteps().get(0).kind) && !elements.get(i + 1).isInitialized()
                  && objectOn(elements.get(i + 1), instance, center, created) != null && !firstPath.containsKey(elements.get(i + 1))) {
               // a new object on a server calculated association (a part's new consumption link): made, no role to set
               firstPath.put(elements.get(i + 1), new WCAssociationIdentifier(elements.subList(0, i + 2), path.getAssociationTypes().subList(0, i + 1)));
            }
            if (link.getSteps().size() != 1 || !"MBA".equals(link.getSteps().get(0).kind)) {
               continue;
            }
            Persistable from = objectOn(elements.get(i), instance, center, created);
            Persistable to = objectOn(elements.get(i + 1), instance, center, created);
            if (created.containsKey(elements.get(i + 1)) && !firstPath.containsKey(elements.get(i + 1))) {
               firstPath.put(elements.get(i + 1), path.getAssociationTypes().size() == i + 1 ? path
                     : new WCAssociationIdentifier(elements.subList(0, i + 2), path.getAssociationTypes().subList(0, i + 1)));
            }
            WCAttributeTypeIdentifier.Step step = link.getSteps().get(0);
            Persistable holder = step.direction == '^' ? from : to;
            Persistable value = step.direction == '^' ? to : from;
            if (holder != null && value != null && (i > 0 || step.direction == '@' || holder != center)) {
               setRole(holder, step.name, value);
               if (holder != center && !created.containsValue(holder) && !changed.contains(holder)) {
                  changed.add(holder);
               }
            }
         }
      }
      for (java.util.Map.Entry<TypeInstanceIdentifier, WCAssociationIdentifier> made : firstPath.entrySet()) {
         apply(instance.extractCopy(made.getValue(), true, false), created.get(made.getKey()));
      }
      for (Persistable held : changed) {
         if (wt.fc.StandardPersistenceManager.isPersistent(held)) {
            wt.fc.PersistenceHelper.manager.modify(held);
         }
      }
      return created;
   }

   /**
    * The server calculated path attributes of a new consumption link ("SCA|upstreamPathV",
    * "SCA|downstreamPathV": the uses occurrences of a path, leaf first, new ones among them made
    * by this save) become the path occurrences of its "upstream" and "downstream" roles, every
    * level under the master of the part using the root occurrence. Storing the link stores them.
    */
   private static void writePaths(TypeInstance instance, java.util.Map<TypeInstanceIdentifier, Persistable> created) {
      for (java.util.Map.Entry<AttributeIdentifier, Object> entry : instance.getValues().entrySet()) {
         AttributeIdentifier key = entry.getKey();
         if (key instanceof AssociationIdentifier || !(entry.getValue() instanceof List)
               || !(key.getDefinitionIdentifier() instanceof WCAttributeTypeIdentifier)) {
            continue;
         }
         List<WCAttributeTypeIdentifier.Step> steps = ((WCAttributeTypeIdentifier) key.getDefinitionIdentifier()).getSteps();
         WCAttributeTypeIdentifier.Step step = steps.get(steps.size() - 1);
         TypeInstanceIdentifier at = key.getContext() instanceof AssociationIdentifier ? ((AssociationIdentifier) key.getContext()).getTail()
               : key.getContext();
         Persistable link = created.get(at);
         if (link == null || !"SCA".equals(step.kind) || !step.name.endsWith("PathV")) {
            continue;
         }
         wt.part.PartPathOccurrence path = null;
         wt.part.WTPartMaster context = null;
         List<?> leafFirst = (List<?>) entry.getValue();
         for (int i = leafFirst.size() - 1; i >= 0; i--) {
            Object level = leafFirst.get(i);
            if (level instanceof TypeInstanceIdentifier) {
               level = created.containsKey(level) ? created.get(level) : getObject((TypeInstanceIdentifier) level);
            }
            if (!(level instanceof wt.part.PartUsesOccurrence)) {
               path = null;
               break;
            }
            if (context == null) {
               context = ((wt.part.WTPartUsageLink) ((wt.part.PartUsesOccurrence) level).getLink()).getUsedBy().getMaster();
            }
            wt.part.PartPathOccurrence below = wt.part.PartPathOccurrence.newPartPathOccurrence((wt.part.PartUsesOccurrence) level, context);
            below.setSubPathReference(path == null ? null : ObjectReference.newObjectReference(path));
            path = below;
         }
         setRole(link, step.name.substring(0, step.name.length() - "PathV".length()), path);
      }
   }

   /** The object an identifier on a path names: the center, a stored object, or one made now. */
   private static Persistable objectOn(TypeInstanceIdentifier element, TypeInstance instance, Persistable center,
         java.util.Map<TypeInstanceIdentifier, Persistable> created) throws wt.util.WTException {
      if (element.isEquivalentTypeInstanceIdentifier(instance.getIdentifier())) {
         return center;
      }
      Persistable known = getObject(element);
      if (known != null || element.isInitialized()) {
         return known;
      }
      if (!created.containsKey(element)) {
         created.put(element, create(element));
      }
      return created.get(element);
   }

   /**
    * The unsaved objects other than the center that the instance's new association paths pass
    * through (such as a new usage link from a parent to the new part), saved after the center.
    */
   private static List<Persistable> newAssociated(TypeInstance instance, Persistable center) {
      List<Persistable> found = new ArrayList<Persistable>();
      for (AttributeIdentifier key : instance.getValues().keySet()) {
         if (key instanceof WCAssociationIdentifier && instance.getState(key) == State.NEW) {
            for (TypeInstanceIdentifier element : ((WCAssociationIdentifier) key).getElements()) {
               Persistable held = getObject(element);
               if (held != null && held != center && !found.contains(held) && !wt.fc.StandardPersistenceManager.isPersistent(held)) {
                  found.add(held);
               }
            }
         }
      }
      return found;
   }

   /** Whether a setter parameter of the type takes the value (primitives take their wrappers). */
   private static boolean accepts(Class parameter, Object value) {
      if (parameter.isPrimitive()) {
         return (parameter == boolean.class && value instanceof Boolean) || (parameter == int.class && value instanceof Integer)
               || (parameter == long.class && value instanceof Long) || (parameter == double.class && value instanceof Double);
      }
      return parameter.isInstance(value);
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
