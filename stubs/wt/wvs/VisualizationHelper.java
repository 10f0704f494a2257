// Stand-in for the platform's visualization helper: works on the representations kept in the
// in-memory store (see RepresentationHelper).
package wt.wvs;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.representation.Representable;
import wt.representation.Representation;
import wt.representation.RepresentationHelper;
import wt.util.WTException;
import wt.viewmarkup.DerivedImage;

public class VisualizationHelper implements VisualizationHelperIfc {
   public Representation getRepresentation(Object object) {
      return RepresentationHelper.service.getDefaultRepresentation(object);
   }

   public Representation copyDerivedImage(DerivedImage image, Representable target, boolean flag1, boolean flag2, boolean flag3,
         Object context, boolean makeDefault) throws WTException {
      if (makeDefault) {
         QueryResult existing = RepresentationHelper.service.getRepresentations(target);
         while (existing.hasMoreElements()) {
            Representation rep = (Representation) existing.nextElement();
            if (rep.getDefaultRepresentation()) {
               rep.setDefaultRepresentation(false);
               PersistenceHelper.manager.modify(rep);
            }
         }
      }
      Representation copy = Representation.newRepresentation(target, image.getName(), makeDefault);
      copy.setDescription(image.getDescription());
      copy.setDerivedFromReference(image.getDerivedFromReference());
      if (image instanceof Representation) {
         copy.setOutOfDate(((Representation) image).isOutOfDate());
      }
      PersistenceHelper.manager.save(copy);
      return copy;
   }
}
