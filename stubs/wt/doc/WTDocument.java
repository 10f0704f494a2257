// Stand-in for the platform's WTDocument: a document iteration of a master, with its iteration
// info (label, latest flag).
package wt.doc;

import wt.fc.ObjectReference;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;

public class WTDocument extends wt.fc.WTObject implements wt.vc.Iterated, DocumentVersion {
   private WTDocumentMaster master;
   private IterationInfo iterationInfo = new IterationInfo(IterationIdentifier.first());

   /** A new, unsaved first iteration of a new master. */
   public static WTDocument newWTDocument(String number, String name) {
      WTDocument document = new WTDocument();
      document.master = WTDocumentMaster.newWTDocumentMaster(number, name);
      return document;
   }

   /** A new, unsaved iteration of the master: the given label, the latest from now on. */
   public static WTDocument newWTDocument(WTDocumentMaster master, String iterationLabel) {
      WTDocument document = new WTDocument();
      document.master = master;
      document.iterationInfo = new IterationInfo(new IterationIdentifier(iterationLabel));
      return document;
   }

   public WTDocumentMaster getMaster() {
      return master;
   }

   public ObjectReference getMasterReference() {
      return ObjectReference.newObjectReference(master);
   }

   public IterationInfo getIterationInfo() {
      return iterationInfo;
   }

   public String getNumber() {
      return master.getNumber();
   }

   public String getName() {
      return master.getName();
   }

   @Override
   public String getIdentity() {
      return getNumber() + ", " + getName() + " " + iterationInfo.getIdentifier();
   }
}
