// Stand-in for the platform's PartPathOccurrence: keeps only the members this project calls.
package wt.part;

import java.util.*;
import wt.occurrence.*;

public class PartPathOccurrence extends wt.fc.WTObject implements wt.occurrence.PathOccurrence {
   public PathOccurrence.UsesReferenceApi getUsesReference() {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.getUsesReference");
   }
   public wt.fc.ObjectReference getContextReference() {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.getContextReference");
   }
   public wt.fc.ObjectReference getSubPathReference() {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.getSubPathReference");
   }
   public PathOccurrenceMasterContext getContext() throws wt.util.WTException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.getContext");
   }
   public void setContext(PathOccurrenceMasterContext a0) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setContext");
   }
   public UsesOccurrence getUses() {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.getUses");
   }
   public void setUses(UsesOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setUses");
   }
   public void setContextReference(wt.fc.ObjectReference a0) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setContextReference");
   }
   public void setUses(wt.part.PartUsesOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setUses");
   }
   public String getPathName() {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.getPathName");
   }
   public void setUsesReference(Object a0) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setUsesReference");
   }
   public void setSubPathReference(wt.fc.ObjectReference a0) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setSubPathReference");
   }
   public void setPersistInfo(wt.fc.PersistInfo a0) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setPersistInfo");
   }
   public void setSubPath(PathOccurrence a0) throws wt.util.WTException, wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setSubPath");
   }
   public void setContextReference(PathOccurrenceMasterContext a0) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.setContextReference");
   }
   public PartPathOccurrence getSubPath() {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.getSubPath");
   }
   public static PartPathOccurrence newPartPathOccurrence(PartUsesOccurrence a0, WTPartMaster a1) {
      throw new UnsupportedOperationException("stand-in: PartPathOccurrence.newPartPathOccurrence");
   }
}
