package wt.associativity;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

/**
 * A pair of context views, one for the side searched from and one for the other side, used by
 * {@link StandardBomService#findEquivalent} as the key that groups objects searched under the
 * same views. A null view stands for any view. Two pairs are equal when they name the same views.
 */
public class ContextViewReferences {
   public ViewReference sourceViewReference;
   public ViewReference otherSideViewReference;

   /**
    * The service argument is not kept.
    */
   public ContextViewReferences(StandardBomService service, ViewReference sourceViewReference, ViewReference otherSideViewReference) {
      // The fields are public, and equals and hashCode read them, so they must not change while
      // the object is a map key.
      this.sourceViewReference = sourceViewReference;
      this.otherSideViewReference = otherSideViewReference;
   }

   public ContextViewReferences() {
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof ContextViewReferences)) {
         return false;
      }
      ContextViewReferences refs = (ContextViewReferences) other;
      return sameView(sourceViewReference, refs.sourceViewReference) && sameView(otherSideViewReference, refs.otherSideViewReference);
   }

   @Override
   public int hashCode() {
      // Consistent with equals: equal views give the same hash from their object id, and having no
      // view gives 0.
      return 31 * viewHash(sourceViewReference) + viewHash(otherSideViewReference);
   }

   static boolean sameView(ViewReference first, ViewReference second) {
      View a = first == null ? null : (View) first.getObject();
      View b = second == null ? null : (View) second.getObject();
      // A reference whose object is null counts as no view, the same as a null reference. Views
      // are compared by persistence identity.
      return a == null ? b == null : b != null && PersistenceHelper.isEquivalent(a, b);
   }

   static int viewHash(ViewReference ref) {
      if (ref == null || ref.getObject() == null) {
         return 0;
      }
      ObjectIdentifier oid = ref.getObject().getPersistInfo().getObjectIdentifier();
      // A view without an id hashes by object identity.
      return oid == null ? System.identityHashCode(ref.getObject()) : oid.hashCode();
   }
}
