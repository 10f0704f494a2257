// Stand-in for the platform's PathOccurrence: keeps only the members this project calls.
package wt.occurrence;

import java.util.*;

public interface PathOccurrence extends wt.fc.Persistable {
   PathOccurrence.UsesReferenceApi getUsesReference();
   wt.fc.ObjectReference getContextReference();
   PathOccurrence getSubPath();
   wt.fc.ObjectReference getSubPathReference();
   PathOccurrenceMasterContext getContext() throws wt.util.WTException, wt.util.WTPropertyVetoException;
   void setContext(PathOccurrenceMasterContext a0);
   UsesOccurrence getUses();
   void setUses(UsesOccurrence a0);
   void setContextReference(wt.fc.ObjectReference a0);
   void setUses(wt.part.PartUsesOccurrence a0);
   String getPathName();
   void setUsesReference(Object a0);
   void setSubPathReference(wt.fc.ObjectReference a0);
   void setPersistInfo(wt.fc.PersistInfo a0);
   void setSubPath(PathOccurrence a0) throws wt.util.WTException, wt.util.WTPropertyVetoException;
   void setContextReference(PathOccurrenceMasterContext a0);

   public static interface UsesReferenceApi {
      Object getKey();
      Object getObject();
   }
}
