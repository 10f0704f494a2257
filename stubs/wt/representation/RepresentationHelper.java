// Stand-in for the platform's RepresentationHelper: finds the stored representations of an
// object in the in-memory store and answers them read afresh (copies with the stored identifier
// and values), so a change to one that is not saved does not stay in the store.
package wt.representation;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;

public class RepresentationHelper {
   public static final RepresentationHelper service = new RepresentationHelper();

   /** The stored representations of the object, read afresh, in the order they were stored. */
   public QueryResult getRepresentations(Object representable) {
      List<Representation> found = new ArrayList<Representation>();
      if (representable instanceof Representable) {
         for (Persistable p : StandardPersistenceManager.getStore().all(Representation.class)) {
            Representation rep = (Representation) p;
            if (rep.getRepresentableReference() != null
                  && PersistenceHelper.isEquivalent(rep.getRepresentableReference().getObject(), representable)) {
               found.add(read(rep));
            }
         }
      }
      return new QueryResult(found);
   }

   /** A copy of the stored representation as the store gives it back: its identifier and values. */
   private static Representation read(Representation stored) {
      Representation copy = Representation.newRepresentation(stored.getRepresentable(), stored.getName(), stored.getDefaultRepresentation());
      copy.setDescription(stored.getDescription());
      copy.setDerivedFromReference(stored.getDerivedFromReference());
      copy.setOutOfDate(stored.isOutOfDate());
      copy.getPersistInfo().setObjectIdentifier(stored.getPersistInfo().getObjectIdentifier());
      copy.getPersistInfo().setUpdateStamp(stored.getPersistInfo().getUpdateStamp());
      return copy;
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
