// Stand-in for the platform's VisualizationHelperIfc: finds an object's default representation and
// copies a derived image onto another representable.
package wt.wvs;

import wt.representation.Representable;
import wt.representation.Representation;
import wt.util.WTException;
import wt.viewmarkup.DerivedImage;

public interface VisualizationHelperIfc {
   /** The object's default representation, or null. */
   Representation getRepresentation(Object object);

   /**
    * Stores a copy of the image as a representation of the target. The three flags and the
    * context are options the project always passes as false and null; the stand-in has no
    * behaviour for them. makeDefault makes the copy the target's default representation (the
    * target's other representations lose the flag); otherwise the copy is not the default.
    */
   Representation copyDerivedImage(DerivedImage image, Representable target, boolean flag1, boolean flag2, boolean flag3,
         Object context, boolean makeDefault) throws WTException;
}
