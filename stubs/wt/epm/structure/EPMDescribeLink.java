// Stand-in for the platform's EPMDescribeLink: a part iteration (role A "describes") is described
// by a CAD document iteration (role B "describedBy").
package wt.epm.structure;

public class EPMDescribeLink extends wt.fc.Link implements wt.vc.struct.IteratedDescribeLink {
   public EPMDescribeLink() {
      super("describes", "describedBy");
   }

   /** A new, unsaved link between the part and the CAD document. */
   public static EPMDescribeLink newEPMDescribeLink(wt.part.WTPart part, wt.epm.EPMDocument document) {
      EPMDescribeLink link = new EPMDescribeLink();
      link.setRoleAObject(part);
      link.setRoleBObject(document);
      return link;
   }

   public wt.fc.Persistable getDescribedBy() {
      return getRoleBObject();
   }
}
