package wt.associativity;

import wt.fc.Link;
import wt.occurrence.PathOccurrence;

/**
 * Links an upstream path occurrence (role A, "upstream") to the downstream path occurrence
 * (role B, "downstream") that consumes it, under the equivalence identifier of the equivalence
 * link that allows it.
 */
public class ConsumptionLink extends Link implements Associative {
   public static final String UPSTREAM_ROLE = "upstream";
   public static final String DOWNSTREAM_ROLE = "downstream";

   /**
    * The factory does not set this value, so it stays 0 until setEquivalenceIdentifier is called.
    */
   private int equivalenceIdentifier;

   public ConsumptionLink() {
      // Role A is upstream and role B downstream; the accessors below rely on this order.
      super(UPSTREAM_ROLE, DOWNSTREAM_ROLE);
   }

   public static ConsumptionLink newConsumptionLink(PathOccurrence upstream, PathOccurrence downstream) {
      ConsumptionLink link = new ConsumptionLink();
      link.setUpstream(upstream);
      link.setDownstream(downstream);
      return link;
   }

   public PathOccurrence getUpstream() {
      // The role A object must be a PathOccurrence, or this cast throws ClassCastException.
      return (PathOccurrence) getRoleAObject();
   }

   public void setUpstream(PathOccurrence upstream) {
      setRoleAObject(upstream);
   }

   public PathOccurrence getDownstream() {
      return (PathOccurrence) getRoleBObject();
   }

   public void setDownstream(PathOccurrence downstream) {
      setRoleBObject(downstream);
   }

   public int getEquivalenceIdentifier() {
      return equivalenceIdentifier;
   }

   public void setEquivalenceIdentifier(int equivalenceIdentifier) {
      this.equivalenceIdentifier = equivalenceIdentifier;
   }
}
