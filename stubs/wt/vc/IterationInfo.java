// Stand-in for the platform's IterationInfo: the iteration identifier, the latest flag and the
// predecessor iteration of an iterated object.
package wt.vc;

import wt.fc.ObjectReference;

public class IterationInfo {
   private IterationIdentifier identifier;
   private boolean latest = true;
   private ObjectReference predecessor;

   public IterationInfo(IterationIdentifier identifier) {
      this.identifier = identifier;
   }

   public IterationIdentifier getIdentifier() {
      return identifier;
   }

   public void setIdentifier(IterationIdentifier identifier) {
      this.identifier = identifier;
   }

   public boolean isLatest() {
      return latest;
   }

   public void setLatest(boolean latest) {
      this.latest = latest;
   }

   public ObjectReference getPredecessor() {
      return predecessor;
   }

   public void setPredecessor(ObjectReference predecessor) {
      this.predecessor = predecessor;
   }
}
