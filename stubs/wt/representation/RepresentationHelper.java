// Stand-in for the platform's RepresentationHelper: finds the stored representations of an
// object in the in-memory store.
package wt.representation;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;

public class RepresentationHelper {
   public static final RepresentationHelper service = new RepresentationHelper();

   /** The stored representations of the object, in the order they were stored. */
   public QueryResult getRepresentations(Object representable) {
      List<Representation> found = new ArrayList<Representation>();
      if (representable instanceof Representable) {
         for (Persistable p : StandardPersistenceManager.getStore().all(Representation.class)) {
            Representation rep = (Representation) p;
            if (rep.getRepresentableReference() != null
                  && PersistenceHelper.isEquivalent(rep.getRepresentableReference().getObject(), representable)) {
               found.add(rep);
            }
         }
      }
      return new QueryResult(found);
   }

   /** The object's default representation, or null when it has none. */
   public Representation getDefaultRepresentation(Object representable) {
      QueryResult reps = getRepresentations(representable);
      while (reps.hasMoreElements()) {
         Representation rep = (Representation) reps.nextElement();
         if (rep.getDefaultRepresentation()) {
            return rep;
         }
      }
      return null;
   }
}
