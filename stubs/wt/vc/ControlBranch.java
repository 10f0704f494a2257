// Stand-in for the platform's ControlBranch: one version of a master. It keeps the version label,
// the view and variations of the version, and the branch it was made from (predecessor). Stored
// with the first iteration of the version.
package wt.vc;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

public class ControlBranch extends WTObject {
   private ObjectReference masterReference;
   private VersionIdentifier versionIdentifier;
   private ViewReference view;
   private Variation1 variation1;
   private Variation2 variation2;
   private ObjectReference predecessorReference;

   public ControlBranch(Mastered master, VersionIdentifier versionIdentifier) {
      this.masterReference = ObjectReference.newObjectReference(master);
      this.versionIdentifier = versionIdentifier;
   }

   public ObjectReference getMasterReference() {
      return masterReference;
   }

   public VersionIdentifier getVersionIdentifier() {
      return versionIdentifier;
   }

   public void setVersionIdentifier(VersionIdentifier versionIdentifier) {
      this.versionIdentifier = versionIdentifier;
   }

   public ViewReference getView() {
      return view;
   }

   public void setView(View view) {
      this.view = view == null ? null : ViewReference.newViewReference(view);
   }

   /** The id of the version's view, null without a view. */
   public Long getViewId() {
      if (view == null || view.getKey() == null) {
         return null;
      }
      return ((ObjectIdentifier) view.getKey()).getId();
   }

   /** The variation1 value as text, null when not set. */
   public String getVariation1() {
      return variation1 == null ? null : variation1.toString();
   }

   /** The variation2 value as text, null when not set. */
   public String getVariation2() {
      return variation2 == null ? null : variation2.toString();
   }

   public Variation1 getVariation1Value() {
      return variation1;
   }

   public Variation2 getVariation2Value() {
      return variation2;
   }

   public void setVariation1(Variation1 variation1) {
      this.variation1 = variation1;
   }

   public void setVariation2(Variation2 variation2) {
      this.variation2 = variation2;
   }

   /** The branch this version was made from, null for the first version. */
   public ObjectReference getPredecessorReference() {
      return predecessorReference;
   }

   public void setPredecessor(ControlBranch predecessor) {
      this.predecessorReference = predecessor == null ? null : ObjectReference.newObjectReference(predecessor);
   }
}
