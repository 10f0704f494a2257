// Stand-in for the platform's EPMDocumentMaster: the master (number, name) the iterations of one
// CAD document share.
package wt.epm;

public class EPMDocumentMaster extends wt.fc.WTObject implements wt.vc.Mastered {
   private String number;
   private String name;

   public static EPMDocumentMaster newEPMDocumentMaster(String number, String name) {
      EPMDocumentMaster master = new EPMDocumentMaster();
      master.number = number;
      master.name = name;
      return master;
   }

   public String getNumber() {
      return number;
   }

   public String getName() {
      return name;
   }
}
