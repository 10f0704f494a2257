// Stand-in for the platform's PartUsesOccurrence: keeps only the members this project calls.
package wt.part;

import java.util.*;

public class PartUsesOccurrence extends wt.fc.WTObject implements wt.occurrence.UsesOccurrence {
   public void setName(String a0) {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.setName");
   }
   public    Object getObject() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.getObject");
   }
   public javax.vecmath.Matrix4d toMatrix4d() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.toMatrix4d");
   }
   public void setTransform(javax.vecmath.Matrix4d a0) {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.setTransform");
   }
   public wt.occurrence.UsesOccurrence.LinkReferenceApi getLinkReference() throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.getLinkReference");
   }
   public void setLink(WTPartUsageLink a0) throws wt.util.WTPropertyVetoException {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.setLink");
   }
   public wt.occurrence.OccurrenceableLink getLink() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.getLink");
   }
   public boolean isHasTransform() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.isHasTransform");
   }
   public String getName() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.getName");
   }
   public wt.occurrence.UsesOccurrenceContext getContext() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.getContext");
   }
   public BuildStatus getBuildStatus() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.getBuildStatus");
   }
   public long getUsesOccurrenceIdentifier() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.getUsesOccurrenceIdentifier");
   }
   public String getUsesOccurrenceDataIdentifier() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.getUsesOccurrenceDataIdentifier");
   }
   public static wt.occurrence.UsesOccurrence newPartUsesOccurrence(PartUsesOccurrence a0) {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.newPartUsesOccurrence");
   }
   public boolean isPlaceholder() {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.isPlaceholder");
   }
   public static PartUsesOccurrence newPartUsesOccurrence(WTPartUsageLink a0) {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.newPartUsesOccurrence");
   }
   public void setBuildStatus(BuildStatus a0) {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.setBuildStatus");
   }
   public void setContext(WTPart a0) {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.setContext");
   }
   public void setName(Object a0) {
      throw new UnsupportedOperationException("stand-in: PartUsesOccurrence.setName");
   }
}
