// Stand-in for the platform's WTPartHelper: usage links of a part iteration, occurrences loaded
// into a link (missing ones made, unsaved, up to its quantity), and copying usage links (with
// their occurrences) to a new iteration.
package wt.part;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.util.WTException;

public class WTPartHelper {
   public static final WTPartHelper.Service service = new WTPartHelper.Service();

   /**
    * Loads the link's stored occurrences into its occurrence vector and, for a unit counted in
    * each, adds new unsaved ones up to the link's quantity (the vector is left null when none).
    */
   public static WTPartUsageLink fullyPopulateOccurrences(WTPartUsageLink link, Object unused) {
      Vector occurrences = new Vector(wt.occurrence.OccurrenceHelper.service.getUsesOccurrences(link).getObjectVectorIfc().getVector());
      Quantity quantity = link.getQuantity();
      while (com.lorlevik.core.foundation.occurrence.common.OccurrenceHelper.isOccurrenceableUnit(String.valueOf(quantity.getUnit()))
            && occurrences.size() < quantity.getAmount()) {
         occurrences.add(PartUsesOccurrence.newPartUsesOccurrence(link));
      }
      if (!occurrences.isEmpty()) {
         link.setUsesOccurrenceVector(occurrences);
      }
      return link;
   }

   /** The stored usage links whose parent is the part iteration. */
   public static List<WTPartUsageLink> usageLinksOf(WTPart part) {
      List<WTPartUsageLink> links = new ArrayList<WTPartUsageLink>();
      for (Persistable p : StandardPersistenceManager.getStore().all(WTPartUsageLink.class)) {
         if (PersistenceHelper.isEquivalent(((WTPartUsageLink) p).getUsedBy(), part)) {
            links.add((WTPartUsageLink) p);
         }
      }
      return links;
   }

   /**
    * Copies the usage links of source to target through PersistenceServerHelper copyLink
    * (COPY_LINK is fired) and copies each link's occurrences, keeping their identifiers.
    */
   public static void copyUsageLinks(WTPart source, WTPart target) throws WTException {
      List<WTPartUsageLink> links = usageLinksOf(source);
      if (links.isEmpty()) {
         return;
      }
      WTValuedHashMap originalToCopy = new WTValuedHashMap();
      for (WTPartUsageLink link : links) {
         originalToCopy.put(link, link.copyFor(target));
      }
      StandardPersistenceManager.getStore().copyLink(originalToCopy);
      WTCollection occurrences = new WTArrayList();
      for (WTPartUsageLink link : links) {
         WTPartUsageLink copy = (WTPartUsageLink) originalToCopy.get(link);
         QueryResult qr = wt.occurrence.OccurrenceHelper.service.getUsesOccurrences(link);
         while (qr.hasMoreElements()) {
            PartUsesOccurrence occ = PartUsesOccurrence.newPartUsesOccurrence((PartUsesOccurrence) qr.nextElement());
            occ.setLink(copy);
            occ.setContext(target);
            occurrences.add(occ);
         }
      }
      if (!occurrences.isEmpty()) {
         PersistenceHelper.manager.save(occurrences);
      }
   }

   /** Part services. */
   public static class Service {
      /** The usage links of the part iteration. */
      public QueryResult getUsesWTPartMasters(WTPart part) {
         return new QueryResult(usageLinksOf(part));
      }

      /** Parts of any type use their children through WTPartUsageLink. */
      public com.lorlevik.core.meta.common.TypeIdentifier getValidUsageLinkType(com.lorlevik.core.meta.common.TypeIdentifier partType) {
         return com.lorlevik.core.meta.common.impl.WCTypeIdentifier.forClass(WTPartUsageLink.class);
      }
   }
}
