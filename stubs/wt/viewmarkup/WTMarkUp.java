// Stand-in for the platform's WTMarkUp: a stored annotation of a viewable: its name, its markup
// data and whether it may be copied forward.
package wt.viewmarkup;

import wt.fc.ObjectReference;

public class WTMarkUp extends wt.fc.WTObject {
   private ObjectReference viewableReference;
   private String name;
   private String markUpData;
   private boolean allowCopyForward;

   /** An unsaved markup of the viewable; save it through PersistenceHelper. */
   public static WTMarkUp newWTMarkUp(Viewable viewable, String name, String markUpData) {
      WTMarkUp markUp = new WTMarkUp();
      markUp.setViewable(viewable);
      markUp.setName(name);
      markUp.setMarkUpData(markUpData);
      return markUp;
   }

   public Viewable getViewable() {
      return viewableReference == null ? null : (Viewable) viewableReference.getObject();
   }

   public void setViewable(Viewable viewable) {
      viewableReference = viewable == null ? null : ObjectReference.newObjectReference(viewable);
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getMarkUpData() {
      return markUpData;
   }

   public void setMarkUpData(String markUpData) {
      this.markUpData = markUpData;
   }

   public boolean isAllowCopyForward() {
      return allowCopyForward;
   }

   public void setAllowCopyForward(boolean allowCopyForward) {
      this.allowCopyForward = allowCopyForward;
   }
}
