// Stand-in for the platform's CopyObjectInfo: an original and its (save-as) copy.
package wt.enterprise;

public class CopyObjectInfo {
   private final RevisionControlled original;
   private RevisionControlled copy;

   public CopyObjectInfo(RevisionControlled original, RevisionControlled copy) {
      this.original = original;
      this.copy = copy;
   }

   public RevisionControlled getOriginal() {
      return original;
   }

   public RevisionControlled getCopy() {
      return copy;
   }

   public void setCopy(RevisionControlled copy) {
      this.copy = copy;
   }
}
