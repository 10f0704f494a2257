// Stand-in for the platform's PartPathOccurrence: one level of an occurrence path below a context
// part master; the uses occurrence at this level and the sub path for the next level up (toward
// the context). A path's head is its leaf; every level names the same context master.
package wt.part;

import wt.fc.ObjectReference;
import wt.occurrence.PathOccurrence;
import wt.occurrence.PathOccurrenceMasterContext;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceReference;

public class PartPathOccurrence extends wt.fc.WTObject implements PathOccurrence, wt.occurrence.PathToOccurrence {
   private ObjectReference contextReference;
   private UsesOccurrenceReference usesReference;
   private ObjectReference subPathReference;
   private String pathName;

   public PartPathOccurrence() {
   }

   /** An unsaved one-level path: the occurrence below the context master. */
   public static PartPathOccurrence newPartPathOccurrence(PartUsesOccurrence uses, WTPartMaster context) {
      PartPathOccurrence path = new PartPathOccurrence();
      path.setUses(uses);
      path.setContext(context);
      return path;
   }

   public UsesOccurrenceReference getUsesReference() {
      return usesReference;
   }

   public void setUsesReference(UsesOccurrenceReference usesReference) {
      this.usesReference = usesReference;
   }

   public UsesOccurrence getUses() {
      return usesReference == null ? null : (UsesOccurrence) usesReference.getObject();
   }

   public void setUses(UsesOccurrence uses) {
      usesReference = uses == null ? null : UsesOccurrenceReference.newUsesOccurrenceReference(uses);
   }

   public ObjectReference getContextReference() {
      return contextReference;
   }

   public void setContextReference(ObjectReference contextReference) {
      this.contextReference = contextReference;
   }

   public PathOccurrenceMasterContext getContext() throws wt.util.WTException, wt.util.WTPropertyVetoException {
      return contextReference == null ? null : (PathOccurrenceMasterContext) contextReference.getObject();
   }

   public void setContext(PathOccurrenceMasterContext context) {
      contextReference = context == null ? null : ObjectReference.newObjectReference(context);
   }

   public ObjectReference getSubPathReference() {
      return subPathReference;
   }

   public void setSubPathReference(ObjectReference subPathReference) {
      this.subPathReference = subPathReference;
   }

   public PartPathOccurrence getSubPath() {
      return subPathReference == null ? null : (PartPathOccurrence) subPathReference.getObject();
   }

   public void setSubPath(PathOccurrence subPath) throws wt.util.WTException, wt.util.WTPropertyVetoException {
      subPathReference = subPath == null ? null : ObjectReference.newObjectReference(subPath);
   }

   /** The set path name, else the name of the uses occurrence. */
   public String getPathName() {
      if (pathName != null) {
         return pathName;
      }
      UsesOccurrence uses = getUses();
      return uses == null ? null : uses.getName();
   }

   public void setPathName(String pathName) {
      this.pathName = pathName;
   }

   /** The identifier of this level's uses occurrence, as decimal text. */
   public String getOccID() {
      return usesReference == null ? null : String.valueOf(((wt.occurrence.UsesOccurrenceForeignKey) usesReference.getKey()).getUsesId());
   }

   /** Takes over the identifier of the given persist info. */
   public void setPersistInfo(wt.fc.PersistInfo info) {
      getPersistInfo().setObjectIdentifier(info.getObjectIdentifier());
      getPersistInfo().setUpdateStamp(info.getUpdateStamp());
   }
}
