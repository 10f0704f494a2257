// Stand-in for the platform's Representation: a derived image stored for one representable,
// with a flag saying whether it is the representable's default one, and an out-of-date flag.
package wt.representation;

import wt.fc.ObjectReference;

public class Representation extends wt.viewmarkup.DerivedImage {
   private ObjectReference representableReference;
   private boolean defaultRepresentation;
   private boolean outOfDate;

   /** An unsaved representation of the representable; save it through PersistenceHelper. */
   public static Representation newRepresentation(Representable representable, String name, boolean isDefault) {
      Representation rep = new Representation();
      rep.setRepresentable(representable);
      rep.setName(name);
      rep.setDefaultRepresentation(isDefault);
      return rep;
   }

   public Representable getRepresentable() {
      return representableReference == null ? null : (Representable) representableReference.getObject();
   }

   public ObjectReference getRepresentableReference() {
      return representableReference;
   }

   public void setRepresentable(Representable representable) {
      representableReference = representable == null ? null : ObjectReference.newObjectReference(representable);
   }

   public boolean getDefaultRepresentation() {
      return defaultRepresentation;
   }

   public void setDefaultRepresentation(boolean defaultRepresentation) {
      this.defaultRepresentation = defaultRepresentation;
   }

   public boolean isOutOfDate() {
      return outOfDate;
   }

   public void setOutOfDate(boolean outOfDate) {
      this.outOfDate = outOfDate;
   }
}
