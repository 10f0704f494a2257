package wt.associativity;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.vc.Iterated;

/**
 * The identity of the equivalence an {@link EquivalenceLink} stands for: its upstream master, its
 * downstream master and its two context views. Links that differ only by the iterations they
 * join share this key, and so share an equivalence identifier; a link copied onto another master
 * or into other contexts gets a key of its own.
 */
public class EquivalenceIdentifierKey {
   private Persistable upstreamMaster;
   private Persistable downstreamMaster;
   private Persistable upstreamContext;
   private Persistable downstreamContext;

   public EquivalenceIdentifierKey(StandardBomService service, EquivalenceLink link) {
      upstreamMaster = masterOf(link.getUpstream());
      downstreamMaster = masterOf(link.getDownstream());
      upstreamContext = link.getUpstreamContext();
      downstreamContext = link.getDownstreamContext();
   }

   /**
    * All four parts are null, so this key matches only a link with no ends and no contexts.
    */
   public EquivalenceIdentifierKey() {
   }

   /** True when the link stands for the same equivalence as this key. */
   public boolean matches(EquivalenceLink link) {
      // Comparing whole keys means all four parts must agree, not just the masters.
      return equals(new EquivalenceIdentifierKey(null, link));
   }

   private static Persistable masterOf(Iterated iterated) {
      return iterated == null ? null : iterated.getMaster();
   }

   private static boolean same(Persistable first, Persistable second) {
      // Null matches only null; two objects match by isEquivalent, so separately loaded copies
      // count as the same.
      return first == null ? second == null : second != null && PersistenceHelper.isEquivalent(first, second);
   }

   private static int hash(Persistable object) {
      if (object == null) {
         return 0;
      }
      ObjectIdentifier oid = object.getPersistInfo().getObjectIdentifier();
      // Stored objects hash by identifier, so equivalent copies loaded separately land in one hash
      // bucket.
      return oid == null ? System.identityHashCode(object) : oid.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof EquivalenceIdentifierKey)) {
         return false;
      }
      EquivalenceIdentifierKey key = (EquivalenceIdentifierKey) other;
      return same(upstreamMaster, key.upstreamMaster) && same(downstreamMaster, key.downstreamMaster)
            && same(upstreamContext, key.upstreamContext) && same(downstreamContext, key.downstreamContext);
   }

   @Override
   public int hashCode() {
      // The field order matters: swapping the upstream and downstream masters generally changes
      // the hash.
      return ((hash(upstreamMaster) * 31 + hash(downstreamMaster)) * 31 + hash(upstreamContext)) * 31 + hash(downstreamContext);
   }
}
