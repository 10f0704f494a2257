// Stand-in for the platform's UsesOccurrence: one occurrence of a usage link, with an identifier
// that the copies of the occurrence on later iterations of the parent keep.
package wt.occurrence;

import wt.fc.ObjectReference;

public interface UsesOccurrence extends wt.fc.Persistable {
   OccurrenceableLink getLink();

   ObjectReference getLinkReference();

   long getUsesOccurrenceIdentifier();

   String getUsesOccurrenceDataIdentifier();

   String getName();

   void setName(String name);

   UsesOccurrenceContext getContext();
}
