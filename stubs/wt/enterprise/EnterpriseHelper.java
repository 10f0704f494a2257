// Stand-in for the platform's EnterpriseHelper: save-as copies of parts. A copy gets a new master
// (next generated number, same name) and version A.1 in the original's view and variations.
package wt.enterprise;

import java.util.concurrent.atomic.AtomicLong;

import wt.fc.PersistenceHelper;
import wt.part.WTPart;
import wt.part.WTPartHelper;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

public class EnterpriseHelper {
   public static final EnterpriseHelper.Service service = new EnterpriseHelper.Service();
   private static final AtomicLong NUMBERS = new AtomicLong();

   /** Save-as copies. */
   public static class Service {
      /** Unsaved copies of the originals. */
      public CopyObjectInfo[] newMultiObjectCopy(RevisionControlled[] originals) {
         CopyObjectInfo[] infos = new CopyObjectInfo[originals.length];
         for (int i = 0; i < originals.length; i++) {
            // Only parts are copied: any other RevisionControlled throws ClassCastException here,
            // unlike the platform, which copies documents too.
            infos[i] = new CopyObjectInfo(originals[i], newCopy((WTPart) originals[i]));
         }
         return infos;
      }

      /** Stores the copy and copies the original's usage links when the rules ask for them. */
      public RevisionControlled saveCopy(CopyRules rules, RevisionControlled original, RevisionControlled copy) throws WTException {
         PersistenceHelper.manager.save(copy);
         if (rules == null || rules.copies(original, WTPartUsageLink.class)) {
            WTPartHelper.copyUsageLinks((WTPart) original, (WTPart) copy);
         }
         return copy;
      }

      /** Stores each copy with the original's usage links. */
      public CopyObjectInfo[] saveMultiObjectCopy(CopyObjectInfo[] infos) throws WTException {
         for (CopyObjectInfo info : infos) {
            saveCopy(null, info.getOriginal(), info.getCopy());
         }
         return infos;
      }

      private WTPart newCopy(WTPart original) {
         WTPartMaster master = WTPartMaster.newWTPartMaster(String.format("%010d", NUMBERS.incrementAndGet()), original.getName());
         master.setDefaultUnit(original.getDefaultUnit());
         master.setPhantom(original.isPhantom());
         WTPart copy = WTPart.newWTPart(master);
         copy.setView(wt.vc.views.ViewHelper.getView(original));
         copy.setVariation1(original.getVariation1());
         copy.setVariation2(original.getVariation2());
         copy.setContainerReference(original.getContainerReference());
         copy.setGenericType(original.getGenericType());
         copy.setHidePartInStructure(original.getHidePartInStructure());
         return copy;
      }
   }
}
