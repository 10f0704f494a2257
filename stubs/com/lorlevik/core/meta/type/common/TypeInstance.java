// Stand-in for the platform's TypeInstance: an identifier (its center) and attribute values, each
// under an AttributeIdentifier whose context is the center or an association path from it. An
// association path from the center is itself a key, with the path's tail as value. Each value has
// a State. Reads by attribute type match the steps of the type against the key's path.
package com.lorlevik.core.meta.type.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.impl.WCAssociationIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeIdentifier;
import com.lorlevik.core.meta.common.impl.WCAttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.AttributeTypeSummary;
import com.lorlevik.core.meta.container.common.ConstraintContainer;
import com.lorlevik.core.meta.container.common.IllegalContentException;
import com.lorlevik.core.meta.container.common.State;

public class TypeInstance implements AttributeContainer, Cloneable, java.io.Serializable {
   /** The stand-in defines no constraints on attributes. */
   private static final ConstraintContainer NO_CONSTRAINTS = new ConstraintContainer() {
      public ConstraintIdentifier[] getConstraintIdentifiers(AttributeIdentifier attribute, int kind) {
         return new ConstraintIdentifier[0];
      }

      public ConstraintIdentifier[] getConstraintIdentifiers(AttributeTypeIdentifier attribute, int kind) {
         return new ConstraintIdentifier[0];
      }
   };

   private TypeInstanceIdentifier identifier;
   private LinkedHashMap<AttributeIdentifier, Object> values = new LinkedHashMap<AttributeIdentifier, Object>();
   private HashMap<AttributeIdentifier, State> states = new HashMap<AttributeIdentifier, State>();
   private HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier> replacements = new HashMap<TypeInstanceIdentifier, TypeInstanceIdentifier>();
   private transient Object constraintContainer;

   public TypeInstance(TypeInstanceIdentifier identifier) {
      this.identifier = identifier;
   }

   public TypeInstanceIdentifier getIdentifier() {
      return identifier;
   }

   // ---------------------------------------------------------------- keys and paths

   /** The association steps from the center to the key's value, or null if not reachable. */
   private List<WCAttributeTypeIdentifier.Step> chainOf(AttributeIdentifier key) {
      if (key instanceof WCAssociationIdentifier) {
         return pathSteps((WCAssociationIdentifier) key);
      }
      TypeInstanceIdentifier context = key.getContext();
      List<WCAttributeTypeIdentifier.Step> chain;
      if (context instanceof WCAssociationIdentifier) {
         chain = pathSteps((WCAssociationIdentifier) context);
         if (chain == null) {
            return null;
         }
         chain = new ArrayList<WCAttributeTypeIdentifier.Step>(chain);
      } else if (context == null || context.isEquivalentTypeInstanceIdentifier(identifier)) {
         chain = new ArrayList<WCAttributeTypeIdentifier.Step>();
      } else {
         return null;
      }
      chain.addAll(stepsOf((AttributeTypeIdentifier) key.getDefinitionIdentifier()));
      return chain;
   }

   private List<WCAttributeTypeIdentifier.Step> pathSteps(WCAssociationIdentifier path) {
      if (!path.getRootContext().isEquivalentTypeInstanceIdentifier(identifier)) {
         return null;
      }
      List<WCAttributeTypeIdentifier.Step> chain = new ArrayList<WCAttributeTypeIdentifier.Step>();
      for (AssociationTypeIdentifier link : path.getAssociationTypes()) {
         chain.addAll(stepsOf(link));
      }
      return chain;
   }

   private static List<WCAttributeTypeIdentifier.Step> stepsOf(AttributeTypeIdentifier type) {
      return ((WCAttributeTypeIdentifier) type).fullSteps();
   }

   private boolean matches(AttributeIdentifier key, AttributeTypeIdentifier type) {
      List<WCAttributeTypeIdentifier.Step> chain = chainOf(key);
      List<WCAttributeTypeIdentifier.Step> wanted = withoutReturns(stepsOf(type));
      return chain != null && WCAttributeTypeIdentifier.sameSteps(chain, wanted);
   }

   /**
    * The steps without the returns to where a step started: the links whose role points back at
    * an object ("role@"), followed back through that role ("role^"), lead to the object itself
    * (part, its downstream equivalence link, its downstream part: the part).
    */
   private static List<WCAttributeTypeIdentifier.Step> withoutReturns(List<WCAttributeTypeIdentifier.Step> steps) {
      List<WCAttributeTypeIdentifier.Step> kept = new ArrayList<WCAttributeTypeIdentifier.Step>();
      for (WCAttributeTypeIdentifier.Step step : steps) {
         WCAttributeTypeIdentifier.Step last = kept.isEmpty() ? null : kept.get(kept.size() - 1);
         if (last != null && last.direction == '@' && step.direction == '^' && last.kind.equals(step.kind) && last.name.equals(step.name)) {
            kept.remove(kept.size() - 1);
         } else {
            kept.add(step);
         }
      }
      return kept;
   }

   /** Key moved under the path at (which ends at the key's old root). */
   private static AttributeIdentifier rebase(AttributeIdentifier key, AssociationIdentifier at) {
      if (key instanceof AssociationIdentifier) {
         return ((AssociationIdentifier) key).getWithNewContext((Object) at);
      }
      TypeInstanceIdentifier context = key.getContext();
      if (context instanceof AssociationIdentifier) {
         return key.getWithNewContext((TypeInstanceIdentifier) ((AssociationIdentifier) context).getWithNewContext((Object) at));
      }
      return key.getWithNewContext(at);
   }

   /** Key read from the tail of prefix instead of from this center, or null if not under it. */
   private static AttributeIdentifier cut(AttributeIdentifier key, TypeInstanceIdentifier prefix, TypeInstanceIdentifier newCenter) {
      if (!(prefix instanceof AssociationIdentifier)) {
         return key;
      }
      AssociationIdentifier head = (AssociationIdentifier) prefix;
      if (key instanceof AssociationIdentifier) {
         AssociationIdentifier path = (AssociationIdentifier) key;
         if (startsWith(path, head) && !path.equals(head)) {
            return (AttributeIdentifier) path.trim(head);
         }
         return null;
      }
      TypeInstanceIdentifier context = key.getContext();
      if (context instanceof AssociationIdentifier && startsWith((AssociationIdentifier) context, head)) {
         return key.getWithNewContext(context.equals(head) ? newCenter : ((AssociationIdentifier) context).trim(head));
      }
      return null;
   }

   private static boolean startsWith(AssociationIdentifier path, AssociationIdentifier head) {
      List<TypeInstanceIdentifier> all = ((WCAssociationIdentifier) path).getElements();
      List<TypeInstanceIdentifier> start = ((WCAssociationIdentifier) head).getElements();
      if (start.size() > all.size()) {
         return false;
      }
      for (int i = 0; i < start.size(); i++) {
         if (!all.get(i).isEquivalentTypeInstanceIdentifier(start.get(i))) {
            return false;
         }
         // the same objects joined by another association are another path
         if (i > 0 && !WCAttributeTypeIdentifier.sameSteps(stepsOf(((WCAssociationIdentifier) path).getAssociationTypes().get(i - 1)),
               stepsOf(((WCAssociationIdentifier) head).getAssociationTypes().get(i - 1)))) {
            return false;
         }
      }
      return true;
   }

   // ---------------------------------------------------------------- reads

   /**
    * The value under an attribute identifier (or association path), or for an attribute type the
    * value of the first attribute of that type.
    */
   public Object get(Object key) {
      if (key instanceof AttributeIdentifier) {
         return values.get(key);
      }
      AttributeIdentifier[] found = getAttributeIdentifiers((AttributeTypeIdentifier) key);
      return found.length == 0 ? null : values.get(found[0]);
   }

   public Object getSingle(AttributeTypeIdentifier type) {
      return get(type);
   }

   public AttributeIdentifier[] getAttributeIdentifiers() {
      return values.keySet().toArray(new AttributeIdentifier[0]);
   }

   public AttributeIdentifier[] getAttributeIdentifiers(AttributeTypeIdentifier type) {
      List<AttributeIdentifier> found = new ArrayList<AttributeIdentifier>();
      for (AttributeIdentifier key : values.keySet()) {
         if (matches(key, type)) {
            found.add(key);
         }
      }
      return found.toArray(new AttributeIdentifier[0]);
   }

   public AttributeIdentifier[] getAttributeIdentifiers(State state) {
      List<AttributeIdentifier> found = new ArrayList<AttributeIdentifier>();
      for (AttributeIdentifier key : values.keySet()) {
         if (getState(key) == state) {
            found.add(key);
         }
      }
      return found.toArray(new AttributeIdentifier[0]);
   }

   public AssociationIdentifier[] getAssociationIdentifiers(AssociationTypeIdentifier type) {
      List<AssociationIdentifier> found = new ArrayList<AssociationIdentifier>();
      for (AttributeIdentifier key : getAttributeIdentifiers(type)) {
         if (key instanceof AssociationIdentifier) {
            found.add((AssociationIdentifier) key);
         }
      }
      return found.toArray(new AssociationIdentifier[0]);
   }

   /**
    * The attribute types of the values held directly on the center, and the association types of
    * the paths from the center that carry two or more associations (such as part, usage link,
    * parent part).
    */
   public AttributeTypeIdentifier[] getAttributeTypeIdentifiers() {
      Set<AttributeTypeIdentifier> types = new LinkedHashSet<AttributeTypeIdentifier>();
      for (AttributeIdentifier key : values.keySet()) {
         if (!(key instanceof AssociationIdentifier) && !(key.getContext() instanceof AssociationIdentifier)) {
            types.add((AttributeTypeIdentifier) key.getDefinitionIdentifier());
         } else if (key instanceof WCAssociationIdentifier && ((WCAssociationIdentifier) key).getAssociationTypes().size() > 0
               && ((WCAssociationIdentifier) key).getRootContext().isEquivalentTypeInstanceIdentifier(identifier)) {
            types.add((AttributeTypeIdentifier) key.getDefinitionIdentifier());
         }
      }
      return types.toArray(new AttributeTypeIdentifier[0]);
   }

   public State getState(Object key) {
      State state = states.get(key);
      return state != null ? state : values.containsKey(key) ? State.UNCHANGED : State.UNINITIALIZED;
   }

   public boolean isDirty() {
      for (State state : states.values()) {
         if (state == State.CHANGED || state == State.NEW || state == State.DELETED) {
            return true;
         }
      }
      return false;
   }

   // ---------------------------------------------------------------- writes

   /** Sets a value (state CHANGED, or NEW for a key not held before) and returns the key. */
   public AttributeIdentifier put(AttributeIdentifier key, Object value) {
      boolean known = values.containsKey(key);
      values.put(key, value);
      states.put(key, known ? State.CHANGED : State.NEW);
      return key;
   }

   public AttributeIdentifier put(AttributeIdentifier key, Object value, Object state) throws IllegalContentException {
      put(key, value);
      if (state instanceof State) {
         states.put(key, (State) state);
      }
      return key;
   }

   public void setState(Object key, Object state) {
      if (values.containsKey(key)) {
         states.put((AttributeIdentifier) key, (State) state);
      }
   }

   /** Removes values: by key, by attribute type, every value on an identifier, or under a path. */
   public void purge(Object what) {
      if (what instanceof AttributeIdentifier[]) {
         for (AttributeIdentifier key : (AttributeIdentifier[]) what) {
            purge(key);
         }
         return;
      }
      List<AttributeIdentifier> doomed = new ArrayList<AttributeIdentifier>();
      for (AttributeIdentifier key : values.keySet()) {
         if (isPurged(key, what)) {
            doomed.add(key);
         }
      }
      for (AttributeIdentifier key : doomed) {
         values.remove(key);
         states.remove(key);
      }
   }

   public void purge(AttributeIdentifier[] keys) {
      purge((Object) keys);
   }

   private boolean isPurged(AttributeIdentifier key, Object what) {
      if (what instanceof AssociationIdentifier) {
         if (key.equals(what)) {
            return true;
         }
         AssociationIdentifier path = (AssociationIdentifier) what;
         TypeInstanceIdentifier holder = key instanceof AssociationIdentifier ? (TypeInstanceIdentifier) key : key.getContext();
         return holder instanceof AssociationIdentifier && startsWith((AssociationIdentifier) holder, path);
      }
      if (what instanceof AttributeIdentifier) {
         return key.equals(what);
      }
      if (what instanceof AttributeTypeIdentifier) {
         return matches(key, (AttributeTypeIdentifier) what);
      }
      if (what instanceof TypeInstanceIdentifier) {
         TypeInstanceIdentifier target = (TypeInstanceIdentifier) what;
         TypeInstanceIdentifier holder = key instanceof AssociationIdentifier ? (TypeInstanceIdentifier) key : key.getContext();
         if (holder instanceof WCAssociationIdentifier) {
            for (TypeInstanceIdentifier element : ((WCAssociationIdentifier) holder).getElements()) {
               if (element.isEquivalentTypeInstanceIdentifier(target) && !element.isEquivalentTypeInstanceIdentifier(identifier)) {
                  return true;
               }
            }
            return false;
         }
         return holder != null && holder.isEquivalentTypeInstanceIdentifier(target);
      }
      return false;
   }

   /** Copies every value of other (whose center should be this one's) into this instance. */
   public void merge(TypeInstance other) {
      merge(other, true);
   }

   public void merge(TypeInstance other, boolean overwrite) {
      for (Map.Entry<AttributeIdentifier, Object> entry : other.values.entrySet()) {
         if (overwrite || !values.containsKey(entry.getKey())) {
            values.put(entry.getKey(), entry.getValue());
            states.put(entry.getKey(), other.getState(entry.getKey()));
         }
      }
      replacements.putAll(other.replacements);
   }

   /** Hangs other under the path at (which ends at other's center): the path and all its values. */
   public void merge(TypeInstance other, AssociationIdentifier at) throws wt.util.WTPropertyVetoException {
      merge(other, at, true);
   }

   public void merge(TypeInstance other, AssociationIdentifier at, boolean overwrite) {
      if (at == null) {
         merge(other, overwrite);
         return;
      }
      if (!values.containsKey(at)) {
         values.put(at, at.getTail());
         states.put(at, State.UNCHANGED);
      }
      for (Map.Entry<AttributeIdentifier, Object> entry : other.values.entrySet()) {
         AttributeIdentifier key = rebase(entry.getKey(), at);
         if (overwrite || !values.containsKey(key)) {
            values.put(key, entry.getValue());
            states.put(key, other.getState(entry.getKey()));
         }
      }
   }

   public void merge(AttributeContainer other, AssociationIdentifier at) {
      merge((TypeInstance) other, at, true);
   }

   /** Renames an identifier everywhere: center, key paths and contexts, values; records it. */
   public void replace(TypeInstanceIdentifier oldIdentifier, TypeInstanceIdentifier newIdentifier) {
      if (identifier.isEquivalentTypeInstanceIdentifier(oldIdentifier)) {
         identifier = newIdentifier;
      }
      LinkedHashMap<AttributeIdentifier, Object> renamed = new LinkedHashMap<AttributeIdentifier, Object>();
      HashMap<AttributeIdentifier, State> renamedStates = new HashMap<AttributeIdentifier, State>();
      for (Map.Entry<AttributeIdentifier, Object> entry : values.entrySet()) {
         AttributeIdentifier key = entry.getKey();
         AttributeIdentifier newKey = key;
         if (key instanceof AssociationIdentifier) {
            newKey = (AttributeIdentifier) ((AssociationIdentifier) key).replace(oldIdentifier, newIdentifier);
         } else if (key.getContext() instanceof AssociationIdentifier) {
            newKey = key.getWithNewContext((TypeInstanceIdentifier) ((AssociationIdentifier) key.getContext()).replace(oldIdentifier, newIdentifier));
         } else if (key.getContext() != null && key.getContext().isEquivalentTypeInstanceIdentifier(oldIdentifier)) {
            newKey = key.getWithNewContext(newIdentifier);
         }
         Object value = entry.getValue();
         if (value instanceof TypeInstanceIdentifier && !(value instanceof AssociationIdentifier)
               && ((TypeInstanceIdentifier) value).isEquivalentTypeInstanceIdentifier(oldIdentifier)) {
            value = newIdentifier;
         }
         renamed.put(newKey, value);
         renamedStates.put(newKey, getState(key));
      }
      values = renamed;
      states = renamedStates;
      addReplacement(oldIdentifier, newIdentifier);
   }

   public void addReplacement(TypeInstanceIdentifier oldIdentifier, TypeInstanceIdentifier newIdentifier) {
      replacements.put(oldIdentifier, newIdentifier);
   }

   public HashMap getReplacements() {
      return replacements;
   }

   public void clearReplacements() {
      replacements.clear();
   }

   /** Values still in DEFAULT state become NEW (taken as set). */
   public void acceptDefaultContent() {
      for (Map.Entry<AttributeIdentifier, State> entry : states.entrySet()) {
         if (entry.getValue() == State.DEFAULT) {
            entry.setValue(State.NEW);
         }
      }
   }

   public void purgeDefaultContent() {
      purge(getAttributeIdentifiers(State.DEFAULT));
   }

   // ---------------------------------------------------------------- copies

   public Object clone() {
      return clone(true);
   }

   public Object clone(boolean deep) {
      TypeInstance copy = new TypeInstance(identifier);
      copy.values.putAll(values);
      copy.states.putAll(states);
      copy.replacements.putAll(replacements);
      copy.constraintContainer = constraintContainer;
      return copy;
   }

   /** The values found under a path from this center (or on an identifier) centered on its tail. */
   public TypeInstance extractCopy(TypeInstanceIdentifier at, boolean includeDescriptors, boolean includeConstraints) {
      if (at == null || at.equals(identifier)) {
         return (TypeInstance) clone();
      }
      TypeInstanceIdentifier tail = at.getTail();
      TypeInstance copy = new TypeInstance(tail);
      for (Map.Entry<AttributeIdentifier, Object> entry : values.entrySet()) {
         AttributeIdentifier key = entry.getKey();
         AttributeIdentifier moved = null;
         if (at instanceof AssociationIdentifier) {
            moved = cut(key, at, tail);
         } else if (!(key instanceof AssociationIdentifier) && key.getContext() != null && key.getContext().equals(at)) {
            moved = key;
         }
         if (moved != null) {
            copy.values.put(moved, entry.getValue());
            copy.states.put(moved, getState(key));
         }
      }
      return copy;
   }

   /**
    * The whole instance re-centred on at (a path from this center, or an object reached by one):
    * every value is kept under the path from the new center, which runs back along at to where the
    * value's own path leaves it; the old center is reached through the inverse of at.
    */
   public TypeInstance cloneWithNewCenter(TypeInstanceIdentifier at) {
      if (at == null || at.equals(identifier)) {
         return (TypeInstance) clone();
      }
      WCAssociationIdentifier route = at instanceof WCAssociationIdentifier ? (WCAssociationIdentifier) at : routeTo(at);
      if (route == null || !route.getRootContext().isEquivalentTypeInstanceIdentifier(identifier)) {
         return extractCopy(at, true, true);
      }
      TypeInstance copy = new TypeInstance(route.getTail());
      for (Map.Entry<AttributeIdentifier, Object> entry : values.entrySet()) {
         AttributeIdentifier key = entry.getKey();
         AttributeIdentifier moved;
         if (key instanceof WCAssociationIdentifier) {
            if (key.equals(route)) {
               moved = route.getInverse();
               copy.values.put(moved, identifier);
               copy.states.put(moved, getState(key));
               continue;
            }
            TypeInstanceIdentifier path = fromHere((WCAssociationIdentifier) key) ? recentred((WCAssociationIdentifier) key, route) : null;
            moved = path instanceof AssociationIdentifier ? (AttributeIdentifier) path : null;
         } else if (key.getContext() instanceof WCAssociationIdentifier) {
            moved = fromHere(key.getContext()) ? key.getWithNewContext(recentred((WCAssociationIdentifier) key.getContext(), route)) : null;
         } else if (key.getContext() == null || key.getContext().isEquivalentTypeInstanceIdentifier(identifier)) {
            moved = key.getWithNewContext(route.getInverse());
         } else {
            moved = key.getContext().isEquivalentTypeInstanceIdentifier(route.getTail()) ? key : null;
         }
         if (moved != null) {
            copy.values.put(moved, entry.getValue());
            copy.states.put(moved, getState(key));
         }
      }
      if (!copy.values.containsKey(route.getInverse())) {
         copy.values.put(route.getInverse(), identifier);
         copy.states.put(route.getInverse(), getState(route));
      }
      return copy;
   }

   private boolean fromHere(TypeInstanceIdentifier path) {
      return ((AssociationIdentifier) path).getRootContext().isEquivalentTypeInstanceIdentifier(identifier);
   }

   /** The shortest path held from this center to the object, or null. */
   private WCAssociationIdentifier routeTo(TypeInstanceIdentifier object) {
      WCAssociationIdentifier best = null;
      for (AttributeIdentifier key : values.keySet()) {
         if (key instanceof WCAssociationIdentifier && ((WCAssociationIdentifier) key).getTail().isEquivalentTypeInstanceIdentifier(object)
               && (best == null || ((WCAssociationIdentifier) key).getElements().size() < best.getElements().size())) {
            best = (WCAssociationIdentifier) key;
         }
      }
      return best;
   }

   /**
    * A path from this center read from the tail of route instead: back along route to where the
    * two part, then on along the path (the new center alone when the path ends on route).
    */
   private static TypeInstanceIdentifier recentred(WCAssociationIdentifier path, WCAssociationIdentifier route) {
      List<TypeInstanceIdentifier> pathElements = path.getElements();
      List<TypeInstanceIdentifier> routeElements = route.getElements();
      int shared = 1;
      while (shared < pathElements.size() && shared < routeElements.size()
            && pathElements.get(shared).isEquivalentTypeInstanceIdentifier(routeElements.get(shared))
            && WCAttributeTypeIdentifier.sameSteps(stepsOf(path.getAssociationTypes().get(shared - 1)), stepsOf(route.getAssociationTypes().get(shared - 1)))) {
         shared++;
      }
      List<TypeInstanceIdentifier> elements = new ArrayList<TypeInstanceIdentifier>();
      List<AssociationTypeIdentifier> links = new ArrayList<AssociationTypeIdentifier>();
      for (int i = routeElements.size() - 1; i >= shared; i--) {
         elements.add(routeElements.get(i));
         links.add(route.getAssociationTypes().get(i - 1).getInverse());
      }
      elements.add(routeElements.get(shared - 1));
      for (int i = shared; i < pathElements.size(); i++) {
         elements.add(pathElements.get(i));
         links.add(path.getAssociationTypes().get(i - 1));
      }
      return elements.size() == 1 ? elements.get(0) : new WCAssociationIdentifier(elements, links);
   }


   /** One instance per object of the type found on the paths held, centered on that object. */
   public TypeInstance[] extractCopies(TypeIdentifier type, boolean includeDescriptors, boolean includeConstraints) {
      List<TypeInstance> copies = new ArrayList<TypeInstance>();
      Set<TypeInstanceIdentifier> seen = new LinkedHashSet<TypeInstanceIdentifier>();
      for (AttributeIdentifier key : values.keySet()) {
         if (key instanceof AssociationIdentifier && ((AssociationIdentifier) key).getTail().isInstanceOf(type)
               && seen.add(((AssociationIdentifier) key).getTail())) {
            copies.add(extractCopy((AssociationIdentifier) key, includeDescriptors, includeConstraints));
         }
      }
      return copies.toArray(new TypeInstance[0]);
   }

   // ---------------------------------------------------------------- constraints and descriptors

   public ConstraintContainer getConstraintContainer() {
      return constraintContainer instanceof ConstraintContainer ? (ConstraintContainer) constraintContainer : NO_CONSTRAINTS;
   }

   public void setConstraintContainer(Object container) {
      constraintContainer = container;
   }

   public Object getDescriptorContainer() {
      return null;
   }

   /** The stand-in's attributes are all editable and none is assigned by the server. */
   public AttributeTypeSummary getAttributeTypeSummary(AttributeTypeIdentifier type, ConstraintContainer constraints, Object descriptors) {
      return new AttributeTypeSummary() {
         public boolean isServerAssigned() {
            return false;
         }

         public boolean isEditable() {
            return true;
         }
      };
   }

   public Map<AttributeIdentifier, Object> getValues() {
      return Collections.unmodifiableMap(values);
   }

   @Override
   public String toString() {
      return "TypeInstance[" + identifier + " " + values + "]";
   }
}
