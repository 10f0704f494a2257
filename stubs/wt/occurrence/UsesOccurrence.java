// Stand-in for the platform's UsesOccurrence: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public interface UsesOccurrence extends wt.fc.Persistable {
   OccurrenceableLink getLink();
   UsesOccurrence.LinkReferenceApi getLinkReference() throws wt.util.WTPropertyVetoException;
   long getUsesOccurrenceIdentifier();
   String getName();
   String getUsesOccurrenceDataIdentifier();
   UsesOccurrenceContext getContext();
   void setName(String a0);

   public static interface LinkReferenceApi {
      Object getObject();
   }
}
