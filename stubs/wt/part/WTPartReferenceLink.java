// Stand-in for the platform's WTPartReferenceLink: a part iteration (role A "referencedBy")
// references a document master (role B "references").
package wt.part;

public class WTPartReferenceLink extends wt.fc.Link {
   public WTPartReferenceLink() {
      super("referencedBy", "references");
   }

   public static WTPartReferenceLink newWTPartReferenceLink(WTPart part, wt.vc.Mastered documentMaster) {
      WTPartReferenceLink link = new WTPartReferenceLink();
      link.setRoleAObject(part);
      link.setRoleBObject(documentMaster);
      return link;
   }

   public wt.vc.Mastered getReferences() {
      return (wt.vc.Mastered) getRoleBObject();
   }
}
