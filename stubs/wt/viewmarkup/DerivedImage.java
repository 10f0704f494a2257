// Stand-in for the platform's DerivedImage: a stored viewable image with a name, a description
// and a reference to the object it was derived from (null when it was not derived).
package wt.viewmarkup;

import wt.fc.ObjectReference;
import wt.fc.Persistable;

public class DerivedImage extends wt.fc.WTObject implements Viewable {
   private String name;
   private String description;
   private ObjectReference derivedFromReference;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public ObjectReference getDerivedFromReference() {
      return derivedFromReference;
   }

   public void setDerivedFromReference(ObjectReference derivedFromReference) {
      this.derivedFromReference = derivedFromReference;
   }

   /** Records the object the image was derived from; null clears it. */
   public void setDerivedFrom(Persistable source) {
      this.derivedFromReference = source == null ? null : ObjectReference.newObjectReference(source);
   }
}
