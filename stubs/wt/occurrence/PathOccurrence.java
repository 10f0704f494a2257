// Stand-in for the platform's PathOccurrence: one level of a path of occurrences below a context
// master: the uses occurrence at this level and the sub path for the next level down.
package wt.occurrence;

import wt.fc.ObjectReference;

public interface PathOccurrence extends wt.fc.Persistable {
   UsesOccurrenceReference getUsesReference();

   void setUsesReference(UsesOccurrenceReference reference);

   UsesOccurrence getUses();

   void setUses(UsesOccurrence uses);

   ObjectReference getContextReference();

   void setContextReference(ObjectReference reference);

   PathOccurrenceMasterContext getContext() throws wt.util.WTException, wt.util.WTPropertyVetoException;

   void setContext(PathOccurrenceMasterContext context);

   ObjectReference getSubPathReference();

   void setSubPathReference(ObjectReference reference);

   PathOccurrence getSubPath();

   void setSubPath(PathOccurrence subPath) throws wt.util.WTException, wt.util.WTPropertyVetoException;

   String getPathName();

   void setPersistInfo(wt.fc.PersistInfo info);
}
