// Stand-in for the platform's UsesOccurrenceReference: refers to a uses occurrence by its
// identifier; resolves to the occurrence it was made from, else to a stored occurrence with that
// identifier (the one in the newest parent iteration).
package wt.occurrence;

import wt.fc.Persistable;
import wt.fc.StandardPersistenceManager;

public class UsesOccurrenceReference extends wt.fc.ObjectReference {
   private final UsesOccurrenceForeignKey key;
   private transient UsesOccurrence object;

   private UsesOccurrenceReference(UsesOccurrenceForeignKey key, UsesOccurrence object) {
      super(null);
      this.key = key;
      this.object = object;
   }

   public static UsesOccurrenceReference newUsesOccurrenceReference(UsesOccurrence occurrence) {
      return new UsesOccurrenceReference(new UsesOccurrenceForeignKey(occurrence.getUsesOccurrenceIdentifier()), occurrence);
   }

   public static UsesOccurrenceReference newUsesOccurrenceReference(UsesOccurrenceForeignKey key) {
      return new UsesOccurrenceReference(key, null);
   }

   @Override
   public Object getKey() {
      return key;
   }

   @Override
   public Persistable getObject() {
      if (object == null) {
         long best = -1;
         for (Persistable p : StandardPersistenceManager.getStore().all(UsesOccurrence.class)) {
            UsesOccurrence occ = (UsesOccurrence) p;
            long id = p.getPersistInfo().getObjectIdentifier().getId();
            if (occ.getUsesOccurrenceIdentifier() == key.getUsesId() && id > best) {
               best = id;
               object = occ;
            }
         }
      }
      return object;
   }

   @Override
   public Class getReferencedClass() {
      return getObject() == null ? UsesOccurrence.class : getObject().getClass();
   }
}
