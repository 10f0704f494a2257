// Stand-in for the platform's LoadPart: finds the part a load-file row names by number, version,
// iteration and view (without version and iteration: the latest iteration in that view).
package wt.part;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.views.ViewHelper;

public class LoadPart {
   public static WTPart getPart(String number, String version, String iteration, String view) throws WTException {
      WTPartMaster master = getMaster(number);
      if (master == null) {
         return null;
      }
      for (Iterated it : VersionControlHelper.service.iterationsOf(master)) {
         WTPart part = (WTPart) it;
         boolean inView = view == null ? part.getViewName() == null : view.equals(part.getViewName());
         if (!inView || wt.vc.wip.WorkInProgressHelper.isWorkingCopy(part)) {
            continue;
         }
         if (version == null && iteration == null ? part.isLatestIteration()
               : (version == null || version.equals(part.getVersionIdentifier().getValue()))
                     && (iteration == null || iteration.equals(part.getIterationIdentifier().getValue()))) {
            return part;
         }
      }
      return null;
   }

   public static WTPartMaster getMaster(String number) {
      for (Persistable p : StandardPersistenceManager.getStore().all(WTPartMaster.class)) {
         if (((WTPartMaster) p).getNumber().equals(number)) {
            return (WTPartMaster) p;
         }
      }
      return null;
   }
}
