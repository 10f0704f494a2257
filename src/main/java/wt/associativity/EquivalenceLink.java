/*
 * Models an equivalence as a persistent link whose role A and role B hold the upstream and
 * downstream iterations, with each side's context view kept as a view reference and resolved to a
 * view only when asked. The factories and setters fill in roles and contexts, duplicate carries
 * all of this state into a fresh link, and the static areContextsEqual overloads compare contexts
 * by persistent equivalence rather than by object identity.
 */
package wt.associativity;

import wt.fc.Link;
import wt.part.WTPart;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

/**
 * Links an upstream part iteration (role A, "upstream") to its downstream equivalent (role B,
 * "downstream"), each side with the view it was linked in as its context. Links that stand for
 * the same equivalence share an equivalence identifier.
 */
public class EquivalenceLink extends Link implements Associative {
   /**
    * These names are given to the Link constructor as the role A and role B names, and callers
    * navigate by them.
    */
   public static final String UPSTREAM_ROLE = "upstream";
   public static final String DOWNSTREAM_ROLE = "downstream";

   private ViewReference upstreamContextRef;
   private ViewReference downstreamContextRef;
   /**
    * Zero until set; duplicate carries it over unchanged, so a copy stays in the same equivalence
    * until given another value.
    */
   private int equivalenceIdentifier;
   /**
    * New links start consumable; duplicate keeps the original's flag.
    */
   private boolean isConsumable = true;
   private String description;

   public EquivalenceLink() {
      super(UPSTREAM_ROLE, DOWNSTREAM_ROLE);
   }

   public static EquivalenceLink newEquivalenceLink(Iterated upstream, Iterated downstream) throws WTPropertyVetoException {
      EquivalenceLink link = new EquivalenceLink();
      link.setUpstream(upstream);
      link.setDownstream(downstream);
      return link;
   }

   /**
    * Unlike the Iterated overload, this one declares no veto exception; both set role A, then role
    * B, on a fresh link.
    */
   public static EquivalenceLink newEquivalenceLink(WTPart upstream, WTPart downstream) {
      EquivalenceLink link = new EquivalenceLink();
      link.setUpstream(upstream);
      link.setDownstream(downstream);
      return link;
   }

   public Iterated getUpstream() {
      return (Iterated) getRoleAObject();
   }

   public void setUpstream(Iterated upstream) {
      setRoleAObject(upstream);
   }

   public Iterated getDownstream() {
      return (Iterated) getRoleBObject();
   }

   public void setDownstream(Iterated downstream) {
      setRoleBObject(downstream);
   }

   public View getUpstreamContext() {
      // Resolves the stored reference on each call; null when no context was set.
      return upstreamContextRef == null ? null : (View) upstreamContextRef.getObject();
   }

   public void setUpstreamContext(View context) {
      upstreamContextRef = context == null ? null : ViewReference.newViewReference(context);
   }

   public View getDownstreamContext() {
      return downstreamContextRef == null ? null : (View) downstreamContextRef.getObject();
   }

   public void setDownstreamContext(View context) throws WTPropertyVetoException {
      downstreamContextRef = context == null ? null : ViewReference.newViewReference(context);
   }

   public ViewReference getUpstreamContextRef() {
      return upstreamContextRef;
   }

   /**
    * Stores the reference as given, without resolving it, so null clears the context.
    */
   public void setUpstreamContextRef(ViewReference contextRef) {
      upstreamContextRef = contextRef;
   }

   /**
    * Same effect as setUpstreamContext: null clears the context, otherwise a new reference to the
    * view is stored.
    */
   public void setUpstreamContextRef(View context) {
      setUpstreamContext(context);
   }

   public ViewReference getDownstreamContextRef() {
      return downstreamContextRef;
   }

   public void setDownstreamContextRef(ViewReference contextRef) {
      downstreamContextRef = contextRef;
   }

   public void setDownstreamContextRef(View context) {
      downstreamContextRef = context == null ? null : ViewReference.newViewReference(context);
   }

   public int getEquivalenceIdentifier() {
      return equivalenceIdentifier;
   }

   public void setEquivalenceIdentifier(int equivalenceIdentifier) {
      this.equivalenceIdentifier = equivalenceIdentifier;
   }

   public boolean getIsConsumable() {
      return isConsumable;
   }

   public void setIsConsumable(boolean isConsumable) {
      this.isConsumable = isConsumable;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   /** A new, unsaved link with the same ends, contexts, identifier and attributes. */
   public Object duplicate() {
      EquivalenceLink copy = new EquivalenceLink();
      copy.setRoleAObject(getRoleAObject());
      copy.setRoleBObject(getRoleBObject());
      // The copy gets the same ViewReference instances as this link, not new ones.
      copy.upstreamContextRef = upstreamContextRef;
      copy.downstreamContextRef = downstreamContextRef;
      copy.equivalenceIdentifier = equivalenceIdentifier;
      copy.isConsumable = isConsumable;
      copy.description = description;
      return copy;
   }

   /** Two contexts are equal when both are missing or both are the same view. */
   public static boolean areContextsEqual(View first, View second) {
      // A missing context equals only another missing one: null and null give true, null and a
      // view give false, and two loaded copies of one view give true.
      return first == null ? second == null : second != null && wt.fc.PersistenceHelper.isEquivalent(first, second);
   }

   public static boolean areContextsEqual(ViewReference first, ViewReference second) {
      // Each reference is resolved to its view before comparing, so two distinct references to one
      // view count as equal.
      return areContextsEqual(first == null ? null : (View) first.getObject(), second == null ? null : (View) second.getObject());
   }
}
