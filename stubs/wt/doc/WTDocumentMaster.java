// Stand-in for the platform's WTDocumentMaster: the master (number, name) the iterations of one
// document share.
package wt.doc;

public class WTDocumentMaster extends wt.fc.WTObject implements wt.vc.Mastered {
   private String number;
   private String name;

   public static WTDocumentMaster newWTDocumentMaster(String number, String name) {
      WTDocumentMaster master = new WTDocumentMaster();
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
