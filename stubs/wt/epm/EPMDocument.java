// Stand-in for the platform's EPMDocument: a CAD document iteration of a master, with its version
// and iteration labels (compared as series) and its iteration info.
package wt.epm;

import wt.fc.ObjectReference;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.VersionIdentifier;

public class EPMDocument extends wt.fc.WTObject implements wt.vc.Iterated, wt.doc.DocumentVersion, wt.representation.Representable {
   private EPMDocumentMaster master;
   private VersionIdentifier version = VersionIdentifier.first();
   private IterationInfo iterationInfo = new IterationInfo(IterationIdentifier.first());

   /** A new, unsaved version A, iteration 1 of a new master. */
   public static EPMDocument newEPMDocument(String number, String name) {
      return newEPMDocument(EPMDocumentMaster.newEPMDocumentMaster(number, name), "A", "1");
   }

   /** A new, unsaved iteration of the master with the given version and iteration labels. */
   public static EPMDocument newEPMDocument(EPMDocumentMaster master, String versionLabel, String iterationLabel) {
      EPMDocument document = new EPMDocument();
      document.master = master;
      document.version = new VersionIdentifier(versionLabel);
      document.iterationInfo = new IterationInfo(new IterationIdentifier(iterationLabel));
      return document;
   }

   public EPMDocumentMaster getMaster() {
      return master;
   }

   public ObjectReference getMasterReference() {
      return ObjectReference.newObjectReference(master);
   }

   public IterationInfo getIterationInfo() {
      return iterationInfo;
   }

   public EPMDocument.VersionIdentifierApi getVersionIdentifier() {
      return new VersionIdentifierApi() {
         public wt.series.MultilevelSeries getSeries() {
            return version.getSeries();
         }
      };
   }

   public EPMDocument.IterationIdentifierApi getIterationIdentifier() {
      return new IterationIdentifierApi() {
         public wt.series.MultilevelSeries getSeries() {
            return iterationInfo.getIdentifier().getSeries();
         }
      };
   }

   public Object getName() {
      return master.getName();
   }

   public Object getNumber() {
      return master.getNumber();
   }

   @Override
   public String getIdentity() {
      return master.getNumber() + ", " + master.getName() + " " + version + "." + iterationInfo.getIdentifier();
   }

   public static interface IterationIdentifierApi {
      wt.series.MultilevelSeries getSeries();
   }

   public static interface VersionIdentifierApi {
      wt.series.MultilevelSeries getSeries();
   }
}
