// Stand-in for the platform's WTPartDescribeLink: a part iteration (role A "describes") is
// described by a document iteration (role B "describedBy").
package wt.part;

public class WTPartDescribeLink extends wt.fc.Link implements wt.vc.struct.IteratedDescribeLink {
   public WTPartDescribeLink() {
      super("describes", "describedBy");
   }

   public static WTPartDescribeLink newWTPartDescribeLink(WTPart part, wt.fc.Persistable document) {
      WTPartDescribeLink link = new WTPartDescribeLink();
      link.setRoleAObject(part);
      link.setRoleBObject(document);
      return link;
   }

   public wt.fc.Persistable getDescribedBy() {
      return getRoleBObject();
   }
}
